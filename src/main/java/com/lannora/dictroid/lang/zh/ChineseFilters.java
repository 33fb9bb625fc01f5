/*
 * Static decisions behind this package's word filters, all named apply and told apart by their
 * argument types. One counts syllables, one picks a word's first simple word that passes a filter,
 * and one does a substring match over a word's hanzi and reading.
 */
package com.lannora.dictroid.lang.zh;

import com.lannora.dictroid.word.WordSense;
import com.lannora.dictroid.word.zh.HanziWord;
import com.lannora.dictroid.word.zh.ZhWord;
import com.lannora.dictroid.word.zh.ZhWordUtils;
import com.lannora.dictroid.word.zh.phonetic.PhoneticSyllable;
import com.lannora.dictroid.word.zh.phonetic.PhoneticUtils;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * The decisions of the word filters and converters of this package.
 */
final class ChineseFilters {

    private ChineseFilters() {
    }

    /**
     * Counts the syllable and goes on to the next.
     */
    static boolean apply(AtomicInteger counter, PhoneticSyllable syllable) {
        counter.incrementAndGet();
        // Always true, so a walk over syllables visits all of them and the counter ends at their
        // total.
        return true;
    }

    /**
     * @return the first simple word of the word that the filter accepts, else its first simple word
     */
    static WordSense apply(ZhWordUtils.SimpleWordFilter filter, ZhWord word) {
        return ZhWordUtils.firstSimpleWordMatching(word, filter);
    }

    /**
     * @return true if the word's hanzi, in either script, or its numbered reading contain the text
     */
    static boolean apply(String text, HanziWord word) {
        // The reading is converted with PhoneticUtils.toPinyin, so the match runs against that
        // form rather than the stored phonetic object.
        String reading = PhoneticUtils.toPinyin(word.getPhonetic());
        return contains(word.getTraditional(), text) || contains(word.getSimplified(), text)
                || contains(reading, text);
    }

    private static boolean contains(String value, String text) {
        // A missing script yields false instead of throwing; an empty text matches any value that
        // is present.
        return value != null && value.contains(text);
    }
}
