/*
 * Scroll view that reports each scroll position change to one optional ScrollViewListener, passing
 * itself with the new and old horizontal and vertical offsets.
 */
package com.teldetra.android.custom;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

import com.teldetra.android.callbacks.ScrollViewListener;

public class ObservableScrollView extends ScrollView {

    private ScrollViewListener scrollListener;

    public ObservableScrollView(Context context) {
        super(context);
    }

    public ObservableScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ObservableScrollView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * A new listener replaces the previous one; null stops reporting.
     */
    public void setScrollViewListener(ScrollViewListener listener) {
        scrollListener = listener;
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        // The superclass runs first, so the listener is called after the view's own handling.
        super.onScrollChanged(l, t, oldl, oldt);
        if (scrollListener != null) {
            scrollListener.onScrollChanged(this, l, t, oldl, oldt);
        }
    }

}
