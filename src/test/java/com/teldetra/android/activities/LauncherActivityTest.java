/*
 * Checks the launch path of LauncherActivity: with no stored user it shows LoginFragment, with one
 * it shows LauncherFragment, then after two simulated seconds starts HomeActivity and finishes. A
 * deep link goes through the same splash: openLink checks that Home's intent carries DEEPLINKED,
 * builds Home from that intent and returns the activity Home starts. visibleTexts walks the view
 * tree and gathers the texts a user could see, which the login check reads.
 */
package com.teldetra.android.activities;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.teldetra.android.R;
import com.teldetra.android.ShopTest;
import com.teldetra.android.fragments.LauncherFragment;
import com.teldetra.android.fragments.LoginFragment;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The start: splash or login, and a deep link forwarded through HomeActivity. */
public class LauncherActivityTest extends ShopTest {

    /** The first screen for no stored user is the login screen; its visible texts are printed. */
    @Test
    public void startsOnLoginWithoutUserAndOnSplashThenHomeWithOne() throws Exception {
        // signIn has not run yet and Robolectric gives each test a fresh app, so no user is
        // stored.
        LauncherActivity login = Robolectric.buildActivity(LauncherActivity.class).setup().get();
        Fragment first = login.getSupportFragmentManager().findFragmentById(R.id.container);
        List<String> texts = visibleTexts(first.getView(), new ArrayList<>());
        System.out.println("First screen: " + first.getClass().getSimpleName() + " " + texts);
        assertTrue(first instanceof LoginFragment);
        // The login screen must show both social sign-in buttons by their labels.
        assertTrue(texts.contains("GOOGLE") && texts.contains("FACEBOOK"));

        signIn();
        LauncherActivity splash = Robolectric.buildActivity(LauncherActivity.class).setup().get();
        assertTrue(splash.getSupportFragmentManager().findFragmentById(R.id.container) instanceof LauncherFragment);
        // Two simulated seconds let the splash delay pass.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        Intent home = shadowOf(splash).getNextStartedActivity();
        assertEquals(HomeActivity.class.getName(), home.getComponent().getClassName());
        assertTrue(splash.isFinishing());
    }

    /** A rotation during the splash keeps its way Home. */
    @Test
    public void splashStillLeadsHomeAfterARecreate() throws Exception {
        signIn();
        // recreate runs the splash through a destroy and rebuild before the delay ends, as a
        // rotation would.
        LauncherActivity splash = Robolectric.buildActivity(LauncherActivity.class).setup().recreate().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        Intent home = shadowOf(splash).getNextStartedActivity();
        // Null-safe, so a missing Home start fails as an unequal assertion instead of a
        // NullPointerException.
        assertEquals(HomeActivity.class.getName(), home == null ? null : home.getComponent().getClassName());
    }

    @Test
    public void deepLinkReachesItsScreenThroughHome() throws Exception {
        signIn();
        assertEquals(StoryActivity.class.getName(), openLink("/stories").getComponent().getClassName());
        Intent list = openLink("/type/kanjivaram");
        assertEquals(ProductListActivity.class.getName(), list.getComponent().getClassName());
        // The last path segment reaches the list screen as the type entry of the params HashMap.
        assertEquals("kanjivaram", ((HashMap<?, ?>) list.getSerializableExtra("params")).get("type"));
    }

    /** Opens LauncherActivity on a VIEW link, lets the splash pass, and returns what Home starts. */
    private Intent openLink(String path) {
        Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.shop.example" + path));
        LauncherActivity launcher = Robolectric.buildActivity(LauncherActivity.class, view).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        Intent home = shadowOf(launcher).getNextStartedActivity();
        // The launcher must forward the link to Home with DEEPLINKED set.
        assertTrue(home.getBooleanExtra("DEEPLINKED", false));
        ActivityController<HomeActivity> homeActivity = Robolectric.buildActivity(HomeActivity.class, home).setup();
        // The activity Home starts on creation is the link's screen, returned to the caller.
        Intent next = shadowOf(homeActivity.get()).getNextStartedActivity();
        // Home recreated, as on a rotation, opens the link no second time.
        assertNull(shadowOf(homeActivity.recreate().get()).getNextStartedActivity());
        return next;
    }

    private static List<String> visibleTexts(View view, List<String> texts) {
        // A view that is not VISIBLE ends the walk for its whole subtree.
        if (view.getVisibility() != View.VISIBLE) return texts;
        // Empty TextViews are left out; buttons count too, since they extend TextView.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                visibleTexts(((ViewGroup) view).getChildAt(i), texts);
            }
        }
        return texts;
    }
}
