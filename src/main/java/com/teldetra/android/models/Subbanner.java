/*
 * Serializable sub-banner: a kind string, a link URL and an Image.
 */
package com.teldetra.android.models;

import java.io.Serializable;

public class Subbanner implements Serializable {
    private String kind;
    private String url;
    private Image image;

    public String getKind() {
        return kind;
    }

    public String getUrl() {
        return url;
    }

    public Image getImage() {
        return image;
    }
}
