/*
 * Shows a dialog that asks for a star rating. It has a done button, a cancel button and a Google
 * +1 button, and it reports the choice to a RateListener. newInstance stores the new fragment in a
 * static field that the static show method then displays, so newInstance must run before show. A
 * static flag is set on show and cleared when dismiss is called on the fragment.
 */
package com.teldetra.android.fragments;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.PorterDuff;
import android.graphics.drawable.LayerDrawable;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.AppCompatRatingBar;
import android.view.View;
import android.widget.TextView;

import com.google.android.gms.plus.PlusOneButton;
import com.teldetra.android.R;

/**
 * Fragment to display the Dialog which asks the user to rate the app
 */
public class RateUsDialogFragment extends DialogFragment {
    private RateListener listener;
    private TextView doneButton, cancelButton;
    private View dialogView;
    private String title = null, subtitle = null, doneText = null;
    /**
     * The most recent fragment from newInstance. show displays this one, not a fragment the caller
     * holds.
     */
    private static RateUsDialogFragment instance = null;
    private static boolean shown = false;
    private boolean cancelHidden = false;
    private AppCompatRatingBar ratingBar;
    private PlusOneButton plusOneButton;

    public static RateUsDialogFragment newInstance() {
        instance = new RateUsDialogFragment();
        // Keeps the same fragment object, with its listener and fields, across configuration
        // changes.
        instance.setRetainInstance(true);
        return instance;
    }

    public RateUsDialogFragment() {
        listener = null;
    }

    /**
     * Show the dialog
     */
    public static void show(Activity activity) {
        // The activity must be an AppCompatActivity, or this cast throws ClassCastException.
        AppCompatActivity appCompatActivity = (AppCompatActivity) activity;
        FragmentManager fm = appCompatActivity.getSupportFragmentManager();
        instance.show(fm, "fragment_dialog");
        shown = true;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        dialogView = getActivity().getLayoutInflater().inflate(R.layout.fragment_rateus, null);
        doneButton = (TextView) dialogView.findViewById(R.id.btnDone);
        cancelButton = (TextView) dialogView.findViewById(R.id.btnCancel);
        ratingBar = (AppCompatRatingBar) dialogView.findViewById(R.id.rate);
        plusOneButton = (PlusOneButton) dialogView.findViewById(R.id.plus_one_button);

        // Tints the layers at indices 1 and 2 of the star drawable with the theme color. Other
        // drawable types keep their default colors.
        if (ratingBar.getProgressDrawable() instanceof LayerDrawable) {
            LayerDrawable layerDrawable = (LayerDrawable) ratingBar.getProgressDrawable();
            layerDrawable.getDrawable(2).setColorFilter(ContextCompat.getColor(getContext(), R.color.teldetra_theme), PorterDuff.Mode.SRC_ATOP);
            layerDrawable.getDrawable(1).setColorFilter(ContextCompat.getColor(getContext(), R.color.teldetra_theme), PorterDuff.Mode.SRC_ATOP);
        }

        // cancelHidden and doneText are read only here, when the dialog is built, so a change
        // after that point does not alter a dialog already shown.
        if (cancelHidden)
            cancelButton.setVisibility(View.GONE);

        if (doneText != null)
            doneButton.setText(doneText);

        doneButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The rating is cut down to a whole number, so 3.5 stars reports 3 and 0.5 stars
                // gives 0. With 0 the press does nothing, which keeps the dialog open until at
                // least one full star is chosen.
                int rating = (int) ratingBar.getRating();
                if (rating > 0) {
                    if (listener != null)
                        listener.onRated(rating);
                    getDialog().dismiss();
                }
            }
        });

        cancelButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (listener != null)
                    listener.onCancel();
                // Cancel always closes the dialog, whether or not a listener is set.
                getDialog().dismiss();
            }
        });

        builder.setView(dialogView);
        return builder.create();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Sets up the +1 button for the app's store page with request code 0, on every resume.
        plusOneButton.initialize("https://play.google.com/store/apps/details?id=YOUR_APP_ID", 0);
    }

    @Override
    public void dismiss() {
        // Clears the static flag before the normal dismissal.
        shown = false;
        super.dismiss();
    }

    public void setListener(RateListener listener) {
        this.listener = listener;
    }

    public interface RateListener {
        void onRated(int rating);

        void onCancel();
    }
}
