/*
 * Signs users up or in by email, Google token or Facebook token, and requests password resets,
 * each through an ApiService call given the weakly held activity and a new subscriber. All four
 * sign-in paths share one subscriber shape, so the view receives showUser without knowing which
 * path produced it. Google token fetching runs separately in an AsyncTask that reports to a
 * TokenCallback rather than to the view.
 */
package com.teldetra.android.presenter;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;

import com.teldetra.android.api.ApiService;
import com.teldetra.android.callbacks.TokenCallback;
import com.teldetra.android.models.User;
import com.teldetra.android.views.UserView;
import com.teldetra.android.utility.Logger;

import java.lang.ref.WeakReference;
import java.net.ConnectException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;

public class UserPresenter {

    private UserView view;
    private WeakReference<Activity> activityRef;

    public UserPresenter(Activity activity, UserView view) {
        this.activityRef = new WeakReference<>(activity);
        this.view = view;
    }

    public void registerUser(String email, String password, String phone) {
        // Email, password and phone go to ApiService unchanged, and this class does no validation.
        ApiService.signUp(activityRef.get(), email, password, phone, userObserver());
    }

    public void loginUser(String email, String password) {
        ApiService.logIn(activityRef.get(), email, password, userObserver());
    }

    public void signInWithGoogle(String accessToken, String refreshToken) {
        ApiService.signInWithGoogle(activityRef.get(), accessToken, refreshToken, userObserver());
    }

    public void signInWithFacebook(String accessToken) {
        ApiService.signInWithFacebook(activityRef.get(), accessToken, userObserver());
    }

    public void requestPasswordReset(String email) {
        ApiService.requestPasswordReset(activityRef.get(), email, passwordResetObserver());
    }

    public void requestGoogleToken(String email, TokenCallback callback) {
        // Must be called on the main thread, as AsyncTask.execute requires. Each call starts a new
        // task because an AsyncTask runs only once, and the task gets the presenter's own weak
        // reference.
        new TokenTask(activityRef, email, callback).execute();
    }

    // Fetches a Google OAuth token for the given account off the main thread
    private class TokenTask extends AsyncTask<String, Integer, String> {

        /**
         * Shared with the presenter, so the activity can still be collected while the token
         * request is running.
         */
        WeakReference<Activity> activityRef;
        String accountName;
        TokenCallback callback;

        TokenTask(WeakReference<Activity> activityRef, String accountName, TokenCallback callback) {
            this.activityRef = activityRef;
            this.accountName = accountName;
            this.callback = callback;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Runs on the main thread before the background work starts, so onTokenRequestStarted always comes
            // before onSuccess or onFailure.
            callback.onTokenRequestStarted();
        }

        @Override
        protected String doInBackground(String... params) {
            // Runs on a background thread; the params are not used, since fetchToken reads
            // accountName instead.
            return fetchToken(params);
        }

        protected String fetchToken(String... params) {
            String token = null;
            try {
                Context context = activityRef.get();
                // A blocking call that GoogleAuthUtil does not allow on the main thread, which is
                // why it runs from doInBackground. A null context from a collected activity is
                // passed on as is.
                token = com.google.android.gms.auth.GoogleAuthUtil.getToken(context, accountName,
                        "oauth2:https://www.googleapis.com/auth/userinfo.profile");
            } catch (Exception e) {
                // Any exception is only printed, and token stays null, which later leads to
                // callback.onFailure.
                e.printStackTrace();
            }
            return token;
        }

        @Override
        protected void onPostExecute(String token) {
            // Runs on the main thread, so the callback's onSuccess or onFailure can touch the UI
            // directly.
            onTokenReceived(token);
        }

        protected void onTokenReceived(String token) {
            // Calls AsyncTask's own onPostExecute, which is reached only through this method
            // because onPostExecute is overridden above.
            super.onPostExecute(token);
            // Example: if getToken returns a string, onSuccess gets it; if it throws, token is
            // null and onFailure is called with no argument.
            if (token != null) {
                callback.onSuccess(token);
            } else {
                callback.onFailure();
            }
        }
    }




    private rx.Subscriber<User> userObserver() {
        return new rx.Subscriber<User>() {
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
            public void onNext(User userResponse) {
                view.showUser(userResponse);
            }
        };
    }

    private rx.Subscriber<com.google.gson.JsonObject> passwordResetObserver() {
        return new rx.Subscriber<com.google.gson.JsonObject>() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {
                Logger.log(e.getLocalizedMessage());
                if (e instanceof ConnectException || e instanceof SocketTimeoutException || e instanceof UnknownHostException) {
                    view.showNetworkError();
                } else {
                    // Non-network failures of the reset request get their own view method, separate
                    // from showError.
                    view.showPasswordResetError();
                }
            }

            @Override
            public void onNext(com.google.gson.JsonObject response) {
                // The JSON body is not read, so any successful response counts as a sent reset
                // request.
                view.showPasswordReset();
            }
        };
    }
}
