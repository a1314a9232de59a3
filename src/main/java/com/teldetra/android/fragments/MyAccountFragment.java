/*
 * Account screen that shows the user's photo, name and email and turns each menu row into a
 * navigation action. Orders and wishlist open their own activities, and FAQ and privacy open
 * WebViewActivity with a page and a title. Contact Us adds a fragment over the container in the
 * hosting activity, and Rate Us opens a rating dialog. Sign-out removes the stored user keys and
 * restarts LauncherActivity as a new task, clearing the old one.
 */
package com.teldetra.android.fragments;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.teldetra.android.R;
import com.teldetra.android.activities.LauncherActivity;
import com.teldetra.android.activities.MyAccountActivity;
import com.teldetra.android.activities.MyOrdersActivity;
import com.teldetra.android.activities.WebViewActivity;
import com.teldetra.android.activities.WishlistActivity;
import com.teldetra.android.custom.TextViewPrimary;
import com.teldetra.android.models.User;
import com.teldetra.android.utility.AnalyticsHelper;
import com.teldetra.android.utility.PreferenceStore;

import de.hdodenhof.circleimageview.CircleImageView;

/**
 * Account screen. setUser must be called before the view is first created, because onCreateView
 * reads user without a null check; a recreated fragment takes it back from its saved state.
 */
public class MyAccountFragment extends Fragment {
    private CircleImageView profileImage;
    private RelativeLayout ordersLayout, wishlistLayout, rateUsLayout, contactUsLayout, faqLayout,
        privacyLayout, countryLayout, signOutLayout;
    private TextViewPrimary nameText, emailText;
    /**
     * Serializable, because it is written to and read from the saved-state bundle under "user".
     */
    private User user;

    /**
     * Only stores the reference; the view reads it once, in onCreateView, so a later call does not
     * refresh a view that is already shown.
     */
    public void setUser(User user) {
        this.user = user;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Restores the user saved by onSaveInstanceState, so a fragment recreated by the system
        // has it even though setUser was not called again.
        if (savedInstanceState != null) user = (User) savedInstanceState.getSerializable("user");
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putSerializable("user", user);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_my_account, container, false);
        nameText = (TextViewPrimary) rootView.findViewById(R.id.tvName);
        emailText = (TextViewPrimary) rootView.findViewById(R.id.tvEmail);
        profileImage = (CircleImageView) rootView.findViewById(R.id.img);
        ordersLayout = (RelativeLayout) rootView.findViewById(R.id.rlMyOrders);
        wishlistLayout = (RelativeLayout) rootView.findViewById(R.id.rlMyWishlist);
        rateUsLayout = (RelativeLayout) rootView.findViewById(R.id.rlRateUs);
        contactUsLayout = (RelativeLayout) rootView.findViewById(R.id.rlContactUs);
        faqLayout = (RelativeLayout) rootView.findViewById(R.id.rlFAQ);
        privacyLayout = (RelativeLayout) rootView.findViewById(R.id.rlPrivacy);
        countryLayout = (RelativeLayout) rootView.findViewById(R.id.rlCountry);
        signOutLayout = (RelativeLayout) rootView.findViewById(R.id.rlSignOut);

        // Loads the user's profile image into the round view, with the white account vector shown
        // while it loads.
        Glide.with(getActivity())
                .load(user.getProfile_image())
                .placeholder(android.support.graphics.drawable.VectorDrawableCompat.create(getResources(), R.drawable.ic_account_circle_white, null))
                .into(profileImage);

        ordersLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), MyOrdersActivity.class);
                getActivity().startActivity(intent);
            }
        });

        wishlistLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), WishlistActivity.class);
                getActivity().startActivity(intent);
            }
        });

        signOutLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clear the stored user credentials
                PreferenceStore.getInstance().remove("USER_NAME");
                PreferenceStore.getInstance().remove("USER_ID");
                PreferenceStore.getInstance().remove("USER_TOKEN");
                PreferenceStore.getInstance().remove("SENT_FCM_TO_SERVER");

                // Redirect user back to sign in page
                Intent intent = new Intent(getActivity(), LauncherActivity.class);
                // CLEAR_TASK with NEW_TASK drops every activity in the current task, so Back from
                // the login screen cannot return to the account screens.
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
                getActivity().startActivity(intent);
                getActivity().finish();
                // The event is tracked after finish() with the same activity, which is still
                // reachable from the fragment at this point.
                AnalyticsHelper.trackEvent(getActivity(), "Sign Out");
            }
        });

        faqLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getActivity(), WebViewActivity.class);
                // FAQ and privacy both open WebViewActivity, each with its page as data and a
                // title extra for the header.
                intent.setData(Uri.parse("https://www.storefront.example/contact_mob/"));
                intent.putExtra("title", "FAQ");
                getActivity().startActivity(intent);
            }
        });

        privacyLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getActivity(), WebViewActivity.class);
                intent.setData(Uri.parse("https://www.storefront.example/privacy_mob/"));
                intent.putExtra("title", "Privacy Policy");
                getActivity().startActivity(intent);
            }
        });
        contactUsLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ((MyAccountActivity) getActivity()).headerText.setText("Contact Us");
                AnalyticsHelper.trackEvent(getActivity(), "Contact Us");
                // add keeps this fragment under the contact fragment, and the back-stack entry
                // lets Back remove the contact screen and return here.
                getActivity().getSupportFragmentManager().beginTransaction()
                        .add(R.id.container, new ContactUsFragment())
                        .addToBackStack("Contact Us").commit();
            }
        });
        rateUsLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener is attached to the instance returned by newInstance, and the dialog
                // is shown through the static show with the activity.
                final RateUsDialogFragment rateDialog = RateUsDialogFragment.newInstance();
                RateUsDialogFragment.show(getActivity());
                rateDialog.setListener(new RateUsDialogFragment.RateListener() {
                    @Override
                    public void onRated(int rating) {
                        // The store is initialized with the context before the rating is written
                        // under "APP_RATED".
                        PreferenceStore.getInstance().initialize(getContext());
                        PreferenceStore.getInstance().putInt("APP_RATED", rating);
                        // Ratings above 3 go to the store page: a 4 or 5 opens the market listing
                        // for this package, while 3 or lower only shows the thank-you toast. Each
                        // outcome is tracked as its own event.
                        if (rating > 3) {
                            AnalyticsHelper.trackEvent(getActivity(), "Good Rating");
                            getActivity().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.teldetra.android")));
                        } else {
                            AnalyticsHelper.trackEvent(getActivity(), "Bad Rating");
                            Toast.makeText(getContext(), "Thank you for your rating. We are trying to improve", Toast.LENGTH_LONG).show();
                        }
                    }

                    @Override
                    public void onCancel() {

                    }
                });
            }
        });

        // First and last name are joined by one space, so "Ann" and "Lee" become "Ann Lee"; a null
        // name part shows as empty.
        nameText.setText((user.getFirst_name() != null ? user.getFirst_name() : "") + " "
                + (user.getLast_name() != null ? user.getLast_name() : ""));
        // The email is shown as the user object holds it, with no null check.
        emailText.setText(user.getEmail());
        return rootView;
    }
}
