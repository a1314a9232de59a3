package com.teldetra.android.views;

import com.teldetra.android.models.User;

/**
 * User screen contract; besides data it covers the password reset result and its failure.
 */
public interface UserView {

    void showError();

    void showUser(User user);

    void showNetworkError();

    void showPasswordReset();

    void showPasswordResetError();

}
