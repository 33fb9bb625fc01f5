/*
 * Callback for one syllable and its index; ZhSyllableEntry.visitSyllables returns its answer
 * unchanged.
 */
package com.lannora.dictroid.word.zh;

public interface SyllableVisitor {

    public boolean visit(int syllableIndex, ZhSyllable syllable);
}
