package com.teldetra.android.views;

import com.teldetra.android.models.CategoryInfo;
import com.teldetra.android.models.UserDevice;

/**
 * Category screen contract: progress toggles plus category and device results.
 */
public interface CategoryView {

    void showProgress();

    void showCategoryInfo(CategoryInfo categoryInfo);

    void showUserDevice(UserDevice userDevice);

    void hideProgress();

}
