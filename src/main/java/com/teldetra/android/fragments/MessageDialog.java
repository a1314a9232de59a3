/*
 * One reusable message dialog with an optional title and body, a done button and two cancel paths.
 * newInstance stores the new dialog in a static field and show displays that stored dialog, so
 * setters must be called on it before show; the values are read only when the dialog is built. The
 * listener gets onDone from the done button and onCancel from both the close image and the cancel
 * button, and every button then dismisses the dialog.
 */
package com.teldetra.android.fragments;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.teldetra.android.R;

public class MessageDialog extends DialogFragment {

	private View view;

    private String title = null;
    private String content = null;
    private String doneText = null;

    private TextView titleView;
    private TextView contentView;
    private TextView doneButton;
    private Button cancelButton;
    private ImageView closeButton;

    private DialogListener listener = null;

	private static MessageDialog instance = null;
    /**
     * Set by show and cleared by dismiss; shared by all instances.
     */
    private static boolean isShowing = false;
    
    private boolean hideCloseButton = false;

    public static MessageDialog newInstance(){
    	instance = new MessageDialog();
    	// Retained across configuration changes, so the set title, content and listener survive
    	// the activity being re-created.
    	instance.setRetainInstance(true);
    	return instance;
    }

    public static void show(Activity activity)
    {
        // The activity must be an AppCompatActivity, or the cast throws before the try block is
        // reached.
        FragmentManager fm = ((AppCompatActivity) activity).getSupportFragmentManager();
        try {
            // A fragment already under the tag is left alone, so repeated calls do not stack
            // dialogs; a failing show is only printed.
            if (fm.findFragmentByTag("_fragment_dialog_") == null) {
                instance.show(fm, "_fragment_dialog_");
            }
        }catch (Exception e){
            e.printStackTrace();
        }
		// Runs after the attempt, including when show was skipped or threw.
		isShowing = true;
    }

    public void setTitle(String title){
        this.title = title;
    }

    public void setContent(String content){
        this.content = content;
    }

    public void setDoneText(String doneText){
        this.doneText = doneText;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState)
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        view = getActivity().getLayoutInflater().inflate(R.layout.fragment_dialog, null);

        doneButton = (TextView) view.findViewById(R.id.btnDone);
        cancelButton = (Button) view.findViewById(R.id.btnCancel);
        closeButton = (ImageView) view.findViewById(R.id.btnClose);

        if (hideCloseButton) closeButton.setVisibility(View.GONE);

        // Title and content views are made visible only when their text was set; a null doneText
        // keeps the layout's label.
        if(title != null)
        {
            titleView = (TextView)view.findViewById(R.id.title);
            titleView.setVisibility(View.VISIBLE);
            titleView.setText(title);
        }
        if(content != null)
        {
            contentView = (TextView) view.findViewById(R.id.content);
            contentView.setVisibility(View.VISIBLE);
            contentView.setText(content);
        }
        if(doneText != null) doneButton.setText(doneText);

        doneButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(listener != null) listener.onDone();
                getDialog().dismiss();
            }
        });

        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(listener != null) listener.onCancel();
                getDialog().dismiss();
            }
        });

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(listener != null) listener.onCancel();
                getDialog().dismiss();
            }
        });

        builder.setView(view);

        return builder.create();
    }

	@Override
	public void dismiss() {
		isShowing = false;
		super.dismiss();
	}

	public interface DialogListener{
        public void onDone();
        public void onCancel();
    }
}
