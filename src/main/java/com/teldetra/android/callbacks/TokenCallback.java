package com.teldetra.android.callbacks;

/**
 * Callbacks for three ends of an auth flow: email login, finished sign-up or cancellation.
 */
public interface TokenCallback {

    void onEmailLogin(String email);

    void onSignUpDone();

    void onAuthCancelled();


}
