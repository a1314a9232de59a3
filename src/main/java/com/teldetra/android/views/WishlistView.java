package com.teldetra.android.views;

import com.teldetra.android.models.OrderInfo;
import com.teldetra.android.models.Wishlist;

/**
 * Wishlist contract; removeWishlistItem receives a whole Wishlist rather than one item.
 */
public interface WishlistView {

    void onWishlistError();

    void showOrderInfo(OrderInfo orderInfo);

    void showWishlist(Wishlist wishlist);

    void onNetworkError();

    void removeWishlistItem(Wishlist wishlist);

    void onWishlistUpdateError();

    void onAddToCartError();
}
