package com.lannora.dictroid.word.zh;

import com.lannora.dictroid.lang.pinyin.PhoneticType;
import com.lannora.dictroid.lang.yue.RomanizationStyle;
import com.lannora.dictroid.lang.zh.ChineseLanguage;
import com.lannora.dictroid.util.Language;
import com.lannora.dictroid.word.WordSense;
import com.lannora.dictroid.word.zh.phonetic.PhoneticUtils;
import com.lannora.dictroid.word.zh.phonetic.SimplePhonetic;

/**
 * A list of Chinese characters with their phonetic representation.
 *
 */
public interface HanziWord extends WordSense, MatchableWordPart {
    /**
     * Create a copy of this HanziWord with an addition at the front or back
     *
     * @param word the word to add
     * @param last true to add at the back, false to add at the front
     * @return a word with the addition
     */
    HanziWord extendWith(HanziWord word, boolean last);

    /**
     * Redeclared to narrow the matched word to a HanziWord. Implementations may return null when
     * nothing matches, so callers must check before reading the match.
     */
    @Override
    MatchState<? extends HanziWord> lookup(String chinese, boolean last);

    /**
     * Visit the contained characters.
     *
     * @param visitor the visitor
     * @return true if all characters were visited
     */
    boolean forEachHanzi(HanziVisitor visitor);

    ChineseLanguage getLanguage();

    /**
     * @param word to combine with
     * @return the combination of this word and the given word, or null if they do not combine
     */
    ZhMatchable combineWith(HanziWord word);

    /**
     * @return true if this word contains no Chinese characters, false otherwise
     */
    boolean isEmpty();

    /**
     * @return the phonetic breakdown of this word (may be null)
     */
    SimplePhonetic getPhonetic();

    /**
     * @return the reading in pinyin with tone marks, e.g. "nǐ hǎo", or null if the word is not
     * Mandarin or has no reading
     */
    default String getPinyin() {
        return getLanguageKey() == Language.CMN
                ? PhoneticUtils.format(getPhonetic(), PhoneticType.PINYIN_MARKED) : null;
    }

    /**
     * @return the reading in jyutping with tone numbers, e.g. "nei5 hou2", or null if the word is
     * not Cantonese or has no reading
     */
    default String getJyutping() {
        return getLanguageKey() == Language.YUE
                ? PhoneticUtils.format(getPhonetic(), RomanizationStyle.JYUTPING_NUMBERED) : null;
    }
}
