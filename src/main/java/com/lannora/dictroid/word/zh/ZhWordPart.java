package com.lannora.dictroid.word.zh;

/**
 * A portion of text, made up of Chinese characters or similar.
 */
public interface ZhWordPart extends HanziSource, Sized {

    /**
     * Pass each syllable, in order, to the given visitor.
     */
    public boolean visitSyllables(SyllableVisitor visitor);

    /**
     * ZhSyllableEntry always reports 1 here.
     */
    public int getLength();

    public boolean containsText(String text);

}
