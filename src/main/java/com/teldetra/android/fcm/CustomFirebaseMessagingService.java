/*
 * Turns incoming Firebase data messages into system notifications when the preference store holds
 * a USER_ID. onMessageReceived drops messages with no origin or no stored user, then stores the
 * payload in the data field and lets handleNotificationType fill title and bigText from it. Order
 * messages, and Custom List, Product or External ones without big_image, get the plain big-text
 * notification; the rest download big_image on an ImageLoadTask and show a custom-layout
 * notification once it finishes. Both builders read the shared fields and open the screen chosen
 * by createTargetIntent.
 */
package com.teldetra.android.fcm;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.TaskStackBuilder;
import android.widget.RemoteViews;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.teldetra.android.R;
import com.teldetra.android.activities.MyOrdersActivity;
import com.teldetra.android.activities.ProductDetailActivity;
import com.teldetra.android.activities.ProductListActivity;
import com.teldetra.android.activities.StoryActivity;
import com.teldetra.android.utility.Logger;
import com.teldetra.android.utility.PreferenceStore;
import com.teldetra.android.utility.UrlParser;

import java.io.InputStream;
import java.net.URL;
import java.util.Map;

public class CustomFirebaseMessagingService extends FirebaseMessagingService {

    /**
     * These three fields hold the message being handled; showNotification, showRichNotification
     * and createTargetIntent read them instead of taking arguments, so they must be set first.
     */
    private String title;
    private String bigText;
    private Map<String, String> data;

    /**
     * Called when message is received.
     *
     * @param remoteMessage Object representing the message received from Firebase Cloud Messaging.
     */
    @Override
    public void onMessageReceived(com.google.firebase.messaging.RemoteMessage remoteMessage) {
        if(remoteMessage.getFrom() == null) {
            Logger.error("Couldn't determine origin of message. Skipping.");
            return;
        }

        // A failure reading the preference store is treated like a logged-out user: the message is
        // dropped.
        try {
            PreferenceStore preferenceStore = PreferenceStore.getInstance();
            String userId = preferenceStore.getString("USER_ID");
            if(userId == null) {
                Logger.error("User has logged out");
                return;
            }
        } catch (Exception e) {
            Logger.error(e.getLocalizedMessage());
            return;
        }

        Logger.debug("Push data is "+remoteMessage.getData().toString());

        data = remoteMessage.getData();
        handleNotificationType();
    }

    private void handleNotificationType() {
        // A message without a type, or with a type not listed here, shows nothing. Story always
        // goes through the image download, even without big_image. A failed download gives a null
        // picture, and then only the collapsed layout is shown.
        if (data.get("notifiable_type") == null) return;
        switch (data.get("notifiable_type")) {
            case "Story":
                title = data.get("title");
                bigText = data.get("big_text");
                new ImageLoadTask().execute(data.get("big_image"));
                break;
            case "Order":
                title = data.get("title");
                bigText = data.get("big_text");
                // Order ignores big_image; a null bitmap makes showNotification use the launcher
                // icon as the large icon.
                showNotification(null);
                break;
            case "Custom List":
                title = data.get("title");
                bigText = data.get("big_text");
                if(data.get("big_image") != null) {
                    new ImageLoadTask().execute(data.get("big_image"));
                } else {
                    showNotification(null);
                }
                break;
            case "Product":
                title = data.get("title");
                bigText = data.get("big_text");
                if(data.get("big_image") != null) {
                    new ImageLoadTask().execute(data.get("big_image"));
                } else {
                    showNotification(null);
                }
                break;
            case "External":
                title = data.get("title");
                bigText = data.get("big_text");
                if(data.get("big_image") != null) {
                    new ImageLoadTask().execute(data.get("big_image"));
                } else {
                    showNotification(null);
                }
                break;

        }
    }

    @Override
    public void onDeletedMessages() {
        super.onDeletedMessages();
    }

    /**
     * Downloads one image URL off the main thread and posts the rich notification on the main
     * thread when done; one task is made per message.
     */
    private class ImageLoadTask extends AsyncTask<String, Void, Bitmap> {

        // The message this download belongs to, since a later push overwrites the fields meanwhile.
        private final String taskTitle = title, taskBigText = bigText;
        /**
         * Same snapshot as above for the payload, which createTargetIntent reads to pick the
         * target screen.
         */
        private final Map<String, String> taskData = data;

        @Override
        protected Bitmap doInBackground(String... params) {
            return loadBitmap(params);
        }

        @Override
        protected void onPostExecute(Bitmap result) {
            onBitmapLoaded(result);
        }

        protected Bitmap loadBitmap(String... params) {
            Bitmap result = null;
            try {
                // A null URL, as for a Story sent without big_image, throws here and is caught,
                // leaving the result null.
                URL url = new URL(params[0]);
                InputStream inputStream = url.openConnection().getInputStream();
                try {
                    // decodeStream gives null when the bytes aren't a decodable image, which also
                    // ends in the collapsed-only layout.
                    result = BitmapFactory.decodeStream(inputStream);
                } finally {
                    // Closing in finally frees the stream even when decoding throws.
                    inputStream.close();
                }
            } catch(Exception e) {
                e.printStackTrace();
            }
            return result;
        }

