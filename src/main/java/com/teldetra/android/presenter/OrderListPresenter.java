/*
 * Loads either the full order list or a single order by number through ApiService, with a new
 * subscriber built for each call. Both subscribers send connectivity failures to showNetworkError;
 * the list request falls back to showError and the single-order request to showOrderError. The
 * activity is held weakly and read when each request starts.
 */
package com.teldetra.android.presenter;

import android.app.Activity;

import com.teldetra.android.api.ApiService;
import com.teldetra.android.models.Order;
import com.teldetra.android.views.OrderListView;
import com.teldetra.android.utility.Logger;

import java.lang.ref.WeakReference;
import java.net.ConnectException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.ArrayList;

public class OrderListPresenter {

    private WeakReference<Activity> activityRef;
    private OrderListView view;
    
    public OrderListPresenter(Activity activity, OrderListView view) {
        this.activityRef = new WeakReference<>(activity);
        this.view = view;
    }

    public void loadOrders() {
        ApiService.getOrders(activityRef.get(), orderListObserver());
    }

    public void loadOrder(String orderNumber) {
        // Independent of loadOrders, so both may run at once, and each reports through its own
        // view methods except the shared showNetworkError.
        ApiService.getOrder(activityRef.get(), orderNumber, orderObserver());
    }

    private rx.Subscriber<ArrayList<Order>> orderListObserver() {
        return new rx.Subscriber<ArrayList<Order>>() {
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
            public void onNext(ArrayList<Order> orders) {
                // The list goes to the view unchanged, and an empty list is shown the same way as
                // a full one rather than as an error.
                view.showOrders(orders);
            }
        };
    }

    private rx.Subscriber<Order> orderObserver() {
        return new rx.Subscriber<Order>() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {
                Logger.log(e.getLocalizedMessage());
                // Tests the same three connectivity types as the list subscriber, so a timeout on
                // either request looks identical to the view.
                if (e instanceof ConnectException || e instanceof SocketTimeoutException || e instanceof UnknownHostException) {
                    view.showNetworkError();
                } else {
                    view.showOrderError();
                }
            }

            @Override
            public void onNext(Order order) {
                view.showOrder(order);
            }
        };
    }

}
