/*
 * Drives the checkout flow. Each public method calls one ApiService endpoint with the weakly held
 * Activity and a freshly built Subscriber, and that Subscriber turns the reply into one OrderView
 * callback. Every observer logs the error message first, then separates connect, timeout and
 * unknown-host failures from all others, so the view can show either a generic network message or
 * an error for that action. No state is kept between calls beyond the two fields set in the
 * constructor. The presenter imposes no call order, so any sequencing of cart, address, payment
 * and placement is left to the caller.
 */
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
 * Presenter for the cart, its address, payment options and placing the order. Each request gets
 * its own observer instance, and that observer calls back into OrderView.
 */
public class OrderPresenter {

    /**
     * Weak so that a pending request does not keep a finished Activity alive; get() returns null
     * after collection, and each request passes that value on unchanged.
     */
    private WeakReference<Activity> activityRef;
    /**
     * Held strongly; every observer calls back into this one view, and nothing here checks whether
     * it is still on screen.
     */
    private OrderView view;

    public OrderPresenter(Activity context, OrderView view) {
        this.activityRef = new WeakReference<>(context);
        this.view = view;
    }

    /**
     * Connect, timeout and unknown-host failures go to onNetworkError. Any other Throwable goes to
     * onCartError after being logged.
     */
    private Subscriber<OrderInfo> cartObserver() {
        return new Subscriber<OrderInfo>() {
            // Empty, so a stream that completes without emitting never calls showCart, and the
            // view gets no callback at all.
            @Override
            public void onCompleted() {
            }

            @Override
            public void onError(Throwable e) {
                Logger.logError(e.getLocalizedMessage());
                if (e instanceof ConnectException || e instanceof SocketTimeoutException || e instanceof UnknownHostException) {
                    view.onNetworkError();
                } else {
                    view.onCartError();
                }
            }

            @Override
            public void onNext(OrderInfo orderInfo) {
                view.showCart(orderInfo);
            }
        };
    }

    /**
     * Same routing as cartObserver, but non-network failures go to onRemoveItemError.
     */
    private Subscriber<OrderInfo> cartUpdateObserver() {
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
                    view.onRemoveItemError();
                }
            }

            @Override
            public void onNext(OrderInfo orderInfo) {
                view.showCartUpdate(orderInfo);
            }
        };
    }

    /**
     * Reports the toggled wishlist through showWishlist; non-network failures go to
     * onWishlistError.
     */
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
     * onPincodeError.
     */
    private Subscriber<com.google.gson.JsonObject> pincodeObserver() {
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
                    view.onPincodeError();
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
    private Subscriber<OrderInfo> addressObserver() {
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

    /**
     * Feeds fetchBankWallets: a BankWalletInfo reaches showPaymentOptions, and other failures
     * reach onBankWalletsError.
     */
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
     * Unlike the other observers in this class, this one never calls onNetworkError: a connect,
     * timeout or unknown-host failure is only logged, and the view gets no callback for it.
     */
    private Subscriber<Order> placedOrderObserver() {
        return new Subscriber<Order>() {
            @Override
            public void onCompleted() {
            }

            @Override
            public void onError(Throwable e) {
                Logger.logError(e.getLocalizedMessage());
                // The test is negated, so only errors outside the three network types reach
                // onPlaceOrderError.
                if (!(e instanceof ConnectException || e instanceof SocketTimeoutException || e instanceof UnknownHostException)) {
                    view.onPlaceOrderError();
                }
            }

            @Override
            public void onNext(Order order) {
                view.showOrder(order);
            }
        };
    }

    /**
     * Each call builds a new observer, so two overlapping loads report independently, in whatever
     * order their replies arrive.
     */
    public void loadCart() {
        ApiService.getCart(activityRef.get(), cartObserver());
    }

    /**
     * Success goes to showCartUpdate rather than showCart, so the view can tell a removal reply
     * from a full load.
     */
    public void removeCartItem(String cartItemId) {
        ApiService.removeFromCart(activityRef.get(), cartItemId, cartUpdateObserver());
    }

    public void fetchBankWallets() {
        ApiService.getPaymentOptions(activityRef.get(), bankWalletObserver());
    }

    /**
     * The product id is passed through unchanged, and the reply is shown through showWishlist even
     * though it answers a toggle, not a full load.
     */
    public void toggleWishlist(String productId) {
        ApiService.toggleWishlist(activityRef.get(), productId, wishlistObserver());
    }

    /**
     * The pincode string goes to ApiService as given, with no format check here; the raw
     * JsonObject reply is left for the view to interpret.
     */
    public void checkPincode(String pincode) {
        ApiService.checkPincode(activityRef.get(), pincode, pincodeObserver());
    }

    /**
     * orderNumber ties the address to an existing order; on success the view moves to checkout
     * through showCheckout with the returned OrderInfo.
     */
    public void saveAddress(String orderNumber, UserAddress address) {
        ApiService.submitAddress(activityRef.get(), orderNumber, address, addressObserver());
    }

    /**
     * Shares placedOrderObserver with placeCodOrder. Both end in showOrder, so the
     * callback alone does not tell the view which request answered.
     */
    public void markPrepaidPlaced(String orderNumber) {
        ApiService.markPrepaidPlaced(activityRef.get(), orderNumber, placedOrderObserver());
    }

    /**
     * Uses its own placedOrderObserver instance, so, as with markPrepaidPlaced, network failures
     * reach only the log.
     */
    public void placeCodOrder(String orderNumber) {
        ApiService.placeCodOrder(activityRef.get(), orderNumber, placedOrderObserver());
    }

}
