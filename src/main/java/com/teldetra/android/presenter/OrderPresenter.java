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

import rx.Subscriber;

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
    private Subscriber<OrderInfo> orderInfoObserver() {
        return new Subscriber<OrderInfo>() {
            @Override
            public void onCompleted() {
            }

            @Override
            public void onError(Throwable e) {
                Logger.logError(e.getLocalizedMessage());
                if (e instanceof ConnectException || e instanceof SocketTimeoutException || e instanceof UnknownHostException) {
                    view.onNetworkError();
                } else {
                    view.onOrdersError();
                }
            }

            @Override
            public void onNext(OrderInfo orderInfo) {
                view.showCart(orderInfo);
            }
        };
    }

    /**
     * Same routing as orderInfoObserver, but non-network failures go to onOrderDetailError.
     */
    private Subscriber<OrderInfo> orderDetailObserver() {
        return new Subscriber<OrderInfo>() {
            @Override
            public void onCompleted() {
            }

            @Override
            public void onError(Throwable e) {
                Logger.logError(e.getLocalizedMessage());
                if (e instanceof ConnectException || e instanceof SocketTimeoutException || e instanceof UnknownHostException) {
                    view.onNetworkError();
                } else {
                    view.onOrderDetailError();
                }
            }

            @Override
            public void onNext(OrderInfo orderInfo) {
                view.showCartUpdate(orderInfo);
            }
        };
    }

    private Subscriber<Wishlist> wishlistObserver() {
        return new Subscriber<Wishlist>() {
            @Override
            public void onCompleted() {
            }

            @Override
            public void onError(Throwable e) {
                Logger.logError(e.getLocalizedMessage());
                if (e instanceof ConnectException || e instanceof SocketTimeoutException || e instanceof UnknownHostException) {
                    view.onNetworkError();
                } else {
                    view.onWishlistError();
                }
            }

            @Override
            public void onNext(Wishlist wishlist) {
                view.showWishlist(wishlist);
            }
        };
    }

    /**
     * Delivers the checkPincode result as is to showPincodeResult. Non-network failures go to
     * onOrderJsonError.
     */
    private Subscriber<com.google.gson.JsonObject> jsonObserver() {
        return new Subscriber<com.google.gson.JsonObject>() {
            @Override
            public void onCompleted() {
            }

            @Override
            public void onError(Throwable e) {
                Logger.logError(e.getLocalizedMessage());
                if (e instanceof ConnectException || e instanceof SocketTimeoutException || e instanceof UnknownHostException) {
                    view.onNetworkError();
                } else {
                    view.onOrderJsonError();
                }
            }

            @Override
            public void onNext(com.google.gson.JsonObject json) {
                view.showPincodeResult(json);
            }
        };
    }

    /**
     * Used by saveAddress. Success reaches showCheckout with an OrderInfo, and non-network
     * failures reach onSaveAddressError.
     */
    private Subscriber<OrderInfo> orderStatusObserver() {
        return new Subscriber<OrderInfo>() {
            @Override
            public void onCompleted() {
            }

            @Override
            public void onError(Throwable e) {
                Logger.logError(e.getLocalizedMessage());
                if (e instanceof ConnectException || e instanceof SocketTimeoutException || e instanceof UnknownHostException) {
                    view.onNetworkError();
                } else {
                    view.onSaveAddressError();
                }
            }

            @Override
            public void onNext(OrderInfo orderInfo) {
                view.showCheckout(orderInfo);
            }
        };
    }

    private Subscriber<BankWalletInfo> bankWalletObserver() {
        return new Subscriber<BankWalletInfo>() {
            @Override
            public void onCompleted() {
            }

            @Override
            public void onError(Throwable e) {
                Logger.logError(e.getLocalizedMessage());
                if (e instanceof ConnectException || e instanceof SocketTimeoutException || e instanceof UnknownHostException) {
                    view.onNetworkError();
                } else {
                    view.onBankWalletsError();
                }
            }

            @Override
            public void onNext(BankWalletInfo bankWalletInfo) {
                view.showPaymentOptions(bankWalletInfo);
            }
        };
    }

    /**
     * Unlike the other observers here, connect, timeout and unknown-host failures are only logged.
     * The view gets no callback for them.
     */
    private Subscriber<Order> orderSingleObserver() {
        return new Subscriber<Order>() {
            @Override
            public void onCompleted() {
            }

            @Override
            public void onError(Throwable e) {
                Logger.logError(e.getLocalizedMessage());
                if (!(e instanceof ConnectException || e instanceof SocketTimeoutException || e instanceof UnknownHostException)) {
                    view.onOrderError();
                }
            }

            @Override
            public void onNext(Order order) {
                view.showOrder(order);
            }
        };
    }

    public void fetchOrders() {
        Subscriber<OrderInfo> observer = orderInfoObserver();
        ApiService.getCart(activityRef.get(), observer);
    }

    public void fetchOrderDetail(String orderID) {
        Subscriber<OrderInfo> observer = orderDetailObserver();
        ApiService.removeFromCart(activityRef.get(), orderID, observer);
    }

    public void fetchBankWallets() {
        Subscriber<BankWalletInfo> observer = bankWalletObserver();
        ApiService.getPaymentOptions(activityRef.get(), observer);
    }

    public void fetchWishlist(String pagination_id) {
        Subscriber<Wishlist> observer = wishlistObserver();
        ApiService.toggleWishlist(activityRef.get(), pagination_id, observer);
    }

    public void fetchOrderAsJson(String orderID) {
        Subscriber<com.google.gson.JsonObject> observer = jsonObserver();
        ApiService.checkPincode(activityRef.get(), orderID, observer);
    }

    public void saveAddress(String orderID, UserAddress order) {
        Subscriber<OrderInfo> observer = orderStatusObserver();
        ApiService.submitAddress(activityRef.get(), orderID, order, observer);
    }

    /**
     * Shares orderSingleObserver with fetchOrderTracking. Both end in showOrder, so the
     * callback alone does not tell the view which request answered.
     */
    public void fetchOrderHistory(String orderID) {
        Subscriber<Order> observer = orderSingleObserver();
        ApiService.markPrepaidPlaced(activityRef.get(), orderID, observer);
    }

    public void fetchOrderTracking(String orderID) {
        Subscriber<Order> observer = orderSingleObserver();
        ApiService.placeCodOrder(activityRef.get(), orderID, observer);
    }

}
