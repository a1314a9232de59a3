package com.teldetra.android.views;

import com.teldetra.android.models.OrderInfo;
import com.teldetra.android.models.Product;
import com.teldetra.android.models.ProductDetailInfo;
import com.teldetra.android.models.Wishlist;

import java.util.ArrayList;

/**
 * Order detail contract mixing order, product, wishlist and related product results, each with its
 * own error, plus a network error.
 */
public interface OrderDetailView {

    void showOrderInfo(OrderInfo orderInfo);

    void showProductDetail(ProductDetailInfo productDetailInfo);

    void showWishlist(Wishlist wishlist);

    void showProducts(ArrayList<Product> products);

    void showNetworkError();

    void showOrderInfoError();

    void showProductsError();

    void showWishlistError();

    void showProductDetailError();
}
