/*
 * Serializable location with a name and its child categories. ChildCategory, a name and slug, is
 * also the type of Product's child_category. The getter is named getChildCategories, not after the
 * field.
 */
package com.teldetra.android.models;

import java.io.Serializable;
import java.util.ArrayList;

public class ProductLocation implements Serializable {
    private String name;
    private ArrayList<ChildCategory> child_categories;

    public String getName() {
        return name;
    }

    public ArrayList<ChildCategory> getChildCategories() {
        return child_categories;
    }

    public static class ChildCategory implements Serializable {
        private String name;
        private String slug;

        public String getName() {
            return name;
        }

        public String getSlug() {
            return slug;
        }
    }
}
