/*
 * Shared loading dialog built on the framework DialogFragment: getInstance creates one static
 * fragment, and show displays it once, guarded by the static shown flag. getInstance must have run
 * before show, which uses the stored instance. The flag is cleared whenever the dialog is
 * dismissed or destroyed, so the next show can display it again.
 */
package com.teldetra.android.fragments;

import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import com.teldetra.android.R;

public class ProgressDialogFragment extends DialogFragment {

	private static ProgressDialogFragment instance = null;
	
	public static boolean shown = false;
	
	private int backLocked = 0;
	
	public static ProgressDialogFragment getInstance(){
		if(instance == null){
			instance = new ProgressDialogFragment();
		}
		instance.setRetainInstance(true);
		return instance;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Makes the window background transparent so only the inflated progress layout is drawn.
		getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		return super.onCreateView(inflater, container, savedInstanceState);
	}

	@Override
    public Dialog onCreateDialog(Bundle savedInstanceState)
    {	
       View v = getActivity().getLayoutInflater().inflate(R.layout.fragment_progress, null);

        Dialog dialog = new Dialog(getActivity());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);  
        // Touches outside the dialog do not close it.
        dialog.setCanceledOnTouchOutside(false);
		dialog.setContentView(v);
        return dialog;
    }
	
	@Override
	public void onResume() {
		super.onResume();
		try {
			// The back handler is set only while shown; returning false lets the back event
			// continue after the dismiss and onBackPressed.
			if(shown && getDialog() != null){
				getDialog().setOnKeyListener(new DialogInterface.OnKeyListener() {

					@Override
					public boolean onKey(DialogInterface dialog, int keyCode,
							KeyEvent event) {

						// back key closes the progress and the screen behind it
						if (keyCode == KeyEvent.KEYCODE_BACK && backLocked == 0) {
							dialog.dismiss();
							getActivity().onBackPressed();
						}

						return false;
					}
				});
			}


		}
		catch (Exception e){
			e.printStackTrace();
			// A failure here is printed and then handled as a back press on the activity.
			getActivity().onBackPressed();
		}
	}

	public static void show(Activity activity)
	{
		// A second call while shown does nothing; if showing throws, the flag is reset so a later
		// call can retry.
		if(!shown)
		{
			shown = true;
			try {
				if (activity.getFragmentManager().findFragmentByTag("_progress_") == null) instance.show(activity.getFragmentManager(), "_progress_");
			}catch (Exception e){
				e.printStackTrace();
				shown = false;
			}
		}
	}
	
	@Override
	public void dismiss() {
		if(getDialog() != null && getDialog().isShowing()) getDialog().dismiss();
		// Shown but its dialog not made or not showing yet: remove the fragment so it never shows.
		else if(shown) dismissAllowingStateLoss();

	}
	
	@Override
	public void onDismiss(DialogInterface dialog) {
		shown = false;
		super.onDismiss(dialog);
	}
	
	@Override
	public void onPause() {
		super.onPause();
	}
	
	@Override
	public void onStop() {
		super.onStop();
	}
	
	@Override
	public void onDestroy() {
		// Clearing here too keeps a destroyed fragment from blocking later shows.
		shown = false;
		super.onDestroy();
	}
}
