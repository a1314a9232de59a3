/*
 * A named filter and its selectable items, as sent by the server. The name is the key
 * ProductLabels maps to a display label.
 */
package com.teldetra.android.models;

import java.io.Serializable;
import java.util.ArrayList;

public class Filter implements Serializable {
    private String name;
    private ArrayList<FilterItem> data;

    public String getName() {
        return name;
    }

    public ArrayList<FilterItem> getData() {
        return data;
    }

    /**
     * Items are equal when their slugs are equal, so selected items can be found with contains.
     */
    public static class FilterItem implements Serializable {
        private String name;
        private String slug;

        public String getName() {
            return name;
        }

        public String getSlug() {
            return slug;
        }

        @Override
        public boolean equals(Object o) {
            // For example, two items with slug "red" are equal even if their names differ. An item
            // with a null slug equals no item.
            return o instanceof FilterItem && slug != null && slug.equals(((FilterItem) o).slug);
        }

        @Override
        public int hashCode() {
            // Matches equals: equal slugs give equal hashes, and a null slug hashes to 0.
            return slug == null ? 0 : slug.hashCode();
        }
    }
}
