/*
 * Gives callers the typeface to draw hanzi and readings in. The static load and the instance made
 * by create both yield Typeface.DEFAULT, so nothing is loaded and nothing has to be awaited.
 */
package com.hanpingchinese.common.font;

import android.content.Context;
import android.graphics.Typeface;

import com.lannora.dictroid.lang.zh.ChineseSettings;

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
        // The same typeface for zhuyin and for romanized text.
        return Typeface.DEFAULT;
    }

    /**
     * @return the loader of the hanzi typeface for the settings' language
     */
    public static FontLoader create(ChineseSettings settings) {
        return new FontLoader();
    }

    /**
     * Waits up to the timeout for the hanzi typeface. A system typeface is at hand at once.
     *
     * @param onLoaded run when a typeface that missed the timeout arrives later
     * @return true if the typeface is loaded
     */
    public boolean tryLoad(Runnable onLoaded, long timeoutMs) {
        // Always true, so onLoaded is never run and callers can draw at once.
        return true;
    }

    /**
     * @return the hanzi typeface
     */
    public Typeface getTypeface() {
        return Typeface.DEFAULT;
    }
}