        /**
         * Restores the snapshot so the shared fields describe this task's message again before
         * showRichNotification reads them. Example: a Product push whose image is slow, then an
         * Order push shown at once; when the image arrives, title, bigText and data switch back to
         * the Product message.
         */
        protected void onBitmapLoaded(Bitmap bitmap) {
            title = taskTitle;
            bigText = taskBigText;
            data = taskData;
            showRichNotification(bitmap);
        }

    }

    private void showNotification(Bitmap bitmap) {

        TaskStackBuilder stackBuilder = TaskStackBuilder.create(getApplicationContext());

        Intent targetIntent = createTargetIntent();
        stackBuilder.addNextIntentWithParentStack(targetIntent);

        // Request code 0 with FLAG_UPDATE_CURRENT makes a matching earlier pending intent take
        // this message's extras rather than keep its own.
        PendingIntent pendingIntent = stackBuilder.getPendingIntent(0, PendingIntent.FLAG_UPDATE_CURRENT);

        NotificationCompat.BigTextStyle bigTextStyle = new NotificationCompat.BigTextStyle()
                .setBigContentTitle(title)
                .bigText(bigText);

        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(getApplicationContext())
                .setContentTitle(title)
                .setContentText(bigText)
                .setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION))
                .setContentIntent(pendingIntent)
                .setLargeIcon(bitmap == null ? BitmapFactory.decodeResource(getResources(), R.mipmap.ic_launcher) : bitmap)
                .setSmallIcon(getNotificationIcon())
                .setAutoCancel(true)
                .setDefaults(NotificationCompat.DEFAULT_LIGHTS)
                .setStyle(bigTextStyle);

        NotificationManager notificationManager =
                (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        // A fixed id means each new notification replaces the one before it instead of stacking.
        notificationManager.notify(0 /*ID of notification*/, notificationBuilder.build());
    }

    private void showRichNotification(Bitmap bigPicture) {

        Intent targetIntent = createTargetIntent();

        TaskStackBuilder stackBuilder = TaskStackBuilder.create(getApplicationContext());

        stackBuilder.addNextIntentWithParentStack(targetIntent);

        PendingIntent pendingIntent = stackBuilder.getPendingIntent(0, PendingIntent.FLAG_UPDATE_CURRENT);

        Uri soundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

        // The collapsed view is a custom layout with the launcher icon, title and message; the
        // downloaded picture appears only in the expanded view below.
        RemoteViews remoteViews = new RemoteViews(
                getPackageName(),
                R.layout.notification_normal_content);

        remoteViews.setImageViewBitmap(R.id.notification_left_picture, BitmapFactory.decodeResource(getResources(), R.mipmap.ic_launcher));
        remoteViews.setTextViewText(R.id.tv_notification_title, title);
        remoteViews.setTextViewText(R.id.tv_notification_message, bigText);

        // Tapping the message text fires the same pending intent as tapping the notification.
        remoteViews.setOnClickPendingIntent(R.id.tv_notification_message, pendingIntent);

        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(getApplicationContext())
                .setSound(soundUri)
                .setContentIntent(pendingIntent)
                .setSmallIcon(getNotificationIcon())
                .setAutoCancel(true)
                .setContent(remoteViews)
                .setDefaults(NotificationCompat.DEFAULT_LIGHTS);

        Notification notification = notificationBuilder.build();

        // Expanded layout with the downloaded picture
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN && bigPicture != null) {
            RemoteViews bigView = new RemoteViews(getPackageName(),
                    R.layout.notification_big_image_big_text);

            bigView.setImageViewBitmap(R.id.notification_big_picture, bigPicture);
            bigView.setTextViewText(R.id.tv_notification_title, title);
            bigView.setTextViewText(R.id.tv_notification_message, bigText);

            notification.bigContentView = bigView;
        }

        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        notificationManager.notify(0, notification);
    }

    /**
     * Lollipop and later get R.drawable.ic_notif_logo as the small icon; older versions use the
     * launcher mipmap.
     */
    private int getNotificationIcon() {
     return (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) ? R.drawable.ic_notif_logo : R.mipmap.ic_launcher;
    }

    /**
     * Maps the notifiable_type in data to the screen to open. It is only reached for the five
     * types handleNotificationType handles, so the intent is never left null here.
     */
    private Intent createTargetIntent() {
        Intent intent = null;
        switch (data.get("notifiable_type")) {
            case "Story":
                intent = new Intent(getApplicationContext(), StoryActivity.class);
                break;
            case "Order":
                intent = new Intent(getApplicationContext(), MyOrdersActivity.class);
                break;
            case "Custom List":
                intent = new Intent(getApplicationContext(), ProductListActivity.class);
                intent.putExtra("params", UrlParser.parseUrl(data.get("url")));
                break;
            case "Product":
                intent = new Intent(getApplicationContext(), ProductDetailActivity.class);
                // ProductDetailActivity receives the slug as product_slug; a missing slug puts a
                // null extra.
                intent.putExtra("product_slug", data.get("slug"));
                break;
            case "External":
                String url = data.get("url");
                if (!url.startsWith("https://") && !url.startsWith("http://")) {
                    url = "http://" + url;
                }
                intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                break;

        }

        return intent;
    }
}
