package com.lannora.dictroid.word.zh.phonetic;

/**
 * A phonetic that may carry a tone. The unknown syllable reports no tone and tone 0.
 */
public interface TonedPhonetic extends Phonetic {

    /**
     * @return true if there is a tone associated with this phonetic syllable
     */
    boolean hasTone();

    /**
     * @return the tone, where 0 indicates no tone
     */
    int getTone();
}
