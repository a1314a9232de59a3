/*
 * Wraps the wishlist's product list; getProducts hands out that same list, which may be null.
 */
package com.teldetra.android.models;

import java.io.Serializable;
import java.util.ArrayList;

public class Wishlist implements Serializable {
    private ArrayList<Product> products;

    public ArrayList<Product> getProducts() {
        return products;
    }
}
