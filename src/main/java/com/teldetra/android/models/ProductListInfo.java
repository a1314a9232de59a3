/*
 * Serializable product-list response: products, the user's wishlist, available filters, selected
 * filters and the parent category. Only selected_filters has a setter, so it is the one part that
 * can be replaced after parsing.
 */
package com.teldetra.android.models;

import java.io.Serializable;
import java.util.ArrayList;

public class ProductListInfo implements Serializable {
    private ArrayList<Product> products;
    private Wishlist wishlist;
    private ArrayList<Filter> filters;
    private ArrayList<Filter> selected_filters;
    private ParentCategory parent_category;

    public ArrayList<Product> getProducts() {
        return products;
    }

    public Wishlist getWishlist() {
        return wishlist;
    }

    public ArrayList<Filter> getFilters() {
        return filters;
    }

    public ArrayList<Filter> getSelected_filters() {
        return selected_filters;
    }

    public void setSelected_filters(ArrayList<Filter> selected_filters) {
        this.selected_filters = selected_filters;
    }

    public ParentCategory getParent_category() {
        return parent_category;
    }
}
