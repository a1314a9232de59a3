/*
 * Callback pair: apply filters given as a key-to-value map, or close filters.
 */
package com.teldetra.android.callbacks;

import java.util.HashMap;

public interface FilterActionListener {
    void onApplyFilters(HashMap<String, Object> data);

    void onCloseFilters();
}
