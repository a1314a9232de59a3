/*
 * Callback receiving an ObservableScrollView's new and previous scroll offsets.
 */
package com.teldetra.android.callbacks;

import com.teldetra.android.custom.ObservableScrollView;

public interface ScrollViewListener {
    void onScrollChanged(ObservableScrollView scrollView, int x, int y, int oldx, int oldy);
}
