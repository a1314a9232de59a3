package com.teldetra.android.views;

import com.teldetra.android.models.Product;
import com.teldetra.android.models.ProductListInfo;
import com.teldetra.android.models.Wishlist;

import java.util.ArrayList;

/**
 * Product list contract; showProducts takes a bare list while showProductList takes the full
 * ProductListInfo.
 */
public interface ProductView {

    void showProgress();

    void showProducts(ArrayList<Product> products);

    void showProductList(ProductListInfo info);

    void showWishlist(Wishlist wishlist);

    void hideProgress();

    void showEmpty();

    void showError();
}
