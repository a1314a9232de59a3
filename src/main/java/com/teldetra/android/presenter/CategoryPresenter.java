/*
 * Fetches one of three product categories or registers the device through static ApiService calls,
 * each given the weakly held activity and a newly built rx Subscriber. All three category loads
 * use the same subscriber shape and end in showCategories, so the view cannot tell which load
 * produced a result. Category failures are split into connectivity errors and everything else,
 * while device registration failures are only logged.
 */
package com.teldetra.android.presenter;

import android.app.Activity;

import com.teldetra.android.api.ApiService;
import com.teldetra.android.models.CategoryInfo;
import com.teldetra.android.models.UserDevice;
import com.teldetra.android.views.CategoryView;
import com.teldetra.android.utility.DateFormatter;
import com.teldetra.android.utility.Logger;
import com.teldetra.android.utility.PreferenceStore;

import java.lang.ref.WeakReference;
import java.net.ConnectException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;

public class CategoryPresenter {

    private CategoryView view;
    /**
     * Held weakly so a pending request does not keep the activity alive; get() may then yield
     * null, and each method here passes that value on unchecked.
     */
    private WeakReference<Activity> activityRef;

    public CategoryPresenter(Activity activity, CategoryView view) {
        this.view = view;
        this.activityRef = new WeakReference<>(activity);
    }

    public void loadSilkSarees() {
        ApiService.getSilkSareesCategory(activityRef.get(), categoryObserver());
    }

    public void loadDesignerSarees() {
        ApiService.getDesignerSareesCategory(activityRef.get(), categoryObserver());
    }

    public void registerDevice() {
        // The activity reference is read three separate times, the version code is turned into a
        // decimal string, and the token is looked up under the key USER_FCM_TOKEN.
        ApiService.registerDevice(activityRef.get(), DateFormatter.getDeviceId(activityRef.get()), String.valueOf(DateFormatter.getVersionCode(activityRef.get())), PreferenceStore.getInstance().getString("USER_FCM_TOKEN"), true, deviceObserver());
    }

    public void loadJewellery() {
        ApiService.getJewelleryCategory(activityRef.get(), categoryObserver());
    }

    private rx.Subscriber<CategoryInfo> categoryObserver() {
        return new rx.Subscriber<CategoryInfo>() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {
                Logger.log(e.getLocalizedMessage());
                Logger.log(e.getClass().getName());

                // Connectivity problems are reported separately from other failures
                if (e instanceof ConnectException || e instanceof SocketTimeoutException || e instanceof UnknownHostException) {
                    view.showNetworkError();
                } else {
                    view.showError();
                }
            }

            @Override
            public void onNext(CategoryInfo categoryInfo) {
                view.showCategories(categoryInfo);
            }
        };
    }

    private rx.Subscriber<UserDevice> deviceObserver() {
        return new rx.Subscriber<UserDevice>() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {
                // Only logged, so the view hears nothing when registration fails;
                // onDeviceRegistered runs only on success.
                Logger.log(e.getLocalizedMessage());
            }

            @Override
            public void onNext(UserDevice userDevice) {
                view.onDeviceRegistered(userDevice);
            }
        };
    }
}
