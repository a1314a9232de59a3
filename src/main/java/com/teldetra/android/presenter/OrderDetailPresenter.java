/*
 * Each public method forwards its arguments, together with the weakly held activity and a newly
 * built subscriber, to one ApiService call, and that subscriber alone decides which view method
 * runs. The calls do not wait on each other, so their results can reach the view in any order.
 * onCompleted is empty throughout, so the view only ever hears onNext or onError outcomes.
 */
package com.teldetra.android.presenter;

import android.app.Activity;

import com.teldetra.android.api.ApiService;
import com.teldetra.android.models.OrderInfo;
import com.teldetra.android.models.Product;
import com.teldetra.android.models.ProductDetailInfo;
import com.teldetra.android.models.Wishlist;
import com.teldetra.android.views.OrderDetailView;
import com.teldetra.android.utility.Logger;

import java.lang.ref.WeakReference;
import java.net.ConnectException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.ArrayList;

/**
 * Backs the product page with four independent requests: add to cart, similar products, wishlist
 * toggle and product detail. Each has its own error method, and only add to cart and product
 * detail report connectivity problems to the view.
 */
public class OrderDetailPresenter {


    private WeakReference<Activity> activityRef;
    /**
     * Held strongly, unlike the activity, and called whenever a response arrives, even after the
     * activity has gone.
     */
    private OrderDetailView view;

    public OrderDetailPresenter(Activity activity, OrderDetailView view) {
        this.activityRef = new WeakReference<>(activity);
        this.view = view;
    }

    public void addToCart(String variantId, Integer quantity) {
        // quantity is an Integer passed on as given, so null is not rejected here.
        ApiService.addToCart(activityRef.get(), variantId, quantity, cartObserver());
    }

    public void loadSimilarProducts(String productSlug) {
        // Keyed by slug, as loadProductDetail is, while toggleWishlist takes a product id and
        // addToCart takes a variant id.
        ApiService.getSimilarProducts(activityRef.get(), productSlug, similarProductsObserver());
    }

    public void toggleWishlist(String productId) {
        // The view receives whatever Wishlist the request returns; nothing here tracks whether the
        // product was added or removed.
        ApiService.toggleWishlist(activityRef.get(), productId, wishlistObserver());
    }

    public void loadProductDetail(String productSlug) {
        ApiService.getProductDetail(activityRef.get(), productSlug, productDetailObserver());
    }

    private rx.Subscriber<OrderInfo> cartObserver() {
        return new rx.Subscriber<OrderInfo>() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {
                Logger.log(e.getLocalizedMessage());
                // Connectivity failures share showNetworkError with the product detail request, so
                // the view cannot tell which of the two failed; other failures get the
                // cart-specific method.
                if (e instanceof ConnectException || e instanceof SocketTimeoutException || e instanceof UnknownHostException) {
                    view.showNetworkError();
                } else {
                    view.showAddToCartError();
                }
            }

            @Override
            public void onNext(OrderInfo orderInfo) {
                // The OrderInfo from the request is handed on as is, and the presenter keeps no
                // cart state between calls.
                view.showAddedToCart(orderInfo);
            }
        };
    }

    private rx.Subscriber<ArrayList<Product>> similarProductsObserver() {
        return new rx.Subscriber<ArrayList<Product>>() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {
                Logger.log(e.getLocalizedMessage());
                // Connectivity problems are ignored for this request
                if (e instanceof ConnectException || e instanceof SocketTimeoutException || e instanceof UnknownHostException) {
                    // Returning here means no view method runs at all, so whatever the
                    // similar-products area showed before stays on screen.
                    return;
                }
                view.showSimilarProductsError();
            }

            @Override
            public void onNext(ArrayList<Product> products) {
                view.showSimilarProducts(products);
            }
        };
    }

    private rx.Subscriber<Wishlist> wishlistObserver() {
        return new rx.Subscriber<Wishlist>() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {
                Logger.log(e.getLocalizedMessage());
                // Connectivity problems are ignored for this request
                if (e instanceof ConnectException || e instanceof SocketTimeoutException || e instanceof UnknownHostException) {
                    // Same early return as for similar products: a connectivity failure leaves the
                    // wishlist display as it was, with only the log entry.
                    return;
                }
                view.showWishlistError();
            }

            @Override
            public void onNext(Wishlist wishlist) {
                view.showWishlist(wishlist);
            }
        };
    }

    private rx.Subscriber<ProductDetailInfo> productDetailObserver() {
        return new rx.Subscriber<ProductDetailInfo>() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {
                Logger.log(e.getLocalizedMessage());
                // Example: a SocketTimeoutException here calls showNetworkError, while any other
                // Throwable calls showProductDetailError.
                if (e instanceof ConnectException || e instanceof SocketTimeoutException || e instanceof UnknownHostException) {
                    view.showNetworkError();
                } else {
                    view.showProductDetailError();
                }
            }

            @Override
            public void onNext(ProductDetailInfo productDetailInfo) {
                view.showProductDetail(productDetailInfo);
            }
        };
    }

}
