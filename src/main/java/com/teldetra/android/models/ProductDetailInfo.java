/*
 * Bundles a product with flags for whether it is already in the cart or wishlist, plus a list of
 * feature option values.
 */
package com.teldetra.android.models;

import java.io.Serializable;
import java.util.ArrayList;

public class ProductDetailInfo implements Serializable {
    private Product product;
    private boolean is_in_cart;
    private boolean is_in_wishlist;
    /**
     * Has no default value, so features is null until setFeatures is called.
     */
    private ArrayList<OptionValue> features;

    public ArrayList<OptionValue> getFeatures() {
        return features;
    }

    public void setFeatures(ArrayList<OptionValue> features) {
        this.features = features;
    }

    public Product getProduct() {
        return product;
    }

    public void setProduct(Product product) {
        this.product = product;
    }

    /**
     * The getter is named after the field rather than isIs_in_cart. Like the wishlist flag, it
     * returns false when never set.
     */
    public boolean is_in_cart() {
        return is_in_cart;
    }

    public void setIs_in_cart(boolean is_in_cart) {
        this.is_in_cart = is_in_cart;
    }

    public boolean is_in_wishlist() {
        return is_in_wishlist;
    }

    public void setIs_in_wishlist(boolean is_in_wishlist) {
        this.is_in_wishlist = is_in_wishlist;
    }

}
