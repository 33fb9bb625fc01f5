/*
 * Tests how typed text becomes search terms and patterns for pinyin, Jyutping and English. Each
 * romanization is checked for its normalized string, its terms under the different WildcardMode
 * values, and the formatted query pattern. Empty or unreadable input is checked to give null.
 */
package com.lannora.dictroid.lang;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.lannora.dictroid.lang.english.EnglishSearchLang;
import com.lannora.dictroid.lang.pinyin.PinyinRomanization;
import com.lannora.dictroid.lang.yue.CantoneseLanguage;
import com.lannora.dictroid.util.Language;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Set;

/**
 * Typed input read as pinyin, Jyutping, English, into search patterns.
 */
@RunWith(RobolectricTestRunner.class)
public class QueryReadingTest {

    @Test
    public void pinyinWithAndWithoutTonesAndWildcards() {
        TermSetQuery<?> toneless = PinyinRomanization.getInstance().romanize("nihao");
        // Syllables typed without a tone get tone 0.
        assertEquals("ni0 hao0", toneless.normalizedStr);
        assertTrue(toneless.isSearchable());
        Set<String> prefix = toneless.getTerms(true, false, WildcardMode.PREFIX);
        // In the term, # stands for any tone and the trailing * for any following syllables;
        // toGlobPattern turns # into ?.
        assertTrue(prefix.toString(), prefix.contains(" ni# hao# *"));
        assertEquals(" ni? hao? *", WildcardMode.toGlobPattern(" ni# hao# *"));
        // a LIKE pattern takes the SQL wildcard alone
        assertEquals("ni0 hao0,%", toneless.formatQuery(true, WildcardMode.PREFIX, false));

        TermSetQuery<?> toned = PinyinRomanization.getInstance().romanize("Ni3hao3");
        assertTrue(toned.getTerms(true, false, WildcardMode.NONE).contains(" ni3 hao3 "));

        TermSetQuery<?> star = PinyinRomanization.getInstance().romanize("ni*");
        assertTrue(star.primaryTerms.contains("ni0 *"));
        TermSetQuery<?> hash = PinyinRomanization.getInstance().romanize("ni#hao");
        // A typed # stays its own term between the syllables instead of attaching to ni.
        assertTrue(hash.primaryTerms.contains("ni0 # hao0"));
        // two one-letter syllables in a row are no reading: "huar" is hua + r, not hu + a + r
        Set<String> erhua = PinyinRomanization.getInstance().romanize("huar").primaryTerms;
        assertEquals("[hua0 r0]", erhua.toString());

        assertNull(PinyinRomanization.getInstance().romanize(""));
        assertNull(PinyinRomanization.getInstance().romanize("xyz"));
    }

    @Test
    public void jyutpingWithAndWithoutTones() {
        TermSetQuery<?> toneless = CantoneseLanguage.getInstance().romanize("pangjau");
        assertEquals("pang0 jau0", toneless.normalizedStr);
        assertEquals(Language.YUE, toneless.searchLang.getConfig());
        TermSetQuery<?> toned = CantoneseLanguage.getInstance().romanize("pang4 jau5");
        // SPREAD puts * on both sides of the toned reading.
        assertTrue(toned.getTerms(true, true, WildcardMode.SPREAD).contains("* pang4 jau5 *"));
        assertNull(CantoneseLanguage.getInstance().romanize(""));
    }

    @Test
    public void englishPrefixWordsAreStripped() {
        LangQuery<?> query = EnglishSearchLang.getInstance().toQuery("To the Ｓtore");
        // The full-width letter is folded and lowercased, and the leading "to the " is stripped
        // into prefix.
        assertEquals("store", query.normalizedStr);
        assertEquals("to the ", ((ParsedQuery) query).prefix);
        assertEquals("store*", query.formatQuery(false, WildcardMode.PREFIX, false));
        // The comma and space between words become * separators, with * at both ends as well.
        assertEquals("*big*dog*", EnglishSearchLang.getInstance().toQuery("big, dog")
                .formatQuery(false, WildcardMode.SPREAD, false));
        // a single word keeps its prefix-like start
        assertEquals("tofu", EnglishSearchLang.getInstance().toQuery("tofu").normalizedStr);
        assertNull(EnglishSearchLang.getInstance().toQuery(""));
        // Text with no Latin letters to read gives null, as empty text does.
        assertNull(EnglishSearchLang.getInstance().toQuery("朋友"));
    }
}
