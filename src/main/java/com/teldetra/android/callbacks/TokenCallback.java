package com.teldetra.android.callbacks;

/**
 * Callbacks of a Google token request: started, token received, or no token.
 */
public interface TokenCallback {

    void onSuccess(String token);

    void onTokenRequestStarted();

    void onFailure();


}
