package com.teldetra.android.views;

import com.teldetra.android.models.User;

/**
 * User screen contract; besides data it covers signed-out and retry states.
 */
public interface UserView {

    void showProgress();

    void showUser(User user);

    void hideProgress();

    void showSignedOut();

    void showRetry();

}
