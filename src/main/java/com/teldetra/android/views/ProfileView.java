package com.teldetra.android.views;

import com.teldetra.android.models.User;

/**
 * Profile screen contract: the loaded user, a failure or a network error.
 */
public interface ProfileView {
    void showError();

    void showUser(User user);

    void showNetworkError();
}
