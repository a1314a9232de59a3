/*
 * Serializable pair of image URLs for one product picture, the full and original versions.
 */
package com.teldetra.android.models;

import java.io.Serializable;

public class ProductImage implements Serializable {
    private String full;
    private String original;

    public String getFull() {
        return full;
    }

    public String getOriginal() {
        return original;
    }
}
