package com.teldetra.android.presenter;

import android.app.Activity;

import com.teldetra.android.api.ApiService;
import com.teldetra.android.models.BankWalletInfo;
import com.teldetra.android.models.Order;
import com.teldetra.android.models.OrderInfo;
import com.teldetra.android.models.UserAddress;
import com.teldetra.android.models.Wishlist;
import com.teldetra.android.utility.Logger;
import com.teldetra.android.views.OrderView;

import java.lang.ref.WeakReference;
import java.net.ConnectException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;

import rx.h;

/**
 * Presenter for orders, order details, bank wallets and wishlist pages. Each request gets its own
 * observer instance, and that observer calls back into OrderView.
 */
public class OrderPresenter {

    /**
     * get() returns null once the Activity is collected. That null is passed to ApiService
     * unchecked.
     */
    private WeakReference<Activity> activityRef;
    private OrderView view;

    public OrderPresenter(Activity context, OrderView view) {
        this.activityRef = new WeakReference<>(context);
        this.view = view;
    }

    /**
     * Connect, timeout and unknown-host failures go to onNetworkError. Any other Throwable goes to
     * onOrdersError after being logged.
     */
    private h<OrderInfo> orderInfoObserver() {
        return new h<OrderInfo>() {
            @Override
            public void g_() {
            }

            @Override
            public void a(Throwable e) {
                Logger.logError(e.getLocalizedMessage());
                if (e instanceof ConnectException || e instanceof SocketTimeoutException || e instanceof UnknownHostException) {
                    view.onNetworkError();
                } else {
                    view.onOrdersError();
                }
            }

            @Override
            public void a(OrderInfo orderInfo) {
                view.onOrdersLoaded(orderInfo);
            }
        };
    }

    /**
     * Same routing as orderInfoObserver, but non-network failures go to onOrderDetailError.
     */
    private h<OrderInfo> orderDetailObserver() {
        return new h<OrderInfo>() {
            @Override
            public void g_() {
            }

            @Override
            public void a(Throwable e) {
                Logger.logError(e.getLocalizedMessage());
                if (e instanceof ConnectException || e instanceof SocketTimeoutException || e instanceof UnknownHostException) {
                    view.onNetworkError();
                } else {
                    view.onOrderDetailError();
                }
            }

            @Override
            public void a(OrderInfo orderInfo) {
                view.onOrderDetailLoaded(orderInfo);
            }
        };
    }

    private h<Wishlist> wishlistObserver() {
        return new h<Wishlist>() {
            @Override
            public void g_() {
            }

            @Override
            public void a(Throwable e) {
                Logger.logError(e.getLocalizedMessage());
                if (e instanceof ConnectException || e instanceof SocketTimeoutException || e instanceof UnknownHostException) {
                    view.onNetworkError();
                } else {
                    view.onWishlistError();
                }
            }

            @Override
            public void a(Wishlist wishlist) {
                view.onWishlistLoaded(wishlist);
            }
        };
    }

    /**
     * Delivers the fetchOrderJson result as is to onOrderJsonLoaded. Non-network failures go to
     * onOrderJsonError.
     */
    private h<com.google.gson.m> jsonObserver() {
        return new h<com.google.gson.m>() {
            @Override
            public void g_() {
            }

            @Override
            public void a(Throwable e) {
                Logger.logError(e.getLocalizedMessage());
                if (e instanceof ConnectException || e instanceof SocketTimeoutException || e instanceof UnknownHostException) {
                    view.onNetworkError();
                } else {
                    view.onOrderJsonError();
                }
            }

            @Override
            public void a(com.google.gson.m json) {
                view.onOrderJsonLoaded(json);
            }
        };
    }

    /**
     * Used by saveAddress. Success reaches onAddressSaved with an OrderInfo, and non-network
     * failures reach onSaveAddressError.
     */
    private h<OrderInfo> orderStatusObserver() {
        return new h<OrderInfo>() {
            @Override
            public void g_() {
            }

            @Override
            public void a(Throwable e) {
                Logger.logError(e.getLocalizedMessage());
                if (e instanceof ConnectException || e instanceof SocketTimeoutException || e instanceof UnknownHostException) {
                    view.onNetworkError();
                } else {
                    view.onSaveAddressError();
                }
            }

            @Override
            public void a(OrderInfo orderInfo) {
                view.onAddressSaved(orderInfo);
            }
        };
    }

    private h<BankWalletInfo> bankWalletObserver() {
        return new h<BankWalletInfo>() {
            @Override
            public void g_() {
            }

            @Override
            public void a(Throwable e) {
                Logger.logError(e.getLocalizedMessage());
                if (e instanceof ConnectException || e instanceof SocketTimeoutException || e instanceof UnknownHostException) {
                    view.onNetworkError();
                } else {
                    view.onBankWalletsError();
                }
            }

            @Override
            public void a(BankWalletInfo bankWalletInfo) {
                view.onBankWalletsLoaded(bankWalletInfo);
            }
        };
    }

    /**
     * Unlike the other observers here, connect, timeout and unknown-host failures are only logged.
     * The view gets no callback for them.
     */
    private h<Order> orderSingleObserver() {
        return new h<Order>() {
            @Override
            public void g_() {
            }

            @Override
            public void a(Throwable e) {
                Logger.logError(e.getLocalizedMessage());
                if (!(e instanceof ConnectException || e instanceof SocketTimeoutException || e instanceof UnknownHostException)) {
                    view.onOrderError();
                }
            }

            @Override
            public void a(Order order) {
                view.onOrderLoaded(order);
            }
        };
    }

    public void fetchOrders() {
        h<OrderInfo> observer = orderInfoObserver();
        ApiService.fetchOrders(activityRef.get(), observer);
    }

    public void fetchOrderDetail(String orderID) {
        h<OrderInfo> observer = orderDetailObserver();
        ApiService.fetchOrderDetail(activityRef.get(), orderID, observer);
    }

    public void fetchBankWallets() {
        h<BankWalletInfo> observer = bankWalletObserver();
        ApiService.fetchBankWallets(activityRef.get(), observer);
    }

    public void fetchWishlist(String pagination_id) {
        h<Wishlist> observer = wishlistObserver();
        ApiService.fetchWishlistPage(activityRef.get(), pagination_id, observer);
    }

    public void fetchOrderAsJson(String orderID) {
        h<com.google.gson.m> observer = jsonObserver();
        ApiService.fetchOrderJson(activityRef.get(), orderID, observer);
    }

    public void saveAddress(String orderID, UserAddress order) {
        h<OrderInfo> observer = orderStatusObserver();
        ApiService.saveAddress(activityRef.get(), orderID, order, observer);
    }

    /**
     * Shares orderSingleObserver with fetchOrderTracking. Both end in onOrderLoaded, so the
     * callback alone does not tell the view which request answered.
     */
    public void fetchOrderHistory(String orderID) {
        h<Order> observer = orderSingleObserver();
        ApiService.fetchOrderHistory(activityRef.get(), orderID, observer);
    }

    public void fetchOrderTracking(String orderID) {
        h<Order> observer = orderSingleObserver();
        ApiService.fetchOrderTracking(activityRef.get(), orderID, observer);
    }

}
