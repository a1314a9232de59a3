package com.teldetra.android.views;

import com.teldetra.android.models.CategoryInfo;
import com.teldetra.android.models.UserDevice;

/**
 * Category screen contract: category and device results, a failure or a network error.
 */
public interface CategoryView {

    void showError();

    void showCategories(CategoryInfo categoryInfo);

    void onDeviceRegistered(UserDevice userDevice);

    void showNetworkError();

}
