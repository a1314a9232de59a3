package com.teldetra.android.views;

import com.teldetra.android.models.MenuInfo;

/**
 * Menu screen contract: progress toggles plus the loaded menu.
 */
public interface MenuView {

    void showProgress();

    void showMenu(MenuInfo menuInfo);

    void hideProgress();

}
