/*
 * An AppCompatImageView with only the layout-inflation constructor. It adds no behavior of its
 * own.
 */
package com.teldetra.android.custom;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The full-screen image view of the image pager.
 */
public class TouchImageView extends android.support.v7.widget.AppCompatImageView {

    public TouchImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
