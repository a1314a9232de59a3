/*
 * Requests the offer list via ApiService with a subscriber built on each call, and routes the
 * result to the view: offers go to showOffers, connectivity failures to showNetworkError and any
 * other Throwable to showError. Nothing is cached, so each call of loadOffers starts a new
 * request.
 */
package com.teldetra.android.presenter;

import android.app.Activity;

import com.teldetra.android.api.ApiService;
import com.teldetra.android.models.Offer;
import com.teldetra.android.views.OfferView;
import com.teldetra.android.utility.Logger;

import java.lang.ref.WeakReference;
import java.net.ConnectException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.ArrayList;

public class OfferPresenter {

    private WeakReference<Activity> activityRef;
    private OfferView view;

    public OfferPresenter(Activity activity, OfferView view) {
        this.activityRef = new WeakReference<>(activity);
        this.view = view;
    }

    public void loadOffers() {
        ApiService.getOffers(activityRef.get(), offersObserver());
    }

    private rx.Subscriber<ArrayList<Offer>> offersObserver() {
        return new rx.Subscriber<ArrayList<Offer>>() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {
                // getLocalizedMessage may return null, so the log line can be empty; the class
                // test below does not depend on the message.
                Logger.log(e.getLocalizedMessage());
                // Connectivity problems are reported separately from other failures
                if (e instanceof ConnectException || e instanceof SocketTimeoutException || e instanceof UnknownHostException) {
                    view.showNetworkError();
                } else {
                    view.showError();
                }
            }

            @Override
            public void onNext(ArrayList<Offer> offers) {
                // The list is passed straight through, and an empty list reaches the view like any
                // other.
                view.showOffers(offers);
            }
        };
    }
}
