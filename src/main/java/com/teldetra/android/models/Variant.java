/*
 * Read-only record of one size variant of a product: its id, size label and owning Product.
 */
package com.teldetra.android.models;

import java.io.Serializable;

public class Variant implements Serializable {
    /**
     * An Integer rather than an int, so it is null when no id was filled in.
     */
    private Integer id;
    private String size;
    private Product product;

    public Integer getId() {
        return id;
    }

    public String getSize() {
        return size;
    }

    public Product getProduct() {
        return product;
    }
}
