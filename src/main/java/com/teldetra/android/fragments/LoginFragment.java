/*
 * Login screen offering email and password, Facebook, Google and account-picker sign-in, plus
 * dialogs for signing up, logging in and resetting a password. onCreateView wires every button,
 * and each sign-in path removes the COOKIE_PREF entry before handing credentials or a token to the
 * shared UserPresenter. Facebook and Google results come back through onActivityResult, which
 * routes by request code: the account-picker code, 9001 for Google, and anything else to the
 * static Facebook CallbackManager. A successful Google sign-in asks the presenter for a token with
 * this fragment as the TokenCallback. onTokenRequestStarted, onSuccess and onFailure then drive
 * the progress dialog and the final Google sign-in.
 */
package com.teldetra.android.fragments;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.text.SpannableString;
import android.text.style.UnderlineSpan;
import android.transition.Fade;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.Scope;
import com.teldetra.android.R;
import com.teldetra.android.activities.LauncherActivity;
import com.teldetra.android.activities.WebViewActivity;
import com.teldetra.android.callbacks.TokenCallback;
import com.teldetra.android.custom.AnimatedEditText;
import com.teldetra.android.presenter.UserPresenter;
import com.teldetra.android.utility.DateFormatter;
import com.teldetra.android.utility.InputValidator;
import com.teldetra.android.utility.Logger;
import com.teldetra.android.utility.PreferenceStore;
import com.teldetra.android.views.UserView;

import java.lang.reflect.Field;
import java.util.Arrays;

/**
 * Serves as the AuthListener for the signup, login and forgot-password dialogs it opens, and as
 * the TokenCallback for the Google token request made in onActivityResult.
 */
public class LoginFragment extends Fragment implements SignupDialogFragment.AuthListener, TokenCallback{

