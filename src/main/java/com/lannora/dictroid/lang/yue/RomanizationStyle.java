/*
 * Enumerates four ways a Cantonese romanization can be shown, pairing a label resource and a
 * variant number with a sample spelling in styled form and in plain numbered form. getCode returns
 * the styled sample and getAbbreviation the plain one, getTypeface loads a custom font only for
 * the styles flagged for it, and every style reports the CantoneseAudioSource singleton as its
 * language.
 */
package com.lannora.dictroid.lang.yue;

import android.content.Context;
import android.graphics.Typeface;

import com.lannora.dictroid.lang.zh.ChineseEntry;
import com.lannora.dictroid.lang.zh.ChineseLanguage;
import com.lannora.dictroid.word.zh.phonetic.PhoneticType;
import com.lannora.dictroid.word.zh.phonetic.PhoneticUtils;
import com.lannora.lib.common.R;
import com.hanpingchinese.common.font.FontLoader;

/**
 * A "phonetic type" corresponding to a romanization style in the Cantonese language.
 * These are the different ways a {@link JyutpingSyllable} can be rendered
 */
public enum RomanizationStyle implements PhoneticType{
    /**
     * Arguments run label resource, variant, styled sample, plain sample, typeface flag; the two
     * styles whose samples carry superscript or macron characters are the ones that set the flag.
     */
    JYUTPING_SUPERSCRIPT(R.string.jyutping, 1, "gwang\u00b3", "gwaang\u00b3", true),
    JYUTPING_NUMBERED(R.string.jyutping, 1, "gwang3", "gwaang3", false),
    YALE_MARKED(R.string.yale, 0, "gw\u0101ng", "gw\u0101ang", true),
    YALE_NUMBERED(R.string.yale, 1, "gwang3", "gwaang3", false);

    public static final PhoneticType[] ALL_STYLES = new PhoneticType[]{
            RomanizationStyle.JYUTPING_SUPERSCRIPT,
            RomanizationStyle.JYUTPING_NUMBERED,
            RomanizationStyle.YALE_MARKED,
            RomanizationStyle.YALE_NUMBERED
    };
    private final int resourceId;
    private final int variant;
    private final String displayText;
    private final String plainText;
    private final boolean useCustomTypeface;

    RomanizationStyle(final int labelResId,
                      final int variant, final String displayText, final String plainText,
                      final boolean useCustomTypeface) {
        this.resourceId = labelResId;
        this.variant = variant;
        this.displayText = displayText;
        this.plainText = plainText;
        this.useCustomTypeface = useCustomTypeface;
    }

    @Override
    public ChineseLanguage getLanguage() {
        return CantoneseAudioSource.getInstance();
    }

    @Override
    public CharSequence getDisplayText(ChineseEntry entry, Context context) {
        // Formats the fixed text "jyut6 jyu5" in this style, passing the entry and the context
        // through to PhoneticUtils.
        return PhoneticUtils.formatDisplay("jyut6 jyu5", this, entry, context);
    }

    @Override
    public String getLabel(Context context) {
        return context.getString(this.resourceId);
    }

    @Override
    public String getAbbreviation() {
        return this.plainText;
    }

    @Override
    public String getCode() {
        return this.displayText;
    }

    @Override
    public Typeface getTypeface(Context context) {
        // Numbered styles return null, so callers get no typeface for them.
        return this.useCustomTypeface ? FontLoader.load(false, context) : null;
    }

    @Override
    public boolean isUnknown() {
        return false;
    }
}
