/*
 * Robolectric tests of how readings and words turn into text. Readings are parsed once by the
 * Mandarin or Cantonese language and then formatted in each romanization through PhoneticUtils.
 * Words are written in the chosen script through ZhWordUtils and ZhTextBuilder; in the combined
 * script, characters shared by both forms show as dashes. A syllable run of unknown readings keeps
 * the language it was made for.
 */
package com.lannora.dictroid.word.zh;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import com.lannora.dictroid.lang.pinyin.MandarinLanguage;
import com.lannora.dictroid.lang.pinyin.PhoneticType;
import com.lannora.dictroid.lang.yue.CantoneseAudioSource;
import com.lannora.dictroid.lang.yue.RomanizationStyle;
import com.lannora.dictroid.lang.zh.ChineseSettings.ChineseVariant;
import com.lannora.dictroid.util.Language;
import com.lannora.dictroid.word.zh.phonetic.PhoneticStringBuilder;
import com.lannora.dictroid.word.zh.phonetic.PhoneticUtils;
import com.lannora.dictroid.word.zh.phonetic.SimplePhonetic;
import com.lannora.dictroid.word.zh.phonetic.SyllableRun;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;

/**
 * Readings in each romanization, and words as text in the chosen script.
 */
@RunWith(RobolectricTestRunner.class)
public class ReadingDisplayTest {

    private final MandarinLanguage cmn = MandarinLanguage.getInstance();
    private final CantoneseAudioSource yue = CantoneseAudioSource.getInstance();

    @Test
    public void pinyinShowsToneMarksAndZhuyin() {
        // lv is written as lǜ, and tone 5 gets no mark.
        SimplePhonetic pinyin = cmn.parsePhonetic("zhong1 guo2 lv4 de5");
        assertEquals("zhōng guó lǜ de", PhoneticUtils.format(pinyin, PhoneticType.PINYIN_MARKED));
        // Tone 1 gets no mark in Zhuyin, and tone 5 is shown as ˙.
        assertEquals("ㄓㄨㄥ ㄍㄨㄛˊ ㄌㄩˋ ㄉㄜ˙", PhoneticUtils.format(pinyin, PhoneticType.ZHUYIN_MARKED));
        assertEquals("zhong1 guo2 lv4 de5", PhoneticUtils.format(pinyin, PhoneticType.PINYIN_NUMBERED));
        // A single syllable starting with a vowel carries its mark on that vowel.
        assertEquals("ér", PhoneticUtils.format(cmn.parsePhonetic("er2"), PhoneticType.PINYIN_MARKED));
    }

    @Test
    public void jyutpingShowsNumberedSuperscriptAndYale() {
        SimplePhonetic jyutping = yue.parsePhonetic("gwong2 dung1 jan4 jyut6");
        assertEquals("gwong2 dung1 jan4 jyut6",
                PhoneticUtils.format(jyutping, RomanizationStyle.JYUTPING_NUMBERED));
        assertEquals("gwong² dung¹ jan⁴ jyut⁶",
                PhoneticUtils.format(jyutping, RomanizationStyle.JYUTPING_SUPERSCRIPT));
        // Yale marks the tones with accents and adds h after the vowel for low tones, as in yàhn
        // and yuht.
        assertEquals("gwóng dūng yàhn yuht", PhoneticUtils.format(jyutping, RomanizationStyle.YALE_MARKED));
        // Numbered Yale keeps the digits but spells j as y.
        assertEquals("gwong2 dung1 yan4 yut6",
                PhoneticUtils.format(jyutping, RomanizationStyle.YALE_NUMBERED));
        // a syllable outside the table but made of a known onset and rime
        assertEquals("bim¹ si¹", PhoneticUtils.format(yue.parsePhonetic("bim1 si1"),
                RomanizationStyle.JYUTPING_SUPERSCRIPT));
    }

    @Test
    public void unknownRunsKeepTheirLanguage() {
        // A run of three unknown syllables keeps the language it was made for.
        assertSame(Language.CMN, SyllableRun.ofLength(3, Language.CMN).getLanguage());
        assertSame(Language.YUE, SyllableRun.ofLength(3, Language.YUE).getLanguage());
    }

    @Test
    public void wordTextInChosenScriptDashesIdenticalCharacters() {
        HanziWord mandarin = cmn.createWord("中國", "中国", "zhong1 guo2");
        assertEquals("中国", ZhWordUtils.toText(mandarin, ChineseVariant.SIMP));
        assertEquals("中國", ZhWordUtils.toText(mandarin, ChineseVariant.TRAD));
        // Combined script: simplified first, then the traditional form in brackets, with a dash
        // for each character both forms share.
        assertEquals("中国[-國]", ZhWordUtils.toText(mandarin, ChineseVariant.SIMP_TRAD));
        ZhTextBuilder text = ZhTextBuilder.newBuilder(mandarin, ChineseVariant.SIMP_TRAD, null);
        assertEquals("中国[-國]", text.getText().toString());
        // renderText(true) puts a space before the bracket.
        assertEquals("中国 [-國]", text.renderText(true).toString());
        assertEquals("中国", text.getSimplified(false).toString());
        // a list of one alternative is written as that word, its reading in the notes
        ZhTextBuilder single = new ZhTextBuilder(new StringBuilder(), null,
                new PhoneticStringBuilder(PhoneticType.PINYIN_MARKED, Language.CMN), ChineseVariant.SIMP, Language.CMN);
        single.addWordList(Collections.singletonList(mandarin), cmn.parsePhonetic("zhong1 guo2"));
        assertEquals("中国", single.getText().toString());
        assertEquals("zhōng guó", single.getNotes(false).toString());
        HanziWord cantonese = yue.createWord("飲茶", "饮茶", "jam2 caa4");
        assertEquals("飲茶", ZhWordUtils.toText(cantonese, ChineseVariant.TRAD));
        // Here the first character differs and the second is shared, so the dash comes second.
        assertEquals("饮茶[飲-]", ZhWordUtils.toText(cantonese, ChineseVariant.SIMP_TRAD));
    }
}
