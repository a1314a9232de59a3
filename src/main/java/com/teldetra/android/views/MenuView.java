package com.teldetra.android.views;

import com.teldetra.android.models.MenuInfo;

/**
 * Menu screen contract: the loaded menu, a failure or a network error.
 */
public interface MenuView {

    void onNetworkError();

    void showMenu(MenuInfo menuInfo);

    void onMenuError();

}
