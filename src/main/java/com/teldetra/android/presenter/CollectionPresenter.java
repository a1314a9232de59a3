/*
 * Loads the collection list through ApiService and hands the outcome to the view: the list on
 * success, or a network-error or general-error call on failure. The activity is held weakly and
 * read only when the request starts, while the view is held strongly.
 */
package com.teldetra.android.presenter;

import android.app.Activity;

import com.teldetra.android.api.ApiService;
import com.teldetra.android.models.Collection;
import com.teldetra.android.views.CollectionView;
import com.teldetra.android.utility.Logger;

import java.lang.ref.WeakReference;
import java.net.ConnectException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.ArrayList;

public class CollectionPresenter {

    private CollectionView view;
    private WeakReference<Activity> activityRef;

    public CollectionPresenter(Activity activity, CollectionView view) {
        this.activityRef = new WeakReference<>(activity);
        this.view = view;
    }

    public void loadCollections() {
        // A new subscriber is built for each call, since an rx Subscriber stays unsubscribed once
        // it has finished; calling this twice runs two independent requests.
        ApiService.getCollections(activityRef.get(), collectionsObserver());
    }

    private rx.Subscriber<ArrayList<Collection>> collectionsObserver() {
        return new rx.Subscriber<ArrayList<Collection>>() {
            // Left empty, so the view learns how a request ended only through onNext or onError.
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {
                Logger.log(e.getLocalizedMessage());
                // Connectivity problems are reported separately from other failures
                if (e instanceof ConnectException || e instanceof SocketTimeoutException || e instanceof UnknownHostException) {
                    view.showNetworkError();
                } else {
                    view.showError();
                }
            }

            @Override
            public void onNext(ArrayList<Collection> collections) {
                view.showCollections(collections);
            }
        };
    }


}
