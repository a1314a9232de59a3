/*
 * Linear layout manager, vertical unless told otherwise, that lays out extra pixels beyond the
 * visible area so rows are built before they scroll into view, and that consumes child focus
 * requests.
 */
package com.teldetra.android.custom;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

public class PreCachingLayoutManager extends LinearLayoutManager {

    private Context context;
    private int extraSpace = -1;

    public PreCachingLayoutManager(Context context) {
        super(context);
        this.context = context;
    }

    public PreCachingLayoutManager(Context context, int extraSpace) {
        super(context);
        this.context = context;
        this.extraSpace = extraSpace;
    }

    public PreCachingLayoutManager(Context context, int orientation, boolean reverseLayout) {
        super(context, orientation, reverseLayout);
        this.context = context;
    }

    @Override
    protected int getExtraLayoutSpace(RecyclerView.State state) {
        // An extraSpace of zero or less, including the default -1, falls back to 1500 pixels; 800
        // would be used as given.
        return extraSpace > 0? extraSpace : 1500;
    }

    @Override
    public boolean onRequestChildFocus(RecyclerView parent, RecyclerView.State state, View child,
                                       View focused) {
        // Returning true marks the focus request as handled, so RecyclerView does not scroll to
        // bring the focused child into view.
        return true;
    }

}
