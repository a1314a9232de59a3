/*
 * Requests the menu through ApiService for the Activity given at construction and hands the
 * outcome to MenuView: a MenuInfo goes to showMenu, a connect, timeout or unknown-host failure
 * goes to onNetworkError, and any other failure goes to onMenuError.
 */
package com.teldetra.android.presenter;

import android.app.Activity;

import com.teldetra.android.api.ApiService;
import com.teldetra.android.models.MenuInfo;
import com.teldetra.android.utility.Logger;
import com.teldetra.android.views.MenuView;

import java.lang.ref.WeakReference;
import java.net.ConnectException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;

import rx.Subscriber;

public class MenuPresenter {

    private WeakReference<Activity> activityRef;
    private MenuView view;

    public MenuPresenter(Activity context, MenuView view) {
        this.activityRef = new WeakReference<>(context);
        this.view = view;
    }

    /**
     * A new Subscriber is built on each loadMenu call, because an RxJava 1 Subscriber is meant for
     * a single subscription.
     */
    private Subscriber<MenuInfo> menuObserver() {
        return new Subscriber<MenuInfo>() {
            @Override
            public void onCompleted() {
            }

            @Override
            public void onError(Throwable e) {
                Logger.logError(e.getLocalizedMessage());
                if (e instanceof ConnectException || e instanceof SocketTimeoutException || e instanceof UnknownHostException) {
                    view.onNetworkError();
                } else {
                    view.onMenuError();
                }
            }

            @Override
            public void onNext(MenuInfo menuInfo) {
                view.showMenu(menuInfo);
            }
        };
    }

    public void loadMenu() {
        // get() yields null once the Activity has been garbage-collected, and that null is passed
        // on to ApiService unchanged.
        ApiService.getMenu(activityRef.get(), menuObserver());
    }

}
