/*
 * Shows one dialog for both email sign-up and email log-in, which are told apart by a flag that
 * must be set before the dialog is created. A button press checks the fields with InputValidator
 * and only then passes the entered values to an AuthListener. Login mode retitles the dialog,
 * hides the name and phone fields and shows a forgot-password link.
 */
package com.teldetra.android.fragments;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.teldetra.android.R;
import com.teldetra.android.custom.AnimatedEditText;
import com.teldetra.android.utility.InputValidator;

/**
 * The dialog fragment to show the Signup Screen
 */
public class SignupDialogFragment extends DialogFragment {

    private AnimatedEditText emailField, passwordField, phoneField, nameField;
    private LinearLayout signupButton;
    private View rootView;
    private AuthListener listener = null;
    /**
     * Read in onCreateDialog to choose the layout and again at each button press to choose the
     * validation and the callback.
     */
    private boolean loginMode = false;

    public SignupDialogFragment() {

    }

    public void setLoginMode(boolean loginMode) {
        this.loginMode = loginMode;
    }

    public void setListener(AuthListener listener) {
        this.listener = listener;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        rootView = getActivity().getLayoutInflater().inflate(R.layout.fragment_signup, null);
        signupButton = (LinearLayout) rootView.findViewById(R.id.btnSignup);
        emailField = (AnimatedEditText) rootView.findViewById(R.id.aetEmail);
        passwordField = (AnimatedEditText) rootView.findViewById(R.id.aetPassword);
        phoneField = (AnimatedEditText) rootView.findViewById(R.id.aetPhone);
        nameField = (AnimatedEditText) rootView.findViewById(R.id.aetName);

        signupButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The texts are read before validation, but they are passed on only if every check
                // passes. The dialog stays open after a successful submit. Closing it is left to
                // the caller.
                String email = emailField.getText();
                String password = passwordField.getText();
                String phone = phoneField.getText();
                if (loginMode) {
                    // && stops at the first failure, so later fields are checked only when earlier
                    // ones pass.
                    if (InputValidator.validate(emailField.getEditText(), 2, "Email")
                            && InputValidator.validate(passwordField.getEditText(), 1, "Password")) {
                        if (listener != null)
                            listener.onLogin(email, password);
                    }
                } else {
                    // Sign-up also requires the phone field. The name field's text is not passed
                    // to the listener.
                    if (InputValidator.validate(emailField.getEditText(), 2, "Email")
                            && InputValidator.validate(passwordField.getEditText(), 1, "Password")
                            && InputValidator.validate(phoneField.getEditText(), 1, "Phone")) {
                        if (listener != null)
                            listener.onSignup(email, password, phone);
                    }
                }
            }
        });

        // Outside login mode, the forgot-password link keeps the visibility set in the layout.
        if (loginMode) {
            ((TextView) rootView.findViewById(R.id.tvTitle)).setText("EMAIL LOG IN");
            ((TextView) rootView.findViewById(R.id.tvbtn)).setText("LOG IN");
            nameField.setVisibility(View.GONE);
            rootView.findViewById(R.id.aetPhone).setVisibility(View.GONE);
            rootView.findViewById(R.id.tvForgotPassword).setVisibility(View.VISIBLE);
        }

        // The listener is told before the dialog closes.
        rootView.findViewById(R.id.tvForgotPassword).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (listener != null)
                    listener.onForgotPassword();
                dismiss();
            }
        });

        builder.setView(rootView);
        return builder.create();
    }

    public interface AuthListener {
        void onLogin(String email, String password);

        void onSignup(String email, String password, String phone);

        void onForgotPassword();
    }
}
