/*
 * Checks how ProfilePresenter routes each outcome of loadProfile to its view: a good answer to
 * showUser, a refused token to showError, an unreachable server to showNetworkError. Each test
 * signs a user up, spoils the token or the server address where needed, then builds a presenter on
 * a bare Activity and waits until a view callback has recorded its result in outcome.
 */
package com.teldetra.android;

import android.app.Activity;

import com.teldetra.android.models.User;
import com.teldetra.android.presenter.ProfilePresenter;
import com.teldetra.android.utility.PreferenceStore;
import com.teldetra.android.views.ProfileView;

import org.junit.Test;
import org.robolectric.Robolectric;

import static org.junit.Assert.assertEquals;

/** The rules the presenters rest on, through ApiService against the API stand-in. */
public class PresenterRulesTest extends ShopTest {

    /**
     * Null until a callback runs, which waitFor polls for; JUnit builds a new instance per test,
     * so it starts null in each.
     */
    private String outcome;

    private ProfilePresenter presenter() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        return new ProfilePresenter(activity, new ProfileView() {
            public void showError() { outcome = "error"; }
            public void showUser(User user) { outcome = user.getEmail(); }
            public void showNetworkError() { outcome = "network"; }
        });
    }

    @Test
    public void storedTokenIsSentAsUserToken() throws Exception {
        User user = signIn();
        presenter().loadProfile();
        waitFor(() -> outcome != null);
        assertEquals(user.getEmail(), outcome);
    }

    @Test
    public void refusedCallReachesShowError() throws Exception {
        signIn();
        // Replaces the stored token, so the server refuses the profile call.
        PreferenceStore.getInstance().put("USER_TOKEN", "not-a-token");
        presenter().loadProfile();
        waitFor(() -> outcome != null);
        assertEquals("error", outcome);
    }

    @Test
    public void connectionFailureReachesShowNetworkError() throws Exception {
        signIn();
        offline(true);
        try {
            presenter().loadProfile();
            waitFor(() -> outcome != null);
        } finally {
            // Runs even if the wait fails, since the API URL is a static system property that
            // outlives this test.
            offline(false);
        }
        assertEquals("network", outcome);
    }
}
