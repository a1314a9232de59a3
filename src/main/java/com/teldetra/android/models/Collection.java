package com.teldetra.android.models;

import java.io.Serializable;

/**
 * Serializable collection with a name, a slug and a cover Image.
 */
public class Collection implements Serializable {
    private String name;
    private String slug;
    private Image image;

    public String getName() {
        return name;
    }

    public String getSlug() {
        return slug;
    }

    public Image getImage() {
        return image;
    }
}
