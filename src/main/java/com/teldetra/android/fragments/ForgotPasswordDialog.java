/*
 * Dialog asking for an email address. Its submit button checks the field with InputValidator and
 * passes the text to the listener only when the check passes and a listener was set through
 * setListener. The dialog stays open after submitting, since this code never dismisses it.
 */
package com.teldetra.android.fragments;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.LinearLayout;

import com.teldetra.android.R;
import com.teldetra.android.custom.AnimatedEditText;
import com.teldetra.android.utility.InputValidator;

public class ForgotPasswordDialog extends DialogFragment {

    private View view;

    private AnimatedEditText emailField;

    private LinearLayout submitButton;

    /**
     * With no listener, a valid email is checked and then dropped.
     */
    private EmailListener listener = null;

    public interface EmailListener{
        public void onEmailSubmitted(String email);
    }

    /**
     * The listener is read at click time, so it only needs to be set before the first tap.
     */
    public void setListener(EmailListener listener){
        this.listener = listener;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState)
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        view = getActivity().getLayoutInflater().inflate(R.layout.fragment_forgotpassword, null);

        submitButton = (LinearLayout) view.findViewById(R.id.btnSignup);
        emailField = (AnimatedEditText) view.findViewById(R.id.aetEmail);

        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String email = emailField.getText();
                if(InputValidator.validate(emailField.getEditText(), 2, "Email") && listener != null)
                    listener.onEmailSubmitted(email);
            }
        });

        builder.setView(view);

        return builder.create();
    }
}
