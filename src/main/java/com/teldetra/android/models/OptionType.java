package com.teldetra.android.models;

import java.io.Serializable;
import java.util.ArrayList;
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
        option_values.sort(Comparator.comparing(OptionValue::getName));
    }
}
