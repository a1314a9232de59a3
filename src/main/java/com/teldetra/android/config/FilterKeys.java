/*
 * Maps lower-case filter keys to upper-case filter type codes in one shared static map, filled
 * once when the class loads by the instance initializer of an anonymous HashMap subclass.
 */
package com.teldetra.android.config;

import java.util.HashMap;
import java.util.Map;

public class FilterKeys {
    public static final Map<String, String> FILTER_TYPES = new HashMap<String, String>() {
        {
            put("locations", "LOCATION");
            put("subcategories", "SUBCATEGORY");
            put("colors", "COLOR");
            // Both "product_types" and "type" resolve to the same TYPE code, so a lookup by either
            // key gives the same result.
            put("product_types", "TYPE");
            put("price", "PRICE");
            put("sort", "SORT");
            put("price", "PRICE");
            put("collections", "COLLECTION");
            put("fabrics", "FABRIC");
            put("tags", "TAG");
            put("material", "MATERIAL");
            put("style", "STYLE");
            put("type", "TYPE");
            put("categories", "CATEGORY");
        }
    };

}
