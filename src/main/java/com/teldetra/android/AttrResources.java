package com.teldetra.android;

/**
 * Attribute arrays read by index: AnimatedEditText reads 0 = input type, 1 = title,
 * 2 = multiline from R.styleable.AnimatedEditText (res/values/attrs.xml).
 */
public final class AttrResources {

    public static final class Styleable {

        public static final int[] animatedEditText = {
                R.styleable.AnimatedEditText[R.styleable.AnimatedEditText_android_inputType],
                R.styleable.AnimatedEditText[R.styleable.AnimatedEditText_title],
                R.styleable.AnimatedEditText[R.styleable.AnimatedEditText_multiline],
        };
    }
}
