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

import rx.h;

/**
 * Presenter for the wishlist screen. The initial load, later page loads and adding a product each
 * report through their own view callbacks.
 */
public class WishlistPresenter {

    private WeakReference<Activity> activityRef;
    private WishlistView view;

    public WishlistPresenter(Activity context, WishlistView view) {
        this.activityRef = new WeakReference<>(context);
        this.view = view;
    }

    /**
     * Used only by loadWishlist. Non-network failures go to onWishlistError.
     */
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
     * Used for page loads. It keeps these results apart from the initial load by using
     * onWishlistUpdated and onWishlistUpdateError.
     */
    private h<Wishlist> wishlistUpdateObserver() {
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
                    view.onWishlistUpdateError();
                }
            }

            @Override
            public void a(Wishlist wishlist) {
                view.onWishlistUpdated(wishlist);
            }
        };
    }

    /**
     * Used by addToWishlist. Success delivers an OrderInfo to onAddedToWishlist, and non-network
     * failures go to onAddToWishlistError.
     */
    private h<OrderInfo> orderObserver() {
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
                    view.onAddToWishlistError();
                }
            }

            @Override
            public void a(OrderInfo orderInfo) {
                view.onAddedToWishlist(orderInfo);
            }
        };
    }

    public void loadWishlist() {
        h<Wishlist> observer = wishlistObserver();
        ApiService.fetchWishlist(activityRef.get(), observer);
    }

    /**
     * Calls fetchWishlistPage rather than fetchWishlist, so results arrive through the update
     * callbacks.
     */
    public void loadWishlistFor(String paginationId) {
        h<Wishlist> observer = wishlistUpdateObserver();
        ApiService.fetchWishlistPage(activityRef.get(), paginationId, observer);
    }

    public void addToWishlist(String productId) {
        h<OrderInfo> observer = orderObserver();
        // The 1 is fixed here; callers cannot vary it.
        ApiService.addToWishlist(activityRef.get(), productId, 1, observer);
    }

}
