/*
 * Wraps a Paint set to the typeface in a FontSupport whose supports asks Paint.hasGlyph about the
 * text.
 */
package com.hanpingchinese.common.font;

import android.graphics.Paint;
import android.graphics.Typeface;

/**
 * Makes the {@link FontSupport} of a typeface.
 */
public final class FontSupportFactory {

    private FontSupportFactory() {
    }

    /**
     * @param typeface the typeface, or null for the default one
     */
    public static FontSupport create(Typeface typeface) {
        // Made once per create call and shared by every supports call on the returned object.
        final Paint paint = new Paint();
        paint.setTypeface(typeface);
        return new FontSupport() {
            @Override
            public boolean supports(String text) {
                return text == null || paint.hasGlyph(text);
            }
        };
    }
}
