/*
 * Tests how WordAccumulator folds words with the same headword into one word whose readings are
 * alternatives, how WordCombiner keeps the word that has a reading, and how lookup matches a word,
 * merged or not, at the start of a text. Each test makes its words through the Mandarin and
 * Cantonese singletons, then checks the merged word's simple words, text, bracketed notes and
 * match states. The runner is Robolectric because Framework is built on the Application context.
 */
package com.lannora.dictroid.word.zh;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.lannora.dictroid.framework.Framework;
import com.lannora.dictroid.lang.pinyin.MandarinLanguage;
import com.lannora.dictroid.lang.pinyin.PhoneticType;
import com.lannora.dictroid.lang.yue.CantoneseAudioSource;
import com.lannora.dictroid.lang.yue.RomanizationStyle;
import com.lannora.dictroid.lang.zh.ChineseSettings.ChineseVariant;
import com.lannora.dictroid.util.Language;
import com.lannora.dictroid.word.zh.phonetic.MutablePhoneticSequence;
import com.lannora.dictroid.word.zh.phonetic.PhoneticUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.HashSet;

/**
 * One headword from two sources merged into one word, and words matched against text.
 */
@RunWith(RobolectricTestRunner.class)
public class WordMergeTest {

    /**
     * Shared singletons that create words from traditional, simplified and reading strings and
     * parse readings, one for Mandarin and one for Cantonese.
     */
    private final MandarinLanguage cmn = MandarinLanguage.getInstance();
    private final CantoneseAudioSource yue = CantoneseAudioSource.getInstance();

    /**
     * Builds the word's simplified text with its readings in the given phonetic type and keeps
     * only the notes, the bracketed readings such as "(cháng/zhǎng)".
     */
    private static String notes(ZhMatchable word,
                                com.lannora.dictroid.word.zh.phonetic.PhoneticType type) {
        return ZhTextBuilder.newBuilder(word, ChineseVariant.SIMP, type).getNotes(false).toString();
    }

    @Test
    public void twoReadingsBecomeAlternatives() {
        WordAccumulator accumulator = WordAccumulator.of(cmn.createWord("長", "长", "chang2"));
        // accept gives true for a new reading and false for a duplicate of one already held, so
        // the merged word keeps two readings, not three.
        assertTrue(accumulator.accept(cmn.createWord("長", "长", "zhang3")));
        assertFalse(accumulator.accept(cmn.createWord("長", "长", "chang2")));
        ZhMatchable merged = accumulator.getWord();
        assertEquals(2, ZhWordUtils.simpleWords(merged).size());
        assertEquals("长", ZhWordUtils.toText(merged, ChineseVariant.SIMP));
        // The notes join the readings with a slash in the order they were accepted: chang2 first,
        // then zhang3.
        assertEquals("(cháng/zhǎng)", notes(merged, PhoneticType.PINYIN_MARKED));
        // a result row shows, of the merged readings, the one holding the query
        HanziWord zhang = new Framework(RuntimeEnvironment.getApplication()).getHosts().get(0)
                .getConverter("zhang").convert(accumulator);
        // The converter for the query "zhang" picks zhang3, not chang2, the first reading
        // accepted.
        assertEquals("zhang3", PhoneticUtils.toPinyin(zhang.getPhonetic()));
        // a third reading makes another word, and a single reading is that reading as a key
        WordAccumulator three = WordAccumulator.of(merged);
        // three now holds chang2, zhang3 and zhang4; the check below runs both ways, so equals is
        // symmetric between the two-reading and three-reading words.
        three.accept(cmn.createWord("長", "长", "zhang4"));
        assertFalse(merged.equals(three.getWord()));
        assertFalse(three.getWord().equals(merged));
        MutablePhoneticSequence one = new MutablePhoneticSequence(Language.CMN);
        one.add(cmn.parsePhonetic("chang2"));
        // A sequence holding one syllable is equal to that syllable and hashes like it, so the set
        // keeps one element.
        assertEquals(1, new HashSet<>(Arrays.asList(cmn.parsePhonetic("chang2"), one)).size());

        WordAccumulator cantonese = WordAccumulator.of(yue.createWord("行", "行", "hang4"));
        assertTrue(cantonese.accept(yue.createWord("行", "行", "haang4")));
        // Cantonese readings follow the same rule, shown here in Jyutping with superscript tones.
        assertEquals("(hang⁴/haang⁴)", notes(cantonese.getWord(), RomanizationStyle.JYUTPING_SUPERSCRIPT));
    }

    @Test
    public void wordWithReadingCoversWordWithout() {
        HanziWord withReading = cmn.createWord("中國", "中国", "zhong1 guo2");
        HanziWord without = cmn.createWord("中國", "中国", null);
        // combine gives back the very object that has the reading, whichever argument comes first.
        assertSame(withReading, WordCombiner.combine(without, withReading));
        assertSame(withReading, WordCombiner.combine(withReading, without));
    }

    @Test
    public void lookupMatchesTheStartOfText() {
        HanziWord word = cmn.createWord("中國", "中国", "zhong1 guo2");
        MatchState<?> simplified = word.lookup("中国人", true);
        // position counts the characters matched: 2 for 中国 at the start of 中国人.
        assertEquals(2, simplified.position);
        // Text in the simplified form counts as fully simplified and not as traditional, since the
        // two forms of 国 differ.
        assertTrue(simplified.isFullySimp());
        assertFalse(simplified.isFullyTrad());
        MatchState<?> traditional = word.lookup("中國人", true);
        assertTrue(traditional.isFullyTrad());
        assertFalse(traditional.isFullySimp());
        // A text whose start does not match gives null, not a state.
        assertNull(word.lookup("日本", true));

        WordAccumulator accumulator = WordAccumulator.of(yue.createWord("行", "行", "hang4"));
        accumulator.accept(yue.createWord("行", "行", "haang4"));
        MatchState<?> merged = accumulator.getWord().lookup("行人", true);
        assertEquals(1, merged.position);
        // The state holds the merged word itself, not one of its readings.
        assertSame(accumulator.getWord(), merged.word);

        // every alternate that matches, not only the longest
        WordAccumulator forms = WordAccumulator.of(cmn.createWord("台", "台", "tai2"));
        forms.accept(cmn.createWord("臺", "台", "tai2"));
        // 臺 is only the traditional form of the second word, yet it matches its first character.
        assertEquals(1, forms.getWord().lookup("臺灣", false).position);
        WordAccumulator lengths = WordAccumulator.of(word);
        lengths.accept(cmn.createWord("中", "中", "zhong1"));
        // Both 中 (1) and 中國 (2) match the start of 中國人, and the position comes out as 2.
        assertEquals(2, lengths.getWord().lookup("中國人", false).position);
    }
}
