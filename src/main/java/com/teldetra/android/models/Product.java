/*
 * Serializable product as sent by the server: ids, name, brand, child category, three prices,
 * images and size variants. Prices are Integer objects, so each one can be null. Equality and
 * hashing rest only on id, which is what lets ProductDetailActivity find a product inside a
 * wishlist's list.
 */
package com.teldetra.android.models;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Products are equal when their ids are equal, so a wishlist's list can be searched with contains.
 */
public class Product implements Serializable {
    private String id;
    private String name;
    private String remote_product_id;
    private Brand brand;
    private ProductLocation.ChildCategory child_category;
    private Integer original_price;
    private Integer discounted_price;
    private Integer discount_value;
    private ArrayList<ProductImage> images;
    private ArrayList<Variant> variants;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getRemote_product_id() {
        return remote_product_id;
    }

    public Brand getBrand() {
        return brand;
    }

    public ProductLocation.ChildCategory getChild_category() {
        return child_category;
    }

    public Integer getOriginal_price() {
        return original_price;
    }

    public Integer getDiscounted_price() {
        return discounted_price;
    }

    public Integer getDiscount_value() {
        return discount_value;
    }

    public ArrayList<ProductImage> getImages() {
        return images;
    }

    public ArrayList<Variant> getVariants() {
        return variants;
    }

    @Override
    public boolean equals(Object o) {
        // For example, two Product objects with id "42" are equal even if their prices differ. A
        // product with a null id equals nothing.
        return o instanceof Product && id != null && id.equals(((Product) o).id);
    }

    @Override
    public int hashCode() {
        // Matches equals: equal ids give equal hashes, and a null id hashes to 0.
        return id == null ? 0 : id.hashCode();
    }
}
