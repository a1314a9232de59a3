// Stand-in for Firebase's FirebaseInstanceIdService (no served Firebase release has it): a Service
// that calls onTokenRefresh for each com.google.firebase.INSTANCE_ID_EVENT it is started with.
package com.google.firebase.iid;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class FirebaseInstanceIdService extends Service {

    public void onTokenRefresh() {
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null && "com.google.firebase.INSTANCE_ID_EVENT".equals(intent.getAction())) {
            // Runs on the thread that delivers onStartCommand, while the library hands
            // onTokenRefresh to a background thread.
            onTokenRefresh();
        }
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
