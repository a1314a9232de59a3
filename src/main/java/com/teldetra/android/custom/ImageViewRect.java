/*
 * Image view whose height is always one and a half times its measured width, giving a 2:3
 * width-to-height box.
 */
package com.teldetra.android.custom;

import android.content.Context;
import android.util.AttributeSet;

public class ImageViewRect extends android.support.v7.widget.AppCompatImageView {

    public ImageViewRect(Context context) {
        super(context);
    }

    public ImageViewRect(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ImageViewRect(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int width = getMeasuredWidth();
        // Integer division rounds down: width 200 gives height 300, width 201 gives 301.
        setMeasuredDimension(width, width + (width / 2));
    }
}
