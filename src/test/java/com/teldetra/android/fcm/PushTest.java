/*
 * Sends token refreshes and data messages into the app's Firebase service subclasses under
 * Robolectric and follows what they start. Robolectric records started services and activities
 * instead of running them. So the token test takes the recorded registration intent and runs
 * RegistrationIntentService on it by hand. The notification test fires each notification's content
 * intent and reads the activity it started. receive builds each message as the intent the
 * messaging service is started with.
 */
package com.teldetra.android.fcm;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.preference.PreferenceManager;

import com.google.firebase.iid.FirebaseInstanceId;
import com.teldetra.android.ShopTest;
import com.teldetra.android.activities.HomeActivity;
import com.teldetra.android.activities.MyOrdersActivity;
import com.teldetra.android.activities.ProductDetailActivity;
import com.teldetra.android.activities.ProductListActivity;
import com.teldetra.android.activities.StoryActivity;
import com.teldetra.android.utility.PreferenceStore;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Push: the token reaches the stand-in, and each message type posts a notification opening its screen. */
public class PushTest extends ShopTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);

    @Test
    public void refreshedTokenIsStoredAndTheSilkSareesTabRegistersTheDevice() throws Exception {
        signIn();
        Robolectric.buildService(CustomFirebaseInstanceIDService.class, new Intent("com.google.firebase.INSTANCE_ID_EVENT"))
                .create().startCommand(0, 1);
        // The intent the refresh service started, which runs below through
        // RegistrationIntentService.
        Intent registration = shadowOf(app).getNextStartedService();
        Robolectric.buildIntentService(RegistrationIntentService.class, registration).create().handleIntent();
        assertEquals(FirebaseInstanceId.getInstance().getToken(), PreferenceStore.getInstance().getString("USER_FCM_TOKEN"));

        Robolectric.buildActivity(HomeActivity.class).setup();
        // The flag is set only after HomeActivity starts, so the test waits for it rather than
        // reading it once.
        waitFor(() -> PreferenceManager.getDefaultSharedPreferences(app).getBoolean("SENT_FCM_TO_SERVER", false));
    }

    @Test
    public void eachTypePostsANotificationWhoseTapOpensItsScreen() throws Exception {
        // The push code has no notification channel and no FLAG_IMMUTABLE: the app targets a level before both.
        assertTrue(app.getApplicationInfo().targetSdkVersion < Build.VERSION_CODES.O);
        signIn();
        // Each row holds a type, a url extra and the expected activity class; a null class means
        // the tap must open an intent whose data is the url.
        String[][] pushes = {
                {"Story", "", StoryActivity.class.getName()},
                {"Order", "", MyOrdersActivity.class.getName()},
                {"Custom List", "/collections/bridal", ProductListActivity.class.getName()},
                {"Product", "", ProductDetailActivity.class.getName()},
                {"External", "www.shop.example/sale", null}};
        for (String[] push : pushes) {
            // Cleared first so the single notification counted below belongs to this row.
            notifications.cancelAll();
            receive(push[0], push[1]);
            waitFor(() -> shadowOf(notifications).getAllNotifications().size() == 1);
            Notification notification = shadowOf(notifications).getAllNotifications().get(0);
            notification.contentIntent.send();
            Intent opened = shadowOf(app).getNextStartedActivity(); // the last started: the top of the back stack
            if (push[2] != null) assertEquals(push[0], push[2], opened.getComponent().getClassName());
            else assertEquals("http://www.shop.example/sale", opened.getDataString());
        }
        notifications.cancelAll();
        receive(null, ""); // a data message without a type shows nothing
        assertTrue(shadowOf(notifications).getAllNotifications().isEmpty());
    }

    @Test
    public void noNotificationWhenSignedOut() {
        // Initialized without signIn, so no user is stored when the message arrives.
        PreferenceStore.getInstance().initialize(app);
        receive("Order", "");
        assertTrue(shadowOf(notifications).getAllNotifications().isEmpty());
    }

    private void receive(String type, String url) {
        // With type null, putExtra stores a null value, which RemoteMessage.getData drops as not a
        // String, so the message reaches the app with no notifiable_type.
        Intent message = new Intent("com.google.firebase.MESSAGING_EVENT").putExtra("from", "/topics/offers")
                .putExtra("notifiable_type", type).putExtra("title", "Title " + type).putExtra("big_text", "Text")
                .putExtra("url", url).putExtra("slug", "kanjivaram-silk");
        // Only Story messages carry big_image, pointing into the images path of the test server.
        if ("Story".equals(type)) message.putExtra("big_image", server.url() + "images/101-1.png");
        Robolectric.buildService(CustomFirebaseMessagingService.class, message).create().startCommand(0, 1);
    }
}
