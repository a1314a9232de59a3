/*
 * Entry screen that shows either the launcher fragment or sign-in, depending on a stored USER_ID,
 * then opens HomeActivity and forwards any deep link. A link can come from the inbound App Links
 * intent, from the deferred Facebook app link fetched in the background, or from a VIEW intent's
 * data. deepLinkUri holds the first two and is shared by the fetch callback and showUser. As the
 * UserView, this activity gets the sign-in result: showUser saves the profile and moves on, while
 * the error and reset callbacks close the progress dialog and tell the user.
 */
package com.teldetra.android.activities;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.widget.Toast;

import com.facebook.applinks.AppLinkData;
import com.teldetra.android.R;
import com.teldetra.android.fragments.LauncherFragment;
import com.teldetra.android.fragments.LoginFragment;
import com.teldetra.android.fragments.MessageDialog;
import com.teldetra.android.fragments.ProgressDialogFragment;
import com.teldetra.android.models.User;
import com.teldetra.android.utility.Logger;
import com.teldetra.android.utility.PreferenceStore;
import com.teldetra.android.views.UserView;

public class LauncherActivity extends AppCompatActivity implements UserView {

    private LoginFragment loginFragment = null;
    /**
     * Held so the anonymous listeners can refer to the activity directly.
     */
    private Activity activity = this;
    /**
     * Written in onCreate and by the deferred fetch callback; only showUser reads it.
     */
    private Uri deepLinkUri = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_launcher);

        PreferenceStore.getInstance().initialize(this);

        deepLinkUri = bolts.AppLinks.getTargetUrlFromInboundIntent(this, getIntent());

        // The fetch finishes in the background; if it lands before sign-in completes, showUser
        // forwards its target over the intent's own link.
        AppLinkData.fetchDeferredAppLinkData(this,
                new AppLinkData.CompletionHandler() {
                    @Override
                    public void onDeferredAppLinkDataFetched(AppLinkData appLinkData) {
                        if(appLinkData != null){
                            deepLinkUri = appLinkData.getTargetUri();
                        }
                    }
                });

        LauncherFragment launcherFragment = new LauncherFragment();
        // Created up front so the LOGIN destination below can swap it into the container.
        loginFragment = new LoginFragment();

        // A stored id marks an earlier sign-in; without it the login fragment is shown directly.
        String userId = PreferenceStore.getInstance().getString("USER_ID");
        Logger.debug("The user id is " + userId);

        // On recreation the fragment manager restores the fragment already added, so adding
        // another would stack a second one in the container; a restored launcher fragment takes
        // the listener below.
        if (savedInstanceState == null) {
            if (userId != null) {
                getSupportFragmentManager().beginTransaction().add(R.id.container, launcherFragment).commit();
            } else {
                getSupportFragmentManager().beginTransaction().add(R.id.container, loginFragment).commit();
            }
        } else if (getSupportFragmentManager().findFragmentById(R.id.container) instanceof LauncherFragment) {
            launcherFragment = (LauncherFragment) getSupportFragmentManager().findFragmentById(R.id.container);
        }

        // LOGIN replaces the container with the login fragment. HOME opens HomeActivity, flagging
        // a deep link only when the launch intent is a VIEW with data, and finishes this screen so
        // back does not return here.
        launcherFragment.setListener(new LauncherFragment.NavigationListener() {
            @Override
            public void onNavigate(LauncherFragment.Destination destination) {
                if (destination == LauncherFragment.Destination.LOGIN) {
                    FragmentTransaction fTransaction = getSupportFragmentManager()
                            .beginTransaction()
                            .replace(R.id.container, loginFragment);

                    if (activity != null) {
                        // commitAllowingStateLoss lets the swap go through even after state has
                        // been saved, at the cost of that change being lost on restore.
                        fTransaction.commitAllowingStateLoss();
                    }
                } else if (destination == LauncherFragment.Destination.HOME) {
                    Intent intent = activity.getIntent();
                    String action = intent.getAction();
                    Uri data = intent.getData();
                    Intent homeIntent = new Intent(activity, HomeActivity.class);
                    if (Intent.ACTION_VIEW.equals(action) && data != null) {
                        try {
                            homeIntent.putExtra("DATA_URI", data.toString());
                            homeIntent.putExtra("DEEPLINKED", true);
                        } catch (Exception e) {
                            homeIntent.putExtra("DEEPLINKED", false);
                        }
                    } else {
                        homeIntent.putExtra("DEEPLINKED", false);
                    }
                    startActivity(homeIntent);
                    finish();
                }
            }
        });
    }

    @Override
    protected void onStart(){
        super.onStart();
    }

    /**
     * HomeActivity reads USER_NAME, USER_EMAIL and USER_PROFILE_PIC, and onCreate checks USER_ID
     * on the next launch. A null first or last name is stored as empty text, e.g. "A ".
     */
    private void saveUserPrefs(User user) {
        PreferenceStore store = PreferenceStore.getInstance();
        store.put("USER_ID", user.getId());
        store.put("USER_NAME", (user.getFirst_name() != null ? user.getFirst_name() : "") + " "
                + (user.getLast_name() != null ? user.getLast_name() : ""));
        store.put("USER_EMAIL", user.getEmail());
        store.put("USER_TOKEN", user.getAuthentication_token());
        store.put("USER_GENDER", user.getGender());
        store.put("USER_PROFILE_PIC", user.getProfile_image());
        store.put("USER_COUNTRY_CODE", "IN");
    }

    @Override
    protected void onPause() {
        // Dismisses the shared progress dialog when its static flag says it is showing.
        if (ProgressDialogFragment.shown) {
            ProgressDialogFragment.getInstance().dismiss();
        }
        super.onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    public void onBackPressed() {
        FragmentManager fm = getSupportFragmentManager();
        // Pops one fragment only when more than one entry is on the back stack; with one or none
        // the activity finishes.
        if (fm.getBackStackEntryCount() > 1) {
            fm.popBackStack();
        } else {
            finish();
        }
    }

    @Override
    public void showUser(User user) {
        // The profile is saved first because HomeActivity reads it in its onCreate.
        saveUserPrefs(user);
        ProgressDialogFragment.getInstance().dismiss();
        Intent intent = activity.getIntent();
        String action = intent.getAction();
        String dataString = intent.getDataString();
        Intent homeIntent = new Intent(activity, HomeActivity.class);
        // && binds tighter than ||, so a link is forwarded when the intent is a VIEW with data, or
        // when deepLinkUri is set by either App Links source; deepLinkUri wins over the intent's
        // data.
        if(Intent.ACTION_VIEW.equals(action) && dataString != null || deepLinkUri != null){
            try {
                Uri data = intent.getData();
                // HomeActivity reads the link back as a string extra
                homeIntent.putExtra("DATA_URI", (deepLinkUri != null ? deepLinkUri : data).toString());
                homeIntent.putExtra("DEEPLINKED", true);
            } catch(Exception e){
                homeIntent.putExtra("DEEPLINKED", false);
            }
        } else {
            homeIntent.putExtra("DEEPLINKED", false);
        }
        startActivity(homeIntent);
        finish();
    }

    @Override
    public void showError() {
        ProgressDialogFragment.getInstance().dismiss();
        Toast.makeText(activity, "Invalid email address or password", Toast.LENGTH_SHORT).show();
    }

    @Override
    public void showNetworkError() {
        ProgressDialogFragment.getInstance().dismiss();
        Toast.makeText(activity, "Connection Failed", Toast.LENGTH_SHORT).show();
    }

    @Override
    public void showPasswordReset() {
        ProgressDialogFragment.getInstance().dismiss();

        MessageDialog messageDialog = MessageDialog.newInstance();
        messageDialog.setTitle("Password Reset");
        messageDialog.setContent("Please check the email sent to you to change the password");
        messageDialog.setDoneText("OK");

        MessageDialog.show(activity);
    }

    @Override
    public void showPasswordResetError() {
        ProgressDialogFragment.getInstance().dismiss();
        Toast.makeText(activity, "Invalid email address", Toast.LENGTH_SHORT).show();
    }
}
