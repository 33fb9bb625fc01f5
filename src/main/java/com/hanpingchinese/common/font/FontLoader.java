package com.hanpingchinese.common.font;

import android.content.Context;
import android.graphics.Typeface;

/**
 * Hands out the typefaces text is drawn in. The app ships no font file, so these are system
 * typefaces, which cover hanzi, pinyin, Jyutping and zhuyin.
 */
public final class FontLoader {

    private FontLoader() {
    }

    /**
     * @param zhuyin true for zhuyin text, false for romanized text
     */
    public static Typeface load(boolean zhuyin, Context context) {
        return Typeface.DEFAULT;
    }
}
