package com.lannora.dictroid.word.zh.phonetic;

/**
 * Callback for {@link PhoneticContainer#visitSyllables}.
 */
public interface SyllableVisitor {

    /**
     * @return true to continue, false to stop the walk
     */
    boolean visit(PhoneticSyllable syllable);
}
