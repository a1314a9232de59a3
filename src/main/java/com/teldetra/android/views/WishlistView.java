package com.teldetra.android.views;

import com.teldetra.android.models.OrderInfo;
import com.teldetra.android.models.Wishlist;

/**
 * Wishlist contract; showWishlistUpdate receives the whole Wishlist after a product is removed.
 */
public interface WishlistView {

    void onWishlistError();

    void showAddedToCart(OrderInfo orderInfo);

    void showWishlist(Wishlist wishlist);

    void onNetworkError();

    void showWishlistUpdate(Wishlist wishlist);

    void onWishlistUpdateError();

    void onAddToCartError();
}
