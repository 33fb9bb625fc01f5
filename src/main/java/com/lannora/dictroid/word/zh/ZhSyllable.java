/*
 * Contract for one Chinese syllable: ZhSyllableEntry pairs it with a phonetic and delegates lookup
 * and containment to it, and ZhTextBuilder reads its simplified and traditional text.
 */
package com.lannora.dictroid.word.zh;

/**
 * A single Chinese syllable.
 */
public interface ZhSyllable extends ZhWordPart {

    @Override
    public String getSimplified();

    @Override
    public String getTraditional();

    public int getCodePointCount();

    public boolean hasAlternates();

    public MatchState findEntry(String text);

    public boolean contains(ZhWordPart hanziWord);

    public void appendTo(StringBuilder simp, StringBuilder trad);

    public boolean isHanzi();

    public boolean matches(ZhSyllable other);

}
