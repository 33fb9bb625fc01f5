/*
 * Represents a word made of consecutive runs, each a SimpleWord, together with the flat list of
 * HanziWords those runs spell out; WordBuilder.build creates it and precomputes its flags, simple
 * status and length bounds. lookup consumes text run by run through one shared MatchState, and
 * filter narrows the runs one after another against a shrinking exemplar. Both rebuild through a
 * fresh WordBuilder only when some run came back changed. forEach and contains work on the flat
 * word list, while render, matchesPattern and acceptsFlags work on the runs.
 */
package com.lannora.dictroid.word.zh;

import com.lannora.dictroid.util.Language;
import com.lannora.dictroid.util.Log;

import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * A sequence of adjacent chained words.
 * 
 */
public class ChainedWord extends AbstractZhWord implements MatchableZhWord {

    static String tag = "ChainedWord";

    private final List<SimpleWord> runs;

    private final List<HanziWord> words;

    private final boolean simple;

    private final int flags;

    private final int minLength;

    private final int maxLength;

    /**
     * Stores both lists as given, without checks; WordBuilder.build passes a fresh copy of its
     * runs.
     */
    ChainedWord(List<SimpleWord> runs, List<HanziWord> words, int flags,
            boolean simple, int minLength, int maxLength, Language language) {
        super(language);
        this.runs = runs;
        this.words = words;
        this.flags = flags;
        this.simple = simple;
        this.minLength = minLength;
        this.maxLength = maxLength;
    }

    @Override
    public boolean isSimple() {
        return simple;
    }

    /**
     * getMinLength and getMaxLength report the minimum and maximum lengths. The flags field is only
     * what getFlags returns.
     */
    @Override
    public int getMinLength() {
        return minLength;
    }

    @Override
    public int getMaxLength() {
        return maxLength;
    }

    @Override
    public boolean isVariableLength() {
        return minLength != maxLength;
    }

    @Override
    public boolean matchesPattern(SimpleWordVisitor visitor) {
        for (SimpleWord run : runs) {
            if (!visitor.visit(run)) {
                return false;
            }
        }
        return true;
    }

    @Override
    public void render(WordRenderer renderer) {
        for (SimpleWord run : runs)
            run.render(renderer);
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
     * Lengths outside minLength..maxLength fail at once. Otherwise the predicate stops forEach at
     * the first word ZhWordUtils.isEquivalent accepts, and records the hit in an AtomicBoolean
     * because the anonymous class cannot assign a local variable.
     */
    @Override
    public boolean contains(final HanziWord other) {
        if (other.getLength() < minLength)
            return false;
        else if (other.getLength() > maxLength)
            return false;
        final AtomicBoolean result = new AtomicBoolean(false);
        this.forEach(new HanziWordPredicate() {
            public boolean test(HanziWord elem) {
                if (ZhWordUtils.isEquivalent(elem, other)) {
                    result.set(true);
                    return false;
                }
                return true;
            }
        });
        return result.get();
    }

    /**
     * Only an empty word or one already in words is accepted, and both leave this unchanged; any
     * other word gives null.
     */
    @Override
    public ZhMatchable add(HanziWord word, boolean append) {
        if (word.isEmpty())
            return this;
        if (words.contains(word))
            return this;
        return null;
    }

    @Override
    public CompoundWord merge(CompoundWord other) {
        return this.equals(other) ? this : null;
    }

    /**
     * Each run is looked up on the text left over by the previous runs, and absorb adds that run's
     * relative position to the running one. With text ABCD, a first run matching 2 characters and
     * a second matching 1, the state ends at position 3. Running out of text before the last run,
     * or any run failing, yields null.
     */
    @Override
    public MatchState lookup(String remaining, boolean allowTraditional) {
        WordBuilder lb = new WordBuilder(language);
        MatchState state = new MatchState<CompoundWord>(remaining);
        boolean changed = false;
        for (SimpleWord run : runs) {
            if (!state.hasRemaining())
                return null;
            MatchState lookedUp = run.lookup(state.getRemaining(), true);
            if (lookedUp == null)
                return null;
            ZhMatchable filteredRun = lookedUp.word;
            if (ZhWordUtils.isVariableLength(filteredRun))
                Log.d(tag,
                        "filtered run has variable length but should be fixed length: "
                                + filteredRun);
            if (filteredRun != run)
                changed = true;
            lb.append(filteredRun);
            state.absorb(lookedUp);
        }
        // At least one recorded match is required; the word becomes this when every run came back
        // as itself.
        if (state.hasMatch()) {
            if (changed)
                state.word = lb.build();
            else
                state.word = this;
            return state;
        } else {
            return null;
        }
    }

    /**
     * After each run is filtered, the exemplar is cut to its suffix past that run's largest
     * syllable count, so the next run is compared with what follows. Runs of 2 and 1 syllables
     * against a 3-syllable exemplar first see all 3 syllables, then the last 1. Any run filtered
     * to null makes the whole result null.
     */
    @Override
    public ZhMatchable filter(HanziWord exemplar, boolean exactMatch) {
        ZhMatchable result = this;
        WordBuilder lb = new WordBuilder(language);
        boolean changed = false;
        for (SimpleWord run : runs) {
            ZhMatchable filteredRun = run.filter(exemplar, true);
            if (filteredRun == null)
                return null;
            if (ZhWordUtils.isVariableLength(filteredRun))
                Log.d(tag,
                        "filtered run has variable length but should be fixed length: "
                                + filteredRun);
            if (filteredRun != run)
                changed = true;
            lb.append(filteredRun);
            exemplar = ZhWordUtils.suffixFrom(exemplar,
                    ZhWordUtils.maxSyllableCount(filteredRun));
        }
        if (changed)
            result = lb.build();
        return result;
    }

    @Override
    public boolean acceptsFlags(boolean checkSimplified, boolean checkTraditional, boolean checkPhonetic) {
        // Every run must pass isConsistent.
        for (SimpleWord run : runs) {
            if (!ZhWordUtils.isConsistent(run, checkSimplified, checkTraditional, checkPhonetic))
                return false;
        }
        return true;
    }

    @Override
    public int getFlags() {
        return flags;
    }

}
