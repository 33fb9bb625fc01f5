/*
 * Hands the Typeface object straight to the platform's TypefaceSpan, which then draws the spanned
 * text with it.
 */
package com.hanpingchinese.common.text;

import android.graphics.Typeface;
import android.text.style.TypefaceSpan;

/**
 * Draws the spanned text in the given typeface.
 */
public class CustomTypefaceSpan extends TypefaceSpan {

    public CustomTypefaceSpan(Typeface typeface) {
        super(typeface);
    }
}
