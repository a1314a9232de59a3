/*
 * Serializable story response pairing a Story with its products.
 */
package com.teldetra.android.models;

import java.io.Serializable;
import java.util.ArrayList;

public class StoryInfo implements Serializable {
    private Story story;
    private ArrayList<Product> products;

    public Story getStory() {
        return story;
    }

    public ArrayList<Product> getProducts() {
        return products;
    }
}
