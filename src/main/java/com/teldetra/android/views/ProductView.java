package com.teldetra.android.views;

import com.teldetra.android.models.Product;
import com.teldetra.android.models.ProductListInfo;
import com.teldetra.android.models.Wishlist;

import java.util.ArrayList;

/**
 * Product list contract; showProducts takes the first page's full ProductListInfo while
 * showMoreProducts takes a bare list of further products.
 */
public interface ProductView {

    void onWishlistError();

    void showMoreProducts(ArrayList<Product> products);

    void showProducts(ProductListInfo info);

    void updateWishlist(Wishlist wishlist);

    void onProductListError();

    void onNetworkError();

    void onProductListInfoError();
}
