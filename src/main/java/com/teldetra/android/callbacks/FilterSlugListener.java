package com.teldetra.android.callbacks;

/**
 * Reports the slug of a filter item the user selected or cleared.
 */
public interface FilterSlugListener {
    void onFilterItemSelected(String slug);
}
