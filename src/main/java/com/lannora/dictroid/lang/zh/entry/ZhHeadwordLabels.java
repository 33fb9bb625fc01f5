/*
 * Labels a HanziWord in the character set that the Chinese settings prefer, using the other set
 * when the preferred form is null. Matching converts the word with asWord and hands it, together
 * with the senses collection, to ZhWordUtils.addSimpleWords.
 */
package com.lannora.dictroid.lang.zh.entry;

import android.content.Context;

import com.lannora.dictroid.lang.zh.ChineseLanguage;
import com.lannora.dictroid.lang.zh.ChineseSettings;
import com.lannora.dictroid.word.WordMatcher;
import com.lannora.dictroid.word.WordSense;
import com.lannora.dictroid.word.zh.HanziWord;
import com.lannora.dictroid.word.zh.ZhWord;
import com.lannora.dictroid.word.zh.ZhWordUtils;

import java.util.Collection;

/**
 * {@link WordMatcher} for entries that labels a word in the character set
 * preferred by the settings, falling back to the other one.
 */
public class ZhHeadwordLabels implements WordMatcher<ZhWord, HanziWord> {

    private final ChineseLanguage<?> factory;

    private final ChineseSettings settings;

    public ZhHeadwordLabels(ChineseLanguage<?> factory, Context context) {
        this.factory = factory;
        // Fetched once here and reused by every format call.
        this.settings = factory.getSettings(context);
    }

    @Override
    public String format(HanziWord word) {
        // For example, with simplified preferred, a word that has only a traditional form returns
        // the traditional form. When both forms are null, the result is null.
        String label = settings.isSimplified() ? word.getSimplified() : word.getTraditional();
        if (label == null) {
            label = settings.isSimplified() ? word.getTraditional() : word.getSimplified();
        }
        return label;
    }

    @Override
    public boolean matches(ZhWord word, Collection<WordSense> senses) {
        // Both the result and any effect on senses come from ZhWordUtils.addSimpleWords.
        return ZhWordUtils.addSimpleWords(ZhWordUtils.asWord(word), senses);
    }

}
