/*
 * Maps each filter name the server sends to the label shown for it. Singular and plural spellings
 * share one label. A lookup of a name not listed returns null from the HashMap.
 */
package com.teldetra.android.constants;

import java.util.HashMap;
import java.util.Map;

public class ProductLabels {
    /**
     * Display label for each filter name the server sends.
     */
    public static final Map<String, String> labels = new HashMap<String, String>() {
        {
            put("locations", "Location");
            put("subcategories", "Subcategory");
            put("categories", "Category");
            put("colors", "Color");
            put("price", "Price");
            put("sort", "Sort");
            put("collections", "Collection");
            put("fabrics", "Fabric");
            put("tags", "Tag");
            // "product_types", "type" and "types" all show as "Type".
            put("product_types", "Type");
            put("type", "Type");
            put("types", "Type");
            put("material", "Material");
            put("materials", "Material");
            put("style", "Style");
            put("styles", "Style");
        }
    };
}
