/*
 * Serializable option value with a display name and a slug.
 */
package com.teldetra.android.models;

import java.io.Serializable;

public class OptionValue implements Serializable {
    private String name;
    private String slug;

    public String getName() {
        return name;
    }

    public String getSlug() {
        return slug;
    }
}
