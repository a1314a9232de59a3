/*
 * Shows the signed-in user's profile. onCreate sets up the header and the close button, opens the
 * progress dialog and asks ProfilePresenter to load the profile. The presenter answers through the
 * ProfileView callbacks, and each of the three callbacks dismisses that dialog. showUser hides the
 * info panel and stacks a MyAccountFragment holding the user, while showError and showNetworkError
 * reveal the panel instead. The account fragment is the lowest back-stack entry, so the back key
 * pops only pages stacked above it and otherwise ends the screen.
 */
package com.teldetra.android.activities;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.teldetra.android.R;
import com.teldetra.android.custom.TextViewPrimary;
import com.teldetra.android.custom.TextViewSecondary;
import com.teldetra.android.fragments.ContactUsFragment;
import com.teldetra.android.fragments.MyAccountFragment;
import com.teldetra.android.fragments.ProgressDialogFragment;
import com.teldetra.android.models.User;
import com.teldetra.android.presenter.ProfilePresenter;
import com.teldetra.android.utility.AnalyticsHelper;
import com.teldetra.android.utility.Logger;
import com.teldetra.android.views.ProfileView;

public class MyAccountActivity extends AppCompatActivity implements ProfileView {

    private ProfilePresenter presenter;

    private FragmentTransaction transaction;

    public TextViewPrimary headerText;

    private ImageView closeButton;

    private RelativeLayout infoLayout;

    private TextViewSecondary messageText;

    @SuppressLint("SetTextI18n")
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_my_account);

        headerText = (TextViewPrimary) findViewById(R.id.tvHeader);
        // A recreated activity may have the contact page back on top of the account view.
        headerText.setText(getSupportFragmentManager().findFragmentById(R.id.container) instanceof ContactUsFragment
                ? "Contact Us" : "My Account");
        closeButton = (ImageView) findViewById(R.id.btnClose);
        infoLayout = (RelativeLayout) findViewById(R.id.info_layout);
        messageText = (TextViewSecondary) findViewById(R.id.tvMessage);

        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The close icon takes the back-key path, so it pops a page stacked over the
                // account view before it ever ends the screen.
                onBackPressed();
            }
        });

        AnalyticsHelper.trackScreen(this, "My Account");

        // This activity is passed both as the context and as the view that receives the results.
        presenter = new ProfilePresenter(this,this);

        ProgressDialogFragment.getInstance();
        // The dialog goes up before the load starts; every result callback below dismisses it,
        // whether the load succeeded or failed.
        ProgressDialogFragment.show(this);
        presenter.loadProfile();
    }


    @Override
    public void showUser(User user) {

        ProgressDialogFragment.getInstance().dismiss();

        Logger.info(user.toString());

        MyAccountFragment accountFragment = new MyAccountFragment();
        accountFragment.setUser(user);

        // The panel is hidden before the early return, so it goes away whether or not a new
        // fragment is added.
        infoLayout.setVisibility(View.GONE);
        // A recreated activity has its account fragment back already.
        if (getSupportFragmentManager().findFragmentById(R.id.container) != null) return;
        transaction = getSupportFragmentManager().beginTransaction();
        // This is back-stack entry one, which onBackPressed treats as the floor.
        transaction.add(R.id.container,accountFragment).addToBackStack("My Account Fragment").commit();
    }

    @Override
    public void showError() {

        ProgressDialogFragment.getInstance().dismiss();

        infoLayout.setVisibility(View.VISIBLE);
        messageText.setText("Something went wrong");
    }

    @Override
    public void showNetworkError() {
        // Unlike showError, this leaves the message text as it is and only reveals the panel.
        ProgressDialogFragment.getInstance().dismiss();

        infoLayout.setVisibility(View.VISIBLE);
    }

    @Override
    public void onBackPressed() {

        FragmentManager manager = getSupportFragmentManager();

        // Example: the account fragment with one page above it gives a count of 2, so the top page
        // is popped and the header is reset. The account entry alone gives 1, so the activity
        // finishes instead of popping to an empty container.
        if (manager.getBackStackEntryCount() > 1) {
            manager.popBackStack();
            headerText.setText("My Account");
        } else {
            finish();
        }
    }
}
