/*
 * Takes a word in pieces (single syllables, word parts with a phonetic, variant lists and simple
 * hanzi lists) and gives back the combined display text through getText.
 */
package com.lannora.dictroid.word.zh;

import com.lannora.dictroid.word.zh.phonetic.Phonetic;
import com.lannora.dictroid.word.zh.phonetic.PhoneticSyllable;
import com.lannora.dictroid.word.zh.phonetic.SimplePhonetic;

import java.util.List;

public interface WordRenderer {

    WordRenderer addWord(ZhWord word);

    CharSequence getText();

    WordRenderer addWordHanzis(ZhWordPart word, Phonetic lexeme);

    WordRenderer addWordEntry(ZhSyllable syllable, PhoneticSyllable phoneticSyllable);

    WordRenderer addVariants(List<HanziWord> variants);

    WordRenderer addSimpleHanzis(List<ZhWordPart> parts, SimplePhonetic phonetic);

}
