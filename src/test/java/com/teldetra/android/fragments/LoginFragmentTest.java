/*
 * Drives the login fragment of LauncherActivity under Robolectric through the email, sign-up,
 * password-reset, Google and Facebook paths. openLogin builds the activity before each test and
 * keeps the fragment's view in login. Fields are filled through type, and dialogs are found by
 * fragment tag after dialog idles the main looper. Google and Facebook results are handed back
 * with answer, which feeds the intent the screen started for a result. A login counts as done when
 * assertSavedOnHome sees HomeActivity started and the email in PreferenceStore.
 */
package com.teldetra.android.fragments;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.TextView;

import com.facebook.AccessToken;
import com.facebook.AccessTokenSource;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.Status;
import com.teldetra.android.R;
import com.teldetra.android.ShopTest;
import com.teldetra.android.activities.HomeActivity;
import com.teldetra.android.activities.LauncherActivity;
import com.teldetra.android.custom.AnimatedEditText;
import com.teldetra.android.utility.PreferenceStore;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Method;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.UUID;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** LoginFragment's ways in, each ending on Home with the user saved, against the API stand-in. */
public class LoginFragmentTest extends ShopTest {

    private LauncherActivity launcher;
    private View login;

    @Before
    public void openLogin() {
        launcher = Robolectric.buildActivity(LauncherActivity.class).setup().get();
        login = launcher.getSupportFragmentManager().findFragmentById(R.id.container).getView();
    }

    @Test
    public void emailLogInEndsOnHomeAndWrongPasswordShowsItsMessage() throws Exception {
        String email = registered();
        type(login, R.id.aetEmail, email);
        type(login, R.id.aetPassword, "wrong-password");
        login.findViewById(R.id.btnLogin).performClick();
        waitFor(() -> "Invalid email address or password".equals(ShadowToast.getTextOfLatestToast()));
        // No activity was started, so a wrong password leaves the user on the login screen.
        assertNull(shadowOf(launcher).getNextStartedActivity());

        // Only the password is typed again; the email field still holds the registered address.
        type(login, R.id.aetPassword, "secret1");
        login.findViewById(R.id.btnLogin).performClick();
        assertSavedOnHome(email);
    }

    @Test
    public void signUpEndsOnHome() throws Exception {
        // A random address, so sign-up never meets an account made by an earlier run.
        String email = "new-" + UUID.randomUUID() + "@mail.example";
        login.findViewById(R.id.tvSignup).performClick();
        Dialog signup = dialog("_signup_");
        // android.R.id.content is the dialog window's content, the root that holds the sign-up
        // fields.
        type(signup.findViewById(android.R.id.content), R.id.aetEmail, email);
        type(signup.findViewById(android.R.id.content), R.id.aetPassword, "secret1");
        type(signup.findViewById(android.R.id.content), R.id.aetPhone, "9876543210");
        signup.findViewById(R.id.btnSignup).performClick();
        assertSavedOnHome(email);
    }

    @Test
    public void passwordResetRequestShowsItsMessage() throws Exception {
        String email = registered();
        login.findViewById(R.id.tvLogin).performClick();
        dialog("_login_").findViewById(R.id.tvForgotPassword).performClick();
        Dialog forgot = dialog("_forgotpassword_");
        type(forgot.findViewById(android.R.id.content), R.id.aetEmail, email);
        forgot.findViewById(R.id.btnSignup).performClick();
        // The reset answer comes back asynchronously, so the test waits for its dialog before
        // reading the title.
        waitFor(() -> launcher.getSupportFragmentManager().findFragmentByTag("_fragment_dialog_") != null);
        assertEquals("Password Reset", ((TextView) dialog("_fragment_dialog_").findViewById(R.id.title)).getText().toString());
    }

