/*
 * Holds a word's simplified and traditional forms and its reading, copied from the word when the
 * span is made, so a flashcard field can keep them without the word itself.
 */
package com.lannora.dictroid.ui;

import com.lannora.dictroid.word.zh.HanziWord;
import com.lannora.dictroid.word.zh.phonetic.Phonetic;

/**
 * Marks a Chinese word inside a text, such as a word that a definition refers to. A flashcard
 * field keeps it as a chinese_word span.
 */
public class ChineseWordSpan {
    public final String simplified;
    public final String traditional;
    public final Phonetic phonetic;

    public ChineseWordSpan(HanziWord word) {
        simplified = word.getSimplified();
        traditional = word.getTraditional();
        phonetic = word.getPhonetic();
    }
}
