/*
 * A named option such as a size group, holding its OptionValue list. sortOption_values orders that
 * list in place.
 */
package com.teldetra.android.models;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class OptionType implements Serializable {
    private String name;
    private ArrayList<OptionValue> option_values;

    public String getName() {
        return name;
    }

    public ArrayList<OptionValue> getOption_values() {
        return option_values;
    }

    /**
     * Sorts the values by name, in place.
     */
    public void sortOption_values() {
        // Collections.sort rather than List.sort, which needs API 24.
        Collections.sort(option_values, new Comparator<OptionValue>() {
            @Override
            public int compare(OptionValue a, OptionValue b) {
                // Plain String comparison, case-sensitive and alphabetical. For example, "S", "M",
                // "L", "XL" sort to "L", "M", "S", "XL", not by size order.
                return a.getName().compareTo(b.getName());
            }
        });
    }
}
