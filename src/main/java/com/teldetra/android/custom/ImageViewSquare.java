/*
 * Image view that keeps the width the normal measure pass gives it and forces the height to match,
 * so it is always square.
 */
package com.teldetra.android.custom;

import android.content.Context;
import android.util.AttributeSet;

public class ImageViewSquare extends android.support.v7.widget.AppCompatImageView {

    public ImageViewSquare(Context context) {
        super(context);
    }

    public ImageViewSquare(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ImageViewSquare(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // The height from the parent's spec is discarded; only the width from super.onMeasure is
        // kept.
        int width = getMeasuredWidth();
        setMeasuredDimension(width, width);
    }
}
