/*
 * Holds variant HanziWords that share one syllable length, which the constructor supplies together
 * with the flags and simple status. add and merge build new word lists and pass them to
 * ZhWordUtils.combineWords to produce the result, while lookup, filter and acceptsFlags hand this
 * word to ZhWordUtils helpers. contains and add check the length first, so words of another length
 * are never matched or added here.
 */
package com.lannora.dictroid.word.zh;

import com.lannora.dictroid.util.Language;

import java.util.ArrayList;
import java.util.List;

/**
 * A compound chinese multi-hanzi word where all word components are the same
 * length.
 * 
 */
public class FixedSpanWordList extends AbstractZhWord implements SimpleWord {

    /**
     * All words have this one length. It is the value of getMinLength, getMaxLength and the check
     * in contains.
     */
    private final List<HanziWord> words;

    private int length;

    private boolean simple = false;

    private final int flags;

    /**
     * Takes the list as given; the constructor does not check that each word has the given length.
     */
    FixedSpanWordList(List<HanziWord> words, int length,
            int flags, boolean simple, Language language) {
        super(language);
        this.words = words;
        this.length = length;
        this.flags = flags;
        this.simple = simple;
    }

    @Override
    public int getMinLength() {
        return length;
    }

    @Override
    public int getMaxLength() {
        return length;
    }

    @Override
    public void render(WordRenderer renderer) {
        renderer.addVariants(words);
    }

    @Override
    public boolean isSimple() {
        return simple;
    }

    @Override
    public boolean forEach(HanziWordPredicate visitor) {
        for (HanziWord word : words) {
            if (!visitor.test(word)) {
                return false;
            }
        }
        return true;
    }

    /**
     * A length mismatch fails before any scan. Otherwise a word counts when
     * ZhWordUtils.isEquivalent pairs it with some held word, a different test from the equals that
     * add uses.
     */
    @Override
    public boolean contains(HanziWord other) {
        if (length != other.getLength())
            return false;
        for (HanziWord word : words)
            if (ZhWordUtils.isEquivalent(word, other))
                return true;
        return false;
    }

    /**
     * A word of another length gives null, and one already held per equals gives this unchanged.
     * Otherwise a new list gets the word at the end when append is true or at the front otherwise,
     * and combineWords turns that list into the result; words itself is not modified.
     */
    @Override
    public ZhMatchable add(HanziWord word, boolean append) {
        if (word.getLength() != length)
            return null;
        if (words.contains(word))
            return this;
        List<HanziWord> next = new ArrayList<HanziWord>(words);
        if (append)
            next.add(word);
        else
            next.add(0, word);
        return ZhWordUtils.combineWords(next);
    }

    /**
     * Only SpanWordList and FixedSpanWordList are merged; other types give null. The union keeps
     * this list's order and adds the other's words not already present, so [a, b] merged with [b,
     * c] gives [a, b, c]. The result of combineWords is cast to CompoundWord.
     */
    @Override
    public CompoundWord merge(CompoundWord other) {
        CompoundWord result = null;
        if (other instanceof SpanWordList
                || other instanceof FixedSpanWordList) {
            final List<HanziWord> merged = new ArrayList<HanziWord>(this.words);
            other.forEach(new HanziWordPredicate() {
                @Override
                public boolean test(HanziWord word) {
                    if (!merged.contains(word)) {
                        merged.add(word);
                    }
                    return true;
                }
            });
            result = (CompoundWord) ZhWordUtils.combineWords(merged);
        }
        return result;
    }

    @Override
    public MatchState lookup(String remaining, boolean allowTraditional) {
        return ZhWordUtils.matchPrefix(this, remaining, allowTraditional);
    }

    @Override
    public ZhMatchable filter(HanziWord exemplar, boolean allowTraditional) {
        return ZhWordUtils.restrictToMatching(this, exemplar, allowTraditional);
    }

    @Override
    public boolean acceptsFlags(boolean checkSimplified, boolean checkTraditional, boolean checkPhonetic) {
        return ZhWordUtils.isCompoundConsistent(this, checkSimplified, checkTraditional, checkPhonetic);
    }

    /**
     * Returns the flags given to the constructor.
     */
    @Override
    public int getFlags() {
        return flags;
    }

    /**
     * Always fixed length, matching getMinLength() == getMaxLength().
     */
    @Override
    public boolean isVariableLength() {
        return false;
    }
}
