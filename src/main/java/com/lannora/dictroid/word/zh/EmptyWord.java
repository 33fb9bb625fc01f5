/*
 * Stands for a word with no text, phonetic or length, and keeps one shared instance per Language
 * in a static cache that of fills on first use. It acts as a neutral element: combineWith yields
 * the other word, contains, lookup and filter find nothing, visits succeed without visiting
 * anything, and it equals any ZhWord that ZhWordUtils.isNullOrEmpty accepts.
 */
package com.lannora.dictroid.word.zh;

import com.lannora.dictroid.lang.zh.ChineseLanguage;
import com.lannora.dictroid.util.Language;
import com.lannora.dictroid.word.zh.phonetic.SimplePhonetic;

import java.util.HashMap;
import java.util.Map;

/**
 * An empty chinese word, with one shared instance per language.
 * 
 */
public class EmptyWord implements HanziWord, MatchableZhWord {

    /**
     * Only read and written inside the synchronized of, because a HashMap allows no concurrent
     * updates.
     */
    private static final Map<Language, EmptyWord> cache = new HashMap<Language, EmptyWord>();

    private final Language base;

    /**
     * Goes through extendWith, which returns null, so filtering the empty word never yields a
     * match.
     */
    @Override
    public ZhMatchable filter(HanziWord other, boolean exactMatch) {
        return extendWith(other, exactMatch);
    }

    private EmptyWord(Language base) {
        this.base = base;
    }

    /**
     * Returns the cached instance for base and creates it on first use, so repeated calls with an
     * equal Language return the same object.
     */
    public synchronized static HanziWord of(Language base) {
        EmptyWord word = cache.get(base);
        if (word == null) {
            word = new EmptyWord(base);
            cache.put(base, word);
        }
        return word;
    }

    /**
     * Creates a language from base and casts it; a result that is not a ChineseLanguage throws
     * ClassCastException.
     */
    @Override
    public ChineseLanguage getLanguage() {
        return (ChineseLanguage) base.createLanguage();
    }

    @Override
    public Language getLanguageKey() {
        return base;
    }

    @Override
    public boolean isEmpty() {
        return true;
    }

    /**
     * Combining this with a word leaves that word unchanged.
     */
    @Override
    public ZhMatchable combineWith(HanziWord otherWord) {
        return otherWord;
    }

    @Override
    public boolean matchesPattern(SimpleWordVisitor visitor) {
        return true;
    }

    @Override
    public boolean forEachHanzi(HanziVisitor visitor) {
        return true;
    }

    @Override
    public boolean isSimple() {
        return false;
    }

    @Override
    public boolean contains(HanziWord other) {
        return false;
    }

    @Override
    public boolean visitSyllables(SyllableVisitor visitor) {
        return true;
    }

    /**
     * Reports true for every text.
     */
    @Override
    public boolean containsText(String text) {
        return true;
    }

    @Override
    public MatchState lookup(String remaining, boolean strict) {
        return null;
    }

    @Override
    public HanziWord extendWith(HanziWord word, boolean allowDisjoint) {
        return null;
    }

    @Override
    public SimplePhonetic getPhonetic() {
        return null;
    }

    @Override
    public int getFlags() {
        return 3;
    }

    @Override
    public void render(WordRenderer renderer) {
    }

    @Override
    public int getLength() {
        return 0;
    }

    @Override
    public int hashCode() {
        return 0;
    }

    @Override
    public boolean hasSimplified() {
        return false;
    }

    @Override
    public String getSimplified() {
        return null;
    }

    @Override
    public boolean hasTraditional() {
        return false;
    }

    @Override
    public String getTraditional() {
        return null;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof ZhWord)) {
            return false;
        }
        return ZhWordUtils.isNullOrEmpty((ZhWord) o);
    }

    @Override
    public String toString() {
        return "<empty zh word>";
    }

}
