/*
 * Drives MyAccountActivity under Robolectric for a signed-in user. openAccount waits until
 * MyAccountFragment sits in R.id.container and keeps its root view. Each test then taps the
 * fragment's rows and checks the profile text, the activities or fragments they start, the stored
 * preferences and the progress dialog. The user, controller, activity and view fields are shared
 * by all tests. A test that recreates reads from controller.get(), because the old activity and
 * view belong to the destroyed instance. page() turns the last started intent into a built
 * WebViewActivity, and text() reads a view's shown text by id.
 */
package com.teldetra.android.activities;

import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v7.widget.AppCompatRatingBar;
import android.view.View;
import android.widget.TextView;

import com.teldetra.android.R;
import com.teldetra.android.ShopTest;
import com.teldetra.android.fragments.ContactUsFragment;
import com.teldetra.android.fragments.MyAccountFragment;
import com.teldetra.android.fragments.ProgressDialogFragment;
import com.teldetra.android.models.User;
import com.teldetra.android.utility.PreferenceStore;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** My Account: the profile from the stand-in and what its rows do. */
public class MyAccountActivityTest extends ShopTest {

    /**
     * The user returned by signIn, used as the expected profile on screen.
     */
    private User user;
    /**
     * Kept so tests can pause, save, stop, recreate and resume the same activity.
     */
    private ActivityController<MyAccountActivity> controller;
    private MyAccountActivity activity;
    private View account;

    @Before
    public void openAccount() throws Exception {
        user = signIn();
        controller = Robolectric.buildActivity(MyAccountActivity.class).setup();
        activity = controller.get();
        // The fragment may land in the container after setup returns, so the test waits for a
        // MyAccountFragment there before it reads the fragment's view.
        waitFor(() -> activity.getSupportFragmentManager().findFragmentById(R.id.container) instanceof MyAccountFragment);
        account = activity.getSupportFragmentManager().findFragmentById(R.id.container).getView();
    }

    @Test
    public void showsProfileAndOpensFaqPrivacyAndContactUs() {
        assertEquals(user.getEmail(), text(account, R.id.tvEmail));
        // The name row joins first and last name with a single space.
        assertEquals(user.getFirst_name() + " " + user.getLast_name(), text(account, R.id.tvName));

        // FAQ and Privacy each start a WebViewActivity, and page() consumes one started intent per
        // call, so each header check reads the intent of the tap just before it.
        account.findViewById(R.id.rlFAQ).performClick();
        assertEquals("FAQ", text(page(), R.id.tvHeader));
        account.findViewById(R.id.rlPrivacy).performClick();
        assertEquals("Privacy Policy", text(page(), R.id.tvHeader));

        account.findViewById(R.id.rlContactUs).performClick();
        // Contact Us swaps the fragment through a transaction run on the main looper, so the
        // looper is idled before the container is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.container) instanceof ContactUsFragment);
        // The title shows in the activity's own headerText field, not in the fragment.
        assertEquals("Contact Us", activity.headerText.getText().toString());
    }

    @Test
    public void goodRatingIsStoredAndOpensTheStore() {
        account.findViewById(R.id.rlRateUs).performClick();
        // The rating dialog arrives through a fragment transaction, so idling lets the fragment
        // tagged "fragment_dialog" exist before its dialog is read.
        shadowOf(Looper.getMainLooper()).idle();
        View dialog = ((DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("fragment_dialog")).getDialog()
                .findViewById(android.R.id.content);
        ((AppCompatRatingBar) dialog.findViewById(R.id.rate)).setRating(5);
        dialog.findViewById(R.id.btnDone).performClick();
        assertEquals("market://details?id=com.teldetra.android", shadowOf(activity).getNextStartedActivity().getDataString());
        // The rating is stored under APP_RATED in the default shared preferences; the default of 0
        // makes a missing key fail the check.
        assertEquals(5, android.preference.PreferenceManager.getDefaultSharedPreferences(activity).getInt("APP_RATED", 0));
    }

    @Test
    public void signOutRemovesTheUserAndReturnsToLauncher() {
        // Sign out must start LauncherActivity, clear USER_ID from PreferenceStore and finish this
        // activity.
        account.findViewById(R.id.rlSignOut).performClick();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(LauncherActivity.class.getName(), next.getComponent().getClassName());
        assertNull(PreferenceStore.getInstance().getString("USER_ID"));
        assertTrue(activity.isFinishing());
    }

    /** A recreate, as on a rotation, keeps the profile on the restored screen, and Contact Us its header. */
    @Test
    public void profileStaysAfterARecreate() throws Exception {
        // recreate destroys the activity and builds a new one from saved state, so the restored
        // fragment's view is read from the new instance.
        View restored = controller.recreate().get().getSupportFragmentManager().findFragmentById(R.id.container).getView();
        assertEquals(user.getEmail(), text(restored, R.id.tvEmail));
        // Once the spinner is gone, exactly one back stack entry shows the account fragment was
        // restored, not added again on top of itself.
        waitFor(() -> !ProgressDialogFragment.shown);
        assertEquals(1, controller.get().getSupportFragmentManager().getBackStackEntryCount());

        restored.findViewById(R.id.rlContactUs).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // A second recreate after opening Contact Us must keep that header on the new activity.
        assertEquals("Contact Us", controller.recreate().get().headerText.getText().toString());
    }

    /** The spinner shows after a show refused while the state was saved, and a dismiss right after a show closes it. */
    @Test
    public void progressShowsAfterARefusedShowAndClosesOnAnEarlyDismiss() {
        // Pausing, saving state and stopping leaves the fragment manager in its saved state, so
        // this first show is refused. After start and resume, a new show must still display the
        // dialog.
        controller.pause().saveInstanceState(new Bundle()).stop();
        ProgressDialogFragment.show(activity);
        controller.start().resume();
        ProgressDialogFragment.show(activity);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(ProgressDialogFragment.getInstance().getDialog().isShowing());
        ProgressDialogFragment.getInstance().dismiss();
        shadowOf(Looper.getMainLooper()).idle();

        // A show followed at once by a dismiss, before the looper has run the show's transaction,
        // must leave no fragment tagged "_progress_" once the looper is idled.
        ProgressDialogFragment.show(activity);
        ProgressDialogFragment.getInstance().dismiss();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(activity.getFragmentManager().findFragmentByTag("_progress_"));
    }

    /** Builds the WebViewActivity the last tap started and returns its content. */
    private View page() {
        // getNextStartedActivity removes the intent from the shadow's queue, so each call returns
        // the next one started.
        Intent started = shadowOf(activity).getNextStartedActivity();
        return Robolectric.buildActivity(WebViewActivity.class, started).setup().get().findViewById(android.R.id.content);
    }

    /**
     * The cast throws if the id is missing from root or is not a TextView.
     */
    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }
}
