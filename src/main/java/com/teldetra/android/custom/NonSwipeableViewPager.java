/*
 * A ViewPager that ignores touch entirely, so pages change only through code calling showPage.
 */
package com.teldetra.android.custom;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * A ViewPager that ignores swipes; pages change only through showPage.
 */
public class NonSwipeableViewPager extends ViewPager {

    public NonSwipeableViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * smoothScroll true animates to the page; false jumps straight to it.
     */
    public void showPage(int position, boolean smoothScroll) {
        setCurrentItem(position, smoothScroll);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        // Never intercepting and never consuming touches means a drag can't start, while touches
        // still reach the page's child views.
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return false;
    }
}
