package com.lannora.dictroid.word.zh.phonetic;

import com.lannora.dictroid.util.Language;

/**
 * Syllable whose raw phonetic is the base syllable followed by its tone number.
 */
public abstract class NumberedPhonetic extends BasePhonetic {
    protected final String syllable;
    protected final int tone;

    public NumberedPhonetic(String syllable, int tone, Language language) {
        // The raw phonetic is the syllable followed by the tone digit, so "ma" with tone 3 gives
        // "ma3". The tone is not range-checked here.
        super((syllable + tone), language);
        this.syllable = syllable;
        this.tone = tone;
    }

    @Override
    public final boolean hasTone() {
        return true;
    }

    @Override
    public final int getTone() {
        return tone;
    }
}
