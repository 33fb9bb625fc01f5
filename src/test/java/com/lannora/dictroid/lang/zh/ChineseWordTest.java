/*
 * Builds Mandarin and Cantonese words from a traditional, simplified and reading triple, then
 * checks what the word holds: each script, the reading turned back into numbered pinyin by
 * PhoneticUtils, and the keys Language.splitWord makes of it. It also covers readings that don't
 * line up with the characters, and syllables no table knows, which must keep their raw text.
 */
package com.lannora.dictroid.lang.zh;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.lannora.dictroid.lang.pinyin.MandarinLanguage;
import com.lannora.dictroid.lang.yue.CantoneseAudioSource;
import com.lannora.dictroid.util.Language;
import com.lannora.dictroid.word.zh.HanziWord;
import com.lannora.dictroid.word.zh.ZhSyllableEntry;
import com.lannora.dictroid.word.zh.ZhWordUtils;
import com.lannora.dictroid.word.zh.phonetic.PhoneticUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

/**
 * Words built from dictionary rows (traditional, simplified, reading).
 */
@RunWith(RobolectricTestRunner.class)
public class ChineseWordTest {

    private final MandarinLanguage cmn = MandarinLanguage.getInstance();
    private final CantoneseAudioSource yue = CantoneseAudioSource.getInstance();

    @Test
    public void rowKeepsTraditionalSimplifiedAndReadingInPlace() {
        HanziWord mandarin = cmn.createWord("中國", "中国", "zhong1 guo2");
        assertEquals("中國", mandarin.getTraditional());
        assertEquals("中国", mandarin.getSimplified());
        assertEquals("zhong1 guo2", PhoneticUtils.toPinyin(mandarin.getPhonetic()));
        // keys come out in the order of the columns and field names: trad, simp, phonetic
        assertArrayEquals(new String[]{"中國", "中国", "zhong1 guo2"}, Language.CMN.splitWord(mandarin));

        HanziWord single = cmn.createWordEntry("國", "国", "guo2");
        assertEquals("國", single.getTraditional());
        assertEquals("国", single.getSimplified());

        HanziWord cantonese = yue.createWord("廣東話", "广东话", "gwong2 dung1 waa2");
        assertEquals("廣東話", cantonese.getTraditional());
        assertEquals("广东话", cantonese.getSimplified());
        // Length counts characters, not letters of the reading: three hanzi give 3.
        assertEquals(3, cantonese.getLength());
        assertArrayEquals(new String[]{"廣東話", "广东话", "gwong2 dung1 waa2"},
                Language.YUE.splitWord(cantonese));
        // and back from the keys
        HanziWord back = ZhWordUtils.wordFromKeys(Language.YUE.splitWord(cantonese), yue);
        // splitWord and wordFromKeys are inverses: rebuilding from the three keys yields a word
        // equal to the original.
        assertEquals(cantonese, back);
    }

    @Test
    public void misalignedReadingIsRepaired() {
        // punctuation without a reading gets the unknown syllable
        HanziWord extraHanzi = cmn.createWord("一，二", "一，二", "yi1 er4");
        // The comma between the two hanzi has no reading, so a '?' syllable is put in its place,
        // keeping one syllable per character.
        assertEquals("yi1 ? er4", PhoneticUtils.toPinyin(extraHanzi.getPhonetic()));
        // a reading for punctuation that the hanzi lack is skipped
        HanziWord extraReading = cmn.createWord("你好嗎", "你好吗", "ni3 , hao3 ma5");
        List<ZhSyllableEntry> syllables = ZhWordUtils.syllableList(extraReading);
        // The stray comma in the reading is dropped, so three syllables remain and the second is
        // hao3 rather than the comma.
        assertEquals(3, syllables.size());
        assertEquals("hao3", syllables.get(1).getLexeme().getRawPhonetic());
        assertEquals("ma5", syllables.get(2).getLexeme().getRawPhonetic());
        // Cantonese: letters read as one syllable
        HanziWord letters = yue.createWord("OK啦", "OK啦", "ou1kei1 laa1");
        syllables = ZhWordUtils.syllableList(letters);
        // The two Latin letters share the single reading ou1kei1, so the word has two syllables
        // rather than three.
        assertEquals(2, syllables.size());
        assertEquals("OK", syllables.get(0).getSimplified());
        assertEquals("laa1", syllables.get(1).getLexeme().getRawPhonetic());
        // the multi-letter syllable matches text starting with it
        assertEquals(3, letters.lookup("OK啦嗎", true).position);
    }

    @Test
    public void unknownSyllableKeepsItsText() {
        HanziWord mandarin = cmn.createWord("中國", "中国", "zhong1 qqq2");
        List<ZhSyllableEntry> syllables = ZhWordUtils.syllableList(mandarin);
        // qqq is no pinyin syllable, so its lexeme is invalid while zhong stays valid. Formatting
        // with tone marks converts the valid syllable and leaves qqq2 exactly as written.
        assertTrue(syllables.get(0).getLexeme().isValid());
        assertFalse(syllables.get(1).getLexeme().isValid());
        assertEquals("zhōng qqq2", PhoneticUtils.format(mandarin.getPhonetic(),
                com.lannora.dictroid.lang.pinyin.PhoneticType.PINYIN_MARKED));

        // Cantonese parsing also keeps an unknown syllable's text, and a null reading parses to
        // null.
        assertEquals("xyz9 si1", PhoneticUtils.toPinyin(yue.parsePhonetic("xyz9 si1")));
        assertNull(yue.parsePhonetic(null));
    }
}
