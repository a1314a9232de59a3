package com.teldetra.android.views;

import com.google.gson.m;
import com.teldetra.android.models.BankWalletInfo;
import com.teldetra.android.models.Order;
import com.teldetra.android.models.OrderInfo;
import com.teldetra.android.models.Wishlist;

/**
 * Cart-to-order contract covering cart, payment options, checkout and order results, plus error,
 * retry, cancelled and refreshed states.
 */
public interface OrderView {


    void showProgress();

    void showPaymentOptions(BankWalletInfo bankWalletInfo);

    void showOrder(Order order);

    void showCart(OrderInfo orderInfo);

    void showWishlist(Wishlist wishlist);

    void showPincodeResult(m asJsonObject);

    void hideProgress();

    void showCartUpdate(OrderInfo orderInfo);

    void showEmptyCart();

    void showCheckout(OrderInfo orderInfo);

    void showError();

    void showSuccess();

    void showRetry();

    void showCancelled();

    void showRefreshed();
}
