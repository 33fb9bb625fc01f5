/*
 * Builds one word from two traditional forms, 台 and 臺, that share a simplified form and reading,
 * then shows it as traditional text: the display text has the forms in parentheses and
 * slash-joined, while getTraditional(true) gives the same list without parentheses.
 */
package com.lannora.dictroid.word.zh;

import static org.junit.Assert.assertEquals;

import com.lannora.dictroid.lang.pinyin.MandarinLanguage;
import com.lannora.dictroid.lang.pinyin.PhoneticType;
import com.lannora.dictroid.lang.zh.ChineseSettings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HanziTextBuilderTest {

    @Test
    public void alternatesAloneLoseTheirParentheses() {
        MandarinLanguage cmn = MandarinLanguage.getInstance();
        // The accumulator starts from 台; the next call adds 臺 as an alternate form of the same
        // word.
        WordAccumulator forms = WordAccumulator.of(cmn.createWord("台", "台", "tai2"));
        forms.accept(cmn.createWord("臺", "台", "tai2"));
        HanziTextBuilder text = HanziTextBuilder.create(forms.getWord(), ChineseSettings.ChineseVariant.TRAD,
                null, PhoneticType.PINYIN_MARKED, null, ChineseSettings.Source.HANZI, null, false);
        assertEquals("(台/臺)", text.buildDisplayText().toString());
        assertEquals("台/臺", text.getTraditional(true).toString());
    }
}
