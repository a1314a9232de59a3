/*
 * Serializable holder for a parent category's slug.
 */
package com.teldetra.android.models;

import java.io.Serializable;

public class ParentCategory implements Serializable {
    private String slug;

    public String getSlug() {
        return slug;
    }
}
