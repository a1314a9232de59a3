/*
 * Shared base of the Robolectric screen tests: one ShopServer started on first use and kept for
 * the whole JVM, its URL published as teldetra.api.url, a sign-up that stores the user as the app
 * does, raw HTTP calls to the server, a way to tap a list row, and a loop that pumps the main
 * looper until an answer from another thread arrives. Tests call signIn first, then build
 * activities, then call waitFor after each action that goes to the network.
 */
package com.teldetra.android;

import android.app.Activity;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.teldetra.android.models.User;
import com.teldetra.android.utility.PreferenceStore;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.UUID;
import java.util.function.BooleanSupplier;

import stubs.ShopServer;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Base of the screen tests: the API stand-in on a free port of this machine, a user signed up on it,
 * and a wait for the answers that ApiService delivers on the main looper.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class ShopTest {

    /**
     * Static, so all test classes share one server and port; nothing here stops it.
     */
    protected static ShopServer server;

    @Before
    public void startServer() {
        // Only the first test starts the server; later tests reuse it along with its property.
        if (server == null) {
            // Port 0 lets the system pick a free port.
            server = ShopServer.start(0);
            System.setProperty("teldetra.api.url", server.url());
        }
    }

    /** Points the app at a closed port of this machine, so its requests fail to connect, or back at the stand-in. */
    protected static void offline(boolean offline) {
        // Nothing listens on port 1 of the loopback address, so connects fail.
        System.setProperty("teldetra.api.url", offline ? "http://127.0.0.1:1/" : server.url());
    }

    /** Signs a new user up on the stand-in and stores it as LauncherActivity.saveUserPrefs does. */
    protected User signIn() throws Exception {
        // The random UUID gives each call a new email, so sign-ups never collide.
        String email = "user-" + UUID.randomUUID() + "@mail.example";
        User user = new Gson().fromJson(api(null, "POST", "users.json",
                "{\"email\":\"" + email + "\",\"password\":\"secret1\",\"mobile_number\":\"9876543210\"}"), User.class);
        PreferenceStore store = PreferenceStore.getInstance();
        // The store is initialised with the app instance before any value is put.
        store.initialize(ApplicationController.getInstance());
        store.put("USER_ID", user.getId());
        store.put("USER_NAME", user.getFirst_name() + " " + user.getLast_name());
        store.put("USER_EMAIL", user.getEmail());
        store.put("USER_TOKEN", user.getAuthentication_token());
        store.put("USER_COUNTRY_CODE", "IN");
        return user;
    }

    /** Calls the stand-in directly as the user with this token, for setup and for checking what a screen changed. */
    protected static JsonElement api(String token, String method, String path, String body) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(server.url() + path).openConnection();
        connection.setRequestMethod(method);
        if (token != null) connection.setRequestProperty("X-USER-TOKEN", token);
        if (body != null) {
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/json");
            try (OutputStream out = connection.getOutputStream()) {
                out.write(body.getBytes(StandardCharsets.UTF_8));
            }
        }
        // HttpURLConnection.getInputStream throws for an error status, so a failed setup call
        // fails the test instead of returning a body.
        return new JsonParser().parse(new InputStreamReader(connection.getInputStream(), StandardCharsets.UTF_8));
    }

    /** The row at this position of a list on the screen, laid out so that it can be tapped. */
    protected static View row(Activity a, int id, int position) {
        RecyclerView list = a.findViewById(id);
        // A RecyclerView has no view holders until laid out, and findViewHolderForAdapterPosition
        // gives null for a row outside the laid-out area; a 1000 by 10000 box holds every row the
        // tests tap.
        list.measure(0, 0);
        list.layout(0, 0, 1000, 10000);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** Runs the main looper until the condition holds: the HTTP answers arrive on other threads. */
    protected static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // A ten-second wall-clock limit, not looper time, because the answers come from real
        // threads.
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            // The sleep gives the HTTP threads time to post their results to the main looper.
            Thread.sleep(20);
        }
        // One more idle, so work posted during the last sleep runs before the final check.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue("timed out waiting", condition.getAsBoolean());
    }
}
