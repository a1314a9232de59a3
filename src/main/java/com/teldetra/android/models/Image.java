/*
 * Serializable wrapper around one image URL string.
 */
package com.teldetra.android.models;

import java.io.Serializable;

public class Image implements Serializable {
    private String url;

    public String getUrl() {
        return url;
    }
}
