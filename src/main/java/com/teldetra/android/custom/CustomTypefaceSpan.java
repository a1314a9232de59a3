/*
 * A text span that forces one given Typeface onto its text. The family name is passed to
 * TypefaceSpan, but both overrides below replace it with the stored Typeface.
 */
package com.teldetra.android.custom;

import android.graphics.Typeface;
import android.text.TextPaint;
import android.text.style.TypefaceSpan;

/**
 * A TypefaceSpan that draws its text in the given Typeface (for example one loaded from assets).
 */
public class CustomTypefaceSpan extends TypefaceSpan {

    private final Typeface typeface;

    public CustomTypefaceSpan(String family, Typeface typeface) {
        super(family);
        this.typeface = typeface;
    }

    @Override
    public void updateDrawState(TextPaint paint) {
        // Drawing and measuring set the same Typeface, so measured widths match the glyphs
        // actually drawn.
        paint.setTypeface(typeface);
    }

    @Override
    public void updateMeasureState(TextPaint paint) {
        paint.setTypeface(typeface);
    }
}
