// Stand-in for Firebase's FirebaseMessagingService (no served Firebase release fits this code): a
// Service that hands each com.google.firebase.MESSAGING_EVENT it is started with to
// onMessageReceived, or to onDeletedMessages when message_type is "deleted_messages".
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;

public class FirebaseMessagingService extends Service {

    public void onMessageReceived(RemoteMessage message) {
    }

    public void onDeletedMessages() {
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null && "com.google.firebase.MESSAGING_EVENT".equals(intent.getAction())) {
            Bundle extras = intent.getExtras() != null ? intent.getExtras() : new Bundle();
            // Only deleted_messages is told apart, and the callbacks run on the calling thread;
            // the library also routes send_event and send_error to their own callbacks and works
            // on a background thread.
            if ("deleted_messages".equals(extras.getString("message_type"))) {
                onDeletedMessages();
            } else {
                onMessageReceived(new RemoteMessage(extras));
            }
        }
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
