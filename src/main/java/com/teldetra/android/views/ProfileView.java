package com.teldetra.android.views;

import com.teldetra.android.models.User;

/**
 * Profile screen contract: progress toggles plus the loaded user.
 */
public interface ProfileView {
    void showProgress();

    void showUser(User user);

    void hideProgress();
}
