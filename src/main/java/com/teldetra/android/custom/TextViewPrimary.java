/*
 * Text view that replaces its font with one loaded from the app's assets as soon as it is
 * constructed, choosing bold or regular by its current style.
 */
package com.teldetra.android.custom;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Build;
import android.util.AttributeSet;

public class TextViewPrimary extends android.support.v7.widget.AppCompatTextView {

    public TextViewPrimary(Context context) {
        super(context);
        applyFont();
    }

    public TextViewPrimary(Context context, AttributeSet attrs) {
        super(context, attrs);
        applyFont();
    }

    public TextViewPrimary(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        applyFont();
    }

    public void applyFont() {
        // Below Lollipop the style is not checked: the regular font with normal style is always
        // applied.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            setTypeface(Typeface.createFromAsset(getContext().getAssets(), "pangram_regular.otf"), Typeface.NORMAL);
        } else {
            // The style of the current typeface picks the file; if the view has no typeface
            // nothing is changed.
            Typeface typeface = getTypeface();
            if (typeface != null) {
                int style = typeface.getStyle();
                switch (style) {
                    case Typeface.BOLD:
                        setTypeface(Typeface.createFromAsset(getContext().getAssets(), "pangram_bold.otf"), style);
                        break;
                    // Any style other than plain bold, including italic and bold italic, falls
                    // back to the regular font with normal style.
                    default:
                        setTypeface(Typeface.createFromAsset(getContext().getAssets(), "pangram_regular.otf"), Typeface.NORMAL);
                        break;
                }
            }
        }
    }

}
