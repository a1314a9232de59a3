/*
 * Serializable banner: the URL it links to, its Image and an is_large size flag.
 */
package com.teldetra.android.models;

import java.io.Serializable;

public class Banner implements Serializable {
    private String url;
    private Image image;
    private boolean is_large;

    public String getUrl() {
        return url;
    }

    public Image getImage() {
        return image;
    }

    public boolean is_large() {
        return is_large;
    }
}
