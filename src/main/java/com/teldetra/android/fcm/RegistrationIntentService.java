/*
 * Runs on the IntentService worker thread after a token refresh, reads the current Firebase
 * instance ID token and saves it under USER_FCM_TOKEN in the preference store.
 */
package com.teldetra.android.fcm;

import android.app.IntentService;
import android.content.Intent;

import com.google.firebase.iid.FirebaseInstanceId;
import com.teldetra.android.utility.PreferenceStore;

public class RegistrationIntentService extends IntentService {

    public RegistrationIntentService() {
        super(null);
    }

    public RegistrationIntentService(String name) {
        super(name);
    }

    @Override
    protected void onHandleIntent(Intent intent) {

        PreferenceStore preferenceStore = PreferenceStore.getInstance();
        String token = FirebaseInstanceId.getInstance().getToken();
        // A null token, not yet issued, leaves any stored value as it was.
        if(token != null) {
            preferenceStore.put("USER_FCM_TOKEN", token);
        }
    }

}