    private SignupDialogFragment authDialog = null;
    /**
     * Static and replaced by each onCreateView. The Facebook login callback is registered on it,
     * and onActivityResult forwards every result that is neither the picker code nor 9001 to it.
     */
    public static CallbackManager callbackManager = null;
    private TextView privacyPolicyLink;
    private UserView launcherActivity;
    private UserPresenter loginPresenter;
    private AnimatedEditText emailField, passwordField;
    private View rootView;
    private LinearLayout loginButton;
    private com.google.android.gms.common.api.GoogleApiClient googleApiClient;
    private ForgotPasswordDialog forgotPasswordDialog = null;
    /**
     * Request code for the account picker; onActivityResult tests it before the Google code 9001,
     * so the two must stay different.
     */
    private int accountPickerRequestCode = 950;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_login, container, false);

        loginButton = (LinearLayout) rootView.findViewById(R.id.btnLogin);
        emailField = (AnimatedEditText) rootView.findViewById(R.id.aetEmail);
        passwordField = (AnimatedEditText) rootView.findViewById(R.id.aetPassword);
        privacyPolicyLink = (TextView) rootView.findViewById(R.id.tvPrivacyPolicy);

        // The host must be a LauncherActivity, because the cast throws ClassCastException for any
        // other activity; it is passed to the presenter as the UserView that receives results.
        launcherActivity = (LauncherActivity) getActivity();
        loginPresenter = new UserPresenter(getActivity(), launcherActivity);

        // Load Image
        Glide.with(getContext())
                .load(R.drawable.login_bg)
                .crossFade(600)
                .into((ImageView) rootView.findViewById(R.id.img));
        // A fresh manager is created before registerCallback below, so the Facebook callback is
        // bound to the manager that onActivityResult will use.
        callbackManager = CallbackManager.Factory.create();
        // add click listeners
        loginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Both fields are read before validation. The && skips the password check when the
                // email check fails, and only when both pass is the stored cookie cleared and the
                // login sent.
                String email = emailField.getText();
                String password = passwordField.getText();
                if(InputValidator.validate(emailField.getEditText(),  2, "Email")
                        && InputValidator.validate(passwordField.getEditText(),  1, "Password")) {
                    PreferenceStore.getInstance().remove("COOKIE_PREF");
                    loginPresenter.loginUser(email, password);
                }


            }
        });

        final TextView googleLabel = (TextView) rootView.findViewById(R.id.tvGoogle);
        googleLabel.setCompoundDrawablesWithIntrinsicBounds(DateFormatter.getDrawable(getContext(), R.drawable.ic_google_logo)
                , null, null, null);

        ((TextView) rootView.findViewById(R.id.tvfacebook))
                .setCompoundDrawablesWithIntrinsicBounds(
                        android.support.v4.content.ContextCompat.getDrawable(getContext(), R.drawable.com_facebook_button_icon)
                        , null, null, null);

        LoginManager.getInstance().registerCallback(callbackManager,
                new FacebookCallback<LoginResult>() {
                    @Override
                    public void onSuccess(LoginResult loginResult) {
                        // Only the token string of the Facebook access token is passed on; the
                        // presenter completes the sign-in with it.
                        String accessToken = loginResult.getAccessToken().getToken();
                        Logger.info("FB Success");
                        // To load a user data
                        PreferenceStore.getInstance().remove("COOKIE_PREF");
                        loginPresenter.signInWithFacebook(accessToken);
                    }

                    @Override
                    public void onCancel() {
                        ((TextView) rootView.findViewById(R.id.tvfacebook)).setText("FACEBOOK");
                    }

                    @Override
                    public void onError(FacebookException exception) {
                        ((TextView) rootView.findViewById(R.id.tvfacebook)).setText("FACEBOOK");
                        Toast.makeText(getContext(), exception.getMessage(), Toast.LENGTH_LONG).show();
                    }
                });

        // Click Listener on Signup button
        rootView.findViewById(R.id.tvSignup).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                authDialog = new SignupDialogFragment();
                FragmentManager fm = getActivity().getSupportFragmentManager();

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    authDialog.setEnterTransition(new Fade(Fade.IN));
                    authDialog.setExitTransition(new Fade(Fade.OUT));
                }
                // Retaining the instance keeps the dialog object, and the listener set on it,
                // across a configuration change of the activity.
                authDialog.setRetainInstance(true);
                try {
                    // The tag lookup stops repeated taps from stacking a second signup dialog; any
                    // exception thrown by show is printed and swallowed, so the tap does nothing
                    // further.
                    Fragment dialog = fm.findFragmentByTag("_signup_");
                    if (dialog == null) {
                        authDialog.show(fm, "_signup_");
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
                // The listener is set after show, so onLogin, onSignup and onForgotPassword from
                // the dialog come back to this fragment.
                authDialog.setListener(LoginFragment.this);
            }
        });

        // Create links
        SpannableString link = new SpannableString("PRIVACY POLICY");
        // The underline covers the whole text, from 0 to the length of "PRIVACY POLICY", 14
        // characters.
        link.setSpan(new UnderlineSpan(), 0, link.length(), 0);
        privacyPolicyLink.setText(link);
        privacyPolicyLink.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getActivity(), WebViewActivity.class);
                // WebViewActivity receives the page as the intent data and its header text in the
                // "title" extra.
                intent.setData(Uri.parse("https://www.storefront.example/privacy_mob/"));
                intent.putExtra("title", "PRIVACY POLICY");
                getActivity().startActivity(intent);
            }
        });

        // Google login
        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestIdToken(getString(R.string.default_web_client_id))
                .requestServerAuthCode(getString(R.string.default_web_client_id))
                .requestScopes(new Scope("https://www.googleapis.com/auth/plus.login"))
                .requestScopes(new Scope("profile"))
                .requestScopes(new Scope("https://www.googleapis.com/auth/plus.me"))
                .requestScopes(new Scope("email"))
                .requestEmail()
                .requestProfile()
                .build();

        // Build a Google API client with the sign-in options and the Plus APIs
        googleApiClient = new com.google.android.gms.common.api.GoogleApiClient.Builder(getContext())
                .enableAutoManage(getActivity(), connectionFailedListener)
                .addApi(com.google.android.gms.auth.api.Auth.GOOGLE_SIGN_IN_API, gso)
                .addApi(com.google.android.gms.plus.Plus.API)
                .addScope(com.google.android.gms.plus.Plus.SCOPE_PLUS_LOGIN)
                .addScope(com.google.android.gms.plus.Plus.SCOPE_PLUS_PROFILE)
                .build();

        // Sets the label to "Verifying.." and launches the Google sign-in intent for the client
        // built above, with code 9001. onActivityResult resets the label if sign-in fails.
        rootView.findViewById(R.id.sign_in_google).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ((TextView) rootView.findViewById(R.id.tvGoogle)).setText("Verifying..");

                Intent signInIntent = com.google.android.gms.auth.api.Auth.GoogleSignInApi.getSignInIntent(googleApiClient);
                startActivityForResult(signInIntent, 9001);
            }
        });

        rootView.findViewById(R.id.sign_in_facebook).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ((TextView) rootView.findViewById(R.id.tvfacebook)).setText("Verifying..");

                // Passing this fragment makes the Facebook login deliver its result to
                // onActivityResult, which forwards it to callbackManager and so to the callback
                // registered above.
                LoginManager.getInstance().logInWithReadPermissions(LoginFragment.this, Arrays.asList("email", "public_profile", "user_friends", "user_photos"));
            }
        });


        rootView.findViewById(R.id.tvLogin).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Same flow as the signup button, but the dialog is put in login mode and tracked
                // under its own tag, "_login_", so a login dialog and a signup dialog do not block
                // each other.
                authDialog = new SignupDialogFragment();
                authDialog.setLoginMode(true);
                FragmentManager fm = getActivity().getSupportFragmentManager();
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    authDialog.setEnterTransition(new Fade(Fade.IN));
                    authDialog.setExitTransition(new Fade(Fade.OUT));
                }
                authDialog.setRetainInstance(true);
                try {
                    Fragment dialog = fm.findFragmentByTag("_login_");
                    if (dialog == null) {
                        authDialog.show(fm, "_login_");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                authDialog.setListener(LoginFragment.this);
            }
        });

        if ((System.currentTimeMillis() % 2) != 0) {
            rootView.findViewById(R.id.sign_in_getstarted).setVisibility(View.GONE);
        } else {
            rootView.findViewById(R.id.sign_in_getstarted).setVisibility(View.GONE);
        }

        // Opens the platform account chooser limited to "com.google" accounts. A device with no
        // chooser raises ActivityNotFoundException, which is ignored, so the tap does nothing.
        rootView.findViewById(R.id.sign_in_getstarted).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent pickerIntent = com.google.android.gms.common.AccountPicker.newChooseAccountIntent(null, null,
                        new String[]{"com.google"},
                        false, null, null, null, null);
                try {
                    startActivityForResult(pickerIntent, accountPickerRequestCode);
                } catch (ActivityNotFoundException e) {
                    // No account picker available; ignore
                }
            }
        });
        return rootView;
    }


    /**
     * Runs after the normal detach.
     */
    @Override
    public void onDetach() {
        super.onDetach();
        try {
            // Through reflection, sets the support Fragment's private mChildFragmentManager field
            // of this fragment to null. Any failure to find or set the field is rethrown as a
            // RuntimeException during detach.
            Field childFragmentManager = Fragment.class.getDeclaredField("mChildFragmentManager");
            childFragmentManager.setAccessible(true);
            childFragmentManager.set(this, null);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    // Activity Results

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // A null data intent skips every branch, so such a result neither reaches the Facebook
        // manager nor resets the Google label.
        if (data != null) {
            if (requestCode == accountPickerRequestCode) {
                if (resultCode == Activity.RESULT_OK) {
                    PreferenceStore.getInstance().remove("COOKIE_PREF");
                    // The chooser returns the chosen account name in the "authAccount" extra, and
                    // loginUser is called with it as the email and a null password.
                    loginPresenter.loginUser(data.getStringExtra("authAccount"), null);
                }
            }
            else if (requestCode == 9001) {
                // Google Sign in Result
                com.google.android.gms.auth.api.signin.GoogleSignInResult result = com.google.android.gms.auth.api.Auth.GoogleSignInApi.getSignInResultFromIntent(data);
                Logger.debug(result.toString());
                if (result.isSuccess()) {
                    PreferenceStore.getInstance().remove("COOKIE_PREF");
                    // The signed-in account's email is sent to requestGoogleToken with this
                    // fragment as the callback, which leads to onTokenRequestStarted and then
                    // onSuccess or onFailure.
                    loginPresenter.requestGoogleToken(result.getSignInAccount().getEmail(), this);
                } else {
                    ((TextView) rootView.findViewById(R.id.tvGoogle)).setText("GOOGLE");
                }
            } else {
                // Any other request code is taken to be Facebook's and goes to the manager
                // registered in onCreateView.
                callbackManager.onActivityResult(requestCode, resultCode, data);
            }
        }
    }

    /**
     * Disconnects and releases the auto-managed Google client, so a view created again in this
     * activity can register its own under the same id.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        googleApiClient.stopAutoManage(getActivity());
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onSuccess(String accessToken) {
        PreferenceStore.getInstance().remove("COOKIE_PREF");
        // The Google account's token goes to signInWithGoogle with an empty second argument.
        loginPresenter.signInWithGoogle(accessToken, "");
    }

    @Override
    public void onFailure() {
        // No token: close the progress that onTokenRequestStarted opened and restore the label.
        ProgressDialogFragment.getInstance().dismiss();
        ((TextView) rootView.findViewById(R.id.tvGoogle)).setText("GOOGLE");
    }

    @Override
    public void onTokenRequestStarted() {
        // The progress dialog is opened through the static show; onFailure closes it through
        // getInstance().dismiss().
        ProgressDialogFragment.getInstance();
        ProgressDialogFragment.show(getActivity());
    }

    @Override
    public void onLogin(String email, String password) {
        PreferenceStore.getInstance().remove("COOKIE_PREF");
        // Login from the dialog uses the same path as the login button: cookie removed, then
        // loginUser. No InputValidator check is done here.
        loginPresenter.loginUser(email, password);
    }

    @Override
    public void onSignup(String email, String password, String phone) {
        PreferenceStore.getInstance().remove("COOKIE_PREF");
        // Registration sends the dialog's email, password and phone to the presenter after
        // clearing the stored cookie.
        loginPresenter.registerUser(email, password, phone);
    }

    @Override
    public void onForgotPassword() {
        // A new dialog is built on each call and kept in the field, and the same tag guard and
        // swallowed exceptions apply as for the signup dialog.
        forgotPasswordDialog = new ForgotPasswordDialog();
        FragmentManager fm = getActivity().getSupportFragmentManager();

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            forgotPasswordDialog.setEnterTransition(new Fade(Fade.IN));
            forgotPasswordDialog.setExitTransition(new Fade(Fade.OUT));
        }
        forgotPasswordDialog.setRetainInstance(true);
        try {
            Fragment dialog = fm.findFragmentByTag("_forgotpassword_");
            if (dialog == null) {
                forgotPasswordDialog.show(fm, "_forgotpassword_");
            }


        } catch (Exception e) {
            e.printStackTrace();
        }
        forgotPasswordDialog.setListener(new ForgotPasswordDialog.EmailListener() {
            @Override
            public void onEmailSubmitted(String email) {
                // The submitted email goes to requestPasswordReset, and the dialog held in the
                // field is then dismissed.
                loginPresenter.requestPasswordReset(email);
                forgotPasswordDialog.dismiss();
            }
        });
    }


    // Resets the Google button label when the connection fails
    com.google.android.gms.common.api.GoogleApiClient.OnConnectionFailedListener connectionFailedListener = new com.google.android.gms.common.api.GoogleApiClient.OnConnectionFailedListener() {
        // As a field initializer, the listener exists before onCreateView passes it to
        // enableAutoManage; any connection failure resets the Google label from "Verifying..".
        @Override
        public void onConnectionFailed(com.google.android.gms.common.ConnectionResult connectionResult) {
            ((TextView) rootView.findViewById(R.id.tvGoogle)).setText("GOOGLE");
        }
    };
}
