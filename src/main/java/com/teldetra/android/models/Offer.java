package com.teldetra.android.models;

import java.io.Serializable;

/**
 * Serializable offer with display text, an Image and the url that OfferFragment parses into
 * product-list params. date is kept as a plain string.
 */
public class Offer implements Serializable {
    private String name;
    private String date;
    private String description;
    private String url;
    private Image image;

    public String getName() {
        return name;
    }

    public String getDate() {
        return date;
    }

    public String getDescription() {
        return description;
    }

    public String getUrl() {
        return url;
    }

    public Image getImage() {
        return image;
    }
}
