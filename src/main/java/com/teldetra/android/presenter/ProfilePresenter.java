/*
 * Fetches the signed-in user through ApiService.getCurrentUser and passes the User to the view, or
 * reports a connectivity or general error. The activity is held weakly and the view strongly, and
 * each loadProfile call makes a new subscriber.
 */
package com.teldetra.android.presenter;

import android.app.Activity;

import com.teldetra.android.api.ApiService;
import com.teldetra.android.models.User;
import com.teldetra.android.views.ProfileView;
import com.teldetra.android.utility.Logger;

import java.lang.ref.WeakReference;
import java.net.ConnectException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;

public class ProfilePresenter {

    private ProfileView view;
    private WeakReference<Activity> activityRef;

    public ProfilePresenter(Activity activity, ProfileView view) {
        this.view = view;
        this.activityRef = new WeakReference<>(activity);
    }

    public void loadProfile() {
        // activityRef.get() is read at call time; once the activity has been collected it yields
        // null, and that null is passed on.
        ApiService.getCurrentUser(activityRef.get(), profileObserver());
    }

    private rx.Subscriber<User> profileObserver() {
        return new rx.Subscriber<User>() {
            // Empty, so showUser is the only success signal the view receives.
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {
                Logger.log(e.getLocalizedMessage());
                // Connectivity problems are reported separately from other failures
                if (e instanceof ConnectException || e instanceof SocketTimeoutException || e instanceof UnknownHostException) {
                    view.showNetworkError();
                } else {
                    view.showError();
                }
            }

            @Override
            public void onNext(User user) {
                view.showUser(user);
            }
        };
    }


}
