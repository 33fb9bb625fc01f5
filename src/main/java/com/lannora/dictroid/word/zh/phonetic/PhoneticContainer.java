package com.lannora.dictroid.word.zh.phonetic;

/**
 * A phonetic whose syllables can be walked in order.
 */
public interface PhoneticContainer {

    /**
     * Passes each syllable, in order, to the visitor.
     *
     * @return false if the visitor stopped the walk, true otherwise
     */
    boolean visitSyllables(SyllableVisitor visitor);
}
