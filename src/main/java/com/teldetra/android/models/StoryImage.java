/*
 * Serializable story image. Its url field is an Image object, so the URL string is
 * getUrl().getUrl().
 */
package com.teldetra.android.models;

import java.io.Serializable;

public class StoryImage implements Serializable {
    private Image url;

    public Image getUrl() {
        return url;
    }
}
