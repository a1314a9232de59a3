/*
 * A category entry with a name and slug, used as the child rows of SubcategoryObject. Unlike most
 * of these models, it is built through its constructor.
 */
package com.teldetra.android.models;

import java.io.Serializable;

public class CategoryChild implements Serializable {
    private String name;
    private String slug;

    public String getName() {
        return name;
    }

    public String getSlug() {
        return slug;
    }

    public CategoryChild(String name, String slug) {
        this.name = name;
        this.slug = slug;
    }
}
