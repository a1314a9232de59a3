package com.teldetra.android.callbacks;

/**
 * Single result callback; the meaning of each code value is not defined here.
 */
public interface FilterChangeListener {
    void onResult(int code, String message);
}
