/*
 * Turns words into display text using the script and phonetic system of the held ChineseSettings,
 * which are read on every call rather than stored.
 */
package com.lannora.dictroid.lang.zh.ui;

import android.text.TextUtils;

import com.lannora.dictroid.lang.zh.ChineseSettings;
import com.lannora.dictroid.word.zh.HanziWord;
import com.lannora.dictroid.word.zh.ZhMatchable;
import com.lannora.dictroid.word.zh.ZhTextBuilder;
import com.lannora.dictroid.word.zh.phonetic.PhoneticType;
import com.lannora.dictroid.word.zh.phonetic.PhoneticUtils;

/**
 * Formats the words of entries as text, in the script and romanization the settings choose.
 */
public class ZhFeatures {

    private final ChineseSettings settings;

    public ZhFeatures(ChineseSettings settings) {
        this.settings = settings;
    }

    /**
     * @param html     escape the text for HTML
     * @param annotate follow the hanzi with the reading
     */
    public CharSequence format(ZhMatchable word, boolean html, boolean annotate) {
        ZhTextBuilder builder = ZhTextBuilder.newBuilder(word, settings.getVariant(),
                annotate ? settings.getPhoneticType() : PhoneticType.NONE);
        String text = String.valueOf(builder.getText());
        CharSequence reading = builder.getNotes(false);
        // The notes follow one space only when they are non-empty, and HTML escaping is applied to
        // the joined text, so the reading is escaped too.
        if (!TextUtils.isEmpty(reading)) {
            text += " " + reading;
        }
        return html ? TextUtils.htmlEncode(text) : text;
    }

    /**
     * @return the reading of the word, or null if it has none
     */
    public CharSequence formatReading(HanziWord word) {
        return PhoneticUtils.format(word.getPhonetic(), settings.getPhoneticType());
    }
}
