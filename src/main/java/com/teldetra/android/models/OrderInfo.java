/*
 * Serializable order response: the Order, the user's Wishlist and saved addresses. setWishlist is
 * the one setter, so only the wishlist can be replaced after parsing.
 */
package com.teldetra.android.models;

import java.io.Serializable;
import java.util.ArrayList;

public class OrderInfo implements Serializable {
    private Order order;
    private Wishlist wishlist;
    private ArrayList<UserAddress> user_addresses;

    public Order getOrder() {
        return order;
    }

    public Wishlist getWishlist() {
        return wishlist;
    }

    public void setWishlist(Wishlist wishlist) {
        this.wishlist = wishlist;
    }

    public ArrayList<UserAddress> getUser_addresses() {
        return user_addresses;
    }
}
