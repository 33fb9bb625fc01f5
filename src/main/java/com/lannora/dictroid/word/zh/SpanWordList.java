/*
 * Holds variant HanziWords whose syllable lengths fall between start and end. These bounds serve
 * as getMinLength and getMaxLength, so the word is variable-length whenever they differ. add and
 * merge build new lists and pass them to ZhWordUtils.combineWords, and lookup, filter and
 * acceptsFlags delegate to ZhWordUtils helpers.
 */
package com.lannora.dictroid.word.zh;

import com.lannora.dictroid.util.Language;

import java.util.ArrayList;
import java.util.List;

/**
 * A compound chinese multi-hanzi word.
 * 
 */
public class SpanWordList extends AbstractZhWord implements SimpleWord {

    private final List<HanziWord> words;

    private int start;

    private int end;

    private boolean simple = false;

    private int flags;

    SpanWordList(List<HanziWord> words, int start, int end, int flags,
            boolean simple, Language language) {
        super(language);
        this.words = words;
        this.start = start;
        this.end = end;
        this.flags = flags;
        this.simple = simple;
    }

    @Override
    public int getMinLength() {
        return start;
    }

    @Override
    public int getMaxLength() {
        return end;
    }

    @Override
    public boolean isVariableLength() {
        return start != end;
    }

    @Override
    public void render(WordRenderer renderer) {
        renderer.addVariants(words);
    }

    @Override
    public int getFlags() {
        // Returns the flags given to the constructor.
        return flags;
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
     * With start 1 and end 3, a word of length 4 fails at once, while a word of length 2 is
     * compared with each held word by isEquivalent.
     */
    @Override
    public boolean contains(HanziWord other) {
        int len = other.getLength();
        // A cheap length check comes before the linear scan with isEquivalent.
        if (len < start || len > end)
            return false;
        for (HanziWord word : words)
            if (ZhWordUtils.isEquivalent(word, other))
                return true;
        return false;
    }

    /**
     * Unlike FixedSpanWordList.add, no length check is made. A word equal to a held one returns
     * this; any other word goes into a new list, at the end when append is true or at the front
     * otherwise, and combineWords turns that list into the result.
     */
    @Override
    public ZhMatchable add(HanziWord word, boolean append) {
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
     * Accepts only SpanWordList or FixedSpanWordList and gives null for any other type. The result
     * lists this word's entries first, then the other's entries not already present by equals.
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

}
