/*
 * Checks the tone change that MandarinLanguage.getSandhiPinyin gives the first syllable of a
 * two-syllable word. Each word is first built with createWord and split into syllables by
 * ZhWordUtils.syllableList. A null result means the first syllable keeps its tone.
 */
package com.lannora.dictroid.lang.pinyin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.lannora.dictroid.word.zh.ZhSyllableEntry;
import com.lannora.dictroid.word.zh.ZhWordUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

/**
 * Mandarin tone sandhi of 一, 不 and two third tones.
 */
@RunWith(RobolectricTestRunner.class)
public class ToneSandhiTest {

    private static String sandhi(String traditional, String simplified, String pinyin) {
        List<ZhSyllableEntry> syllables = ZhWordUtils.syllableList(
                MandarinLanguage.getInstance().createWord(traditional, simplified, pinyin));
        // Only the first two syllables are passed, so every word given here needs at least two.
        // The result is the changed reading of the first syllable, or null.
        return MandarinLanguage.getSandhiPinyin(syllables.get(0), syllables.get(1));
    }

    @Test
    public void yiBuAndThirdTones() {
        assertEquals("bu2", sandhi("不是", "不是", "bu4 shi4"));
        assertNull(sandhi("不好", "不好", "bu4 hao3"));
        assertEquals("yi2", sandhi("一個", "一个", "yi1 ge4"));
        assertEquals("yi4", sandhi("一天", "一天", "yi1 tian1"));
        assertEquals("ni2", sandhi("你好", "你好", "ni3 hao3"));
        assertNull(sandhi("中國", "中国", "zhong1 guo2"));
        // a word with only one script known
        assertEquals("yi2", sandhi("一個", null, "yi1 ge4"));
        assertEquals("yi2", sandhi(null, "一个", "yi1 ge4"));
        // no tone to change
        assertNull(sandhi("一個", "一个", "yi1 qqq4"));
        // With no syllables at all, the tone lookup answers -1 rather than failing.
        assertEquals(-1, MandarinLanguage.getSandhiTone(null, null));
    }
}
