/*
 * When Firebase reports a refreshed instance ID token, logs it and starts
 * RegistrationIntentService, which saves the token.
 */
package com.teldetra.android.fcm;

import android.content.Intent;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;
import com.teldetra.android.utility.Logger;

public class CustomFirebaseInstanceIDService extends FirebaseInstanceIdService {

    /**
     * Called when the InstanceID token is updated.
     */
    @Override
    public void onTokenRefresh() {
        // Get updated InstanceID token.
        String refreshedToken = FirebaseInstanceId.getInstance().getToken();
        Logger.debug("Refreshed token: " + refreshedToken);

        // The token isn't passed in the intent; the service fetches it again itself.
        startService(new Intent(this, RegistrationIntentService.class));
    }

}
