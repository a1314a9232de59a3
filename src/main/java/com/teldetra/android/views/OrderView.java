package com.teldetra.android.views;

import com.google.gson.JsonObject;
import com.teldetra.android.models.BankWalletInfo;
import com.teldetra.android.models.Order;
import com.teldetra.android.models.OrderInfo;
import com.teldetra.android.models.Wishlist;

/**
 * Cart-to-order contract covering cart, payment options, checkout and order results, each with its
 * own error, plus a network error.
 */
public interface OrderView {


    void onNetworkError();

    void showPaymentOptions(BankWalletInfo bankWalletInfo);

    void showOrder(Order order);

    void showCart(OrderInfo orderInfo);

    void showWishlist(Wishlist wishlist);

    void showPincodeResult(JsonObject response);

    void onCartError();

    void showCartUpdate(OrderInfo orderInfo);

    void onRemoveItemError();

    void showCheckout(OrderInfo orderInfo);

    void onWishlistError();

    void onPincodeError();

    void onSaveAddressError();

    void onBankWalletsError();

    void onPlaceOrderError();
}
