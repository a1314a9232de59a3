package com.teldetra.android.callbacks;

/**
 * Reports the filter chosen in the filter name list: its position and name.
 */
public interface FilterChangeListener {
    void onFilterChanged(int position, String filterName);
}
