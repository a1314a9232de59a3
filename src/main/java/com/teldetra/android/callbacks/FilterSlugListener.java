package com.teldetra.android.callbacks;

/**
 * Reports a failure to the caller as a plain message string.
 */
public interface FilterSlugListener {
    void onError(String msg);
}
