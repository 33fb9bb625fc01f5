package com.lannora.dictroid.word.zh.phonetic;

/**
 * A phonetic that can report how many syllables it spans.
 */
public interface SizedPhonetic extends Phonetic {

    /**
     * @return the number of syllables in this phonetic
     */
    int getSyllableCount();
}
