/*
 * Loads the wishlist, toggles a product on it and adds a variant to the cart, each through one
 * ApiService call with a freshly built Subscriber. Each observer logs the error message and sends
 * connect, timeout and unknown-host failures to the shared onNetworkError. Other failures and all
 * successes go to callbacks specific to that action. Nothing is stored between calls, so the
 * results of overlapping requests reach the view in the order they arrive.
 */
package com.teldetra.android.presenter;

import android.app.Activity;

import com.teldetra.android.api.ApiService;
import com.teldetra.android.models.OrderInfo;
import com.teldetra.android.models.Wishlist;
import com.teldetra.android.utility.Logger;
import com.teldetra.android.views.WishlistView;

import java.lang.ref.WeakReference;
import java.net.ConnectException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;

import rx.Subscriber;

/**
 * Presenter for the wishlist screen. The load, removing a product and moving one to the bag each
 * report through their own view callbacks.
 */
public class WishlistPresenter {

    /**
     * Weak so that in-flight requests do not keep the Activity alive; get() returns null after
     * collection, and that null is passed to ApiService as is.
     */
    private WeakReference<Activity> activityRef;
    private WishlistView view;

    public WishlistPresenter(Activity context, WishlistView view) {
        this.activityRef = new WeakReference<>(context);
        this.view = view;
    }

    /**
     * Backs loadWishlist: the full list goes to showWishlist, and non-network failures go to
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
                    // All three observers share onNetworkError, so from it the view cannot tell
                    // which action failed.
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
     * Used for removing a product. It keeps these results apart from the load by using
     * showWishlistUpdate and onWishlistUpdateError.
     */
    private Subscriber<Wishlist> wishlistUpdateObserver() {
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
                    view.onWishlistUpdateError();
                }
            }

            @Override
            public void onNext(Wishlist wishlist) {
                view.showWishlistUpdate(wishlist);
            }
        };
    }

    /**
     * Used by addToCart. Success delivers an OrderInfo to showAddedToCart, and non-network
     * failures go to onAddToCartError.
     */
    private Subscriber<OrderInfo> cartObserver() {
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
                    view.onAddToCartError();
                }
            }

            @Override
            public void onNext(OrderInfo orderInfo) {
                // Only the view is notified; the product is not removed from the wishlist here.
                view.showAddedToCart(orderInfo);
            }
        };
    }

    /**
     * A new observer is built on each call, so calling this again while a load is pending yields
     * two showWishlist calls.
     */
    public void loadWishlist() {
        ApiService.getWishlist(activityRef.get(), wishlistObserver());
    }

    /**
     * Calls toggleWishlist rather than getWishlist, so results arrive through the update
     * callbacks.
     */
    public void toggleWishlist(String productId) {
        ApiService.toggleWishlist(activityRef.get(), productId, wishlistUpdateObserver());
    }

    public void addToCart(String variantId) {
        // The literal 1 is passed after the variant id on every call, so a different amount would
        // need a new parameter here.
        ApiService.addToCart(activityRef.get(), variantId, 1, cartObserver());
    }

}
