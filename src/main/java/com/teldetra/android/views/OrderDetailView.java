package com.teldetra.android.views;

import com.teldetra.android.models.OrderInfo;
import com.teldetra.android.models.Product;
import com.teldetra.android.models.ProductDetailInfo;
import com.teldetra.android.models.Wishlist;

import java.util.ArrayList;

/**
 * Product page contract mixing cart, product, wishlist and similar product results, each with its
 * own error, plus a network error.
 */
public interface OrderDetailView {

    void showAddedToCart(OrderInfo orderInfo);

    void showProductDetail(ProductDetailInfo productDetailInfo);

    void showWishlist(Wishlist wishlist);

    void showSimilarProducts(ArrayList<Product> products);

    void showNetworkError();

    void showAddToCartError();

    void showSimilarProductsError();

    void showWishlistError();

    void showProductDetailError();
}