    @Test
    public void googleLogInEndsOnHomeAndARefusalLeavesTheScreenAsItWas() throws Exception {
        login.findViewById(R.id.sign_in_google).performClick();
        // With no googleSignInAccount extra, the Auth getSignInResultFromIntent in this program
        // falls back to the googleSignInStatus extra, here CANCELED.
        answer(new Intent().putExtra("googleSignInStatus", new Status(CommonStatusCodes.CANCELED)), Activity.RESULT_CANCELED);
        assertEquals("GOOGLE", ((TextView) login.findViewById(R.id.tvGoogle)).getText().toString());
        assertFalse(launcher.isFinishing());

        String email = "g-" + UUID.randomUUID() + "@mail.example";
        login.findViewById(R.id.sign_in_google).performClick();
        GoogleSignInAccount account = GoogleSignInAccount.zza("1", null, email, "G", null, null, "g", new HashSet<>());
        // getSignInResultFromIntent reads this account back from the googleSignInAccount extra and
        // pairs it with a SUCCESS status.
        answer(new Intent().putExtra("googleSignInAccount", account), Activity.RESULT_OK);
        assertSavedOnHome(email);
    }

    @Test
    public void facebookLogInEndsOnHome() throws Exception {
        String email = "f-" + UUID.randomUUID() + "@mail.example";
        login.findViewById(R.id.sign_in_facebook).performClick();
        // Facebook's login screen answers with a LoginClient.Result for the request it was started with.
        ShadowActivity.IntentForResult started = shadowOf(launcher).peekNextStartedActivityForResult();
        Object request = started.intent.getBundleExtra("com.facebook.LoginFragment:Request").getParcelable("request");
        // The token string is facebook: plus the email, and an expiry of Long.MAX_VALUE
        // milliseconds keeps it valid for the whole test.
        AccessToken token = new AccessToken("facebook:" + email, RuntimeEnvironment.getApplication().getString(R.string.facebook_app_id),
                "1", Collections.singleton("email"), null, AccessTokenSource.FACEBOOK_APPLICATION_WEB, new Date(Long.MAX_VALUE), null, null);
        // createTokenResult is not public, so it is found by reflection on the request's own class
        // and invoked with a null target, as a static method.
        Method result = Class.forName("com.facebook.login.LoginClient$Result").getDeclaredMethod("createTokenResult", request.getClass(), AccessToken.class);
        result.setAccessible(true);
        answer(new Intent().putExtra("com.facebook.LoginFragment:Result", (android.os.Parcelable) result.invoke(null, request, token)), Activity.RESULT_OK);
        assertSavedOnHome(email);
    }

    /** The view made again in the same activity, as on a return from the back stack, is the login screen again. */
    @Test
    public void loginViewMadeAgainShowsTheLoginScreen() {
        Fragment fragment = launcher.getSupportFragmentManager().findFragmentById(R.id.container);
        // commitNow runs each transaction at once; detach then attach throws away the fragment's
        // view and builds a new one, which fragment.getView() returns.
        launcher.getSupportFragmentManager().beginTransaction().detach(fragment).commitNow();
        launcher.getSupportFragmentManager().beginTransaction().attach(fragment).commitNow();
        assertEquals("GOOGLE", ((TextView) fragment.getView().findViewById(R.id.tvGoogle)).getText().toString());
    }

    /** A user the stand-in knows with password secret1, with nothing stored on the device. */
    private String registered() throws Exception {
        String email = signIn().getEmail();
        // commit writes at once, so nothing from signIn is stored when the test starts typing.
        PreferenceManager.getDefaultSharedPreferences(launcher).edit().clear().commit();
        return email;
    }

    /** Gives the answer of the screen the login screen started for a result. */
    private void answer(Intent data, int resultCode) {
        // Takes the intent started for a result and delivers the answer to onActivityResult;
        // idling then runs the work that the answer posted.
        shadowOf(launcher).receiveResult(shadowOf(launcher).getNextStartedActivity(), resultCode, data);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private Dialog dialog(String tag) {
        // Idling first lets posted fragment transactions run, so the dialog fragment has been
        // added and its Dialog made.
        shadowOf(Looper.getMainLooper()).idle();
        return ((DialogFragment) launcher.getSupportFragmentManager().findFragmentByTag(tag)).getDialog();
    }

    private static void type(View root, int id, String text) {
        ((AnimatedEditText) root.findViewById(id)).getEditText().setText(text);
    }

    private void assertSavedOnHome(String email) throws Exception {
        // peekNextStartedActivity waits without removing the intent, so the next line can still
        // take it.
        waitFor(() -> shadowOf(launcher).peekNextStartedActivity() != null);
        assertEquals(HomeActivity.class.getName(), shadowOf(launcher).getNextStartedActivity().getComponent().getClassName());
        assertEquals(email, PreferenceStore.getInstance().getString("USER_EMAIL"));
    }
}
