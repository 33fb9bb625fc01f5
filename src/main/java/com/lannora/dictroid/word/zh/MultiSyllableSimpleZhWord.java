/*
 * Holds a Chinese word of several syllables with optional simplified and traditional texts and an
 * optional phonetic, keeping its per-syllable entries in order. Visiting, rendering and text
 * search walk those entries by index, and combining with another word goes through
 * WordCombiner.combineSimple. keepIfCoveredBy backs both extendWith and filter, returning this
 * word only when a reference word's hanzi cover every syllable. Equality checks language, syllable
 * count and then the syllables of the innermost wrapped word.
 */
package com.lannora.dictroid.word.zh;

import com.lannora.dictroid.lang.zh.ChineseLanguage;
import com.lannora.dictroid.util.AndroidUtils;
import com.lannora.dictroid.util.Language;
import com.lannora.dictroid.util.Log;
import com.lannora.dictroid.word.zh.phonetic.SimplePhonetic;

import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

class MultiSyllableSimpleZhWord implements HanziWord, MatchableZhWord {

    private static final String logTag = "MultiSyllableSimpleZhWord";

    /**
     * Either text may be null; hasSimplified and hasTraditional report which are present.
     */
    private final String simplified;
    private final String traditional;
    /**
     * Null when the word has no single phonetic; isSimple reports whether it is set.
     */
    private final SimplePhonetic wordData;
    private final List<ZhSyllableEntry> syllables;
    private final int syllableCount;
    private final int flags;

    MultiSyllableSimpleZhWord(String simplified, String traditional, SimplePhonetic wordData,
                              List<ZhSyllableEntry> syllables) {
        this.simplified = simplified;
        this.traditional = traditional;
        this.wordData = wordData;
        this.syllables = syllables;
        // The list must not be empty, because getLanguage and getLanguageKey read element 0.
        this.syllableCount = syllables.size();
        this.flags = ZhWordUtils.flagsFor(simplified, traditional);
    }

    @Override
    public int getFlags() {
        // The value from flagsFor over the texts, not the syllable count that getLength returns.
        return flags;
    }

    @Override
    public ChineseLanguage getLanguage() {
        return syllables.get(0).getLanguage();
    }

    @Override
    public Language getLanguageKey() {
        return syllables.get(0).getLanguageKey();
    }

    @Override
    public int getLength() {
        return syllableCount;
    }

    @Override
    public boolean hasSimplified() {
        return simplified != null;
    }

    @Override
    public boolean hasTraditional() {
        return traditional != null;
    }

    @Override
    public boolean isSimple() {
        return wordData != null;
    }

    @Override
    public SimplePhonetic getPhonetic() {
        return wordData;
    }

    @Override
    public boolean contains(HanziWord otherWord) {
        return ZhWordUtils.isEquivalent(this, otherWord);
    }

    @Override
    public void render(WordRenderer renderer) {
        // Each syllable entry is handed to the renderer in order, one call per syllable.
        for (ZhSyllableEntry syllable : syllables) {
            renderer.addWord(syllable);
        }
    }

    @Override
    public MatchState lookup(String query, boolean searchTraditional) {
        // The match state from the prefix match is given this word before it is returned; a null
        // result means the query does not match.
        final MatchState ret = ZhWordUtils.matchTextPrefix(this, query);
        if (ret != null) {
            ret.word = this;
        }
        return ret;
    }

    @Override
    public HanziWord extendWith(HanziWord referenceWord, boolean last) {
        return keepIfCoveredBy(referenceWord, last);
    }

    @Override
    public ZhMatchable filter(HanziWord referenceWord, boolean exactMatch) {
        return keepIfCoveredBy(referenceWord, exactMatch);
    }

    /**
     * @return this word if every syllable matches the reference word's hanzi, otherwise null
     */
    public MultiSyllableSimpleZhWord keepIfCoveredBy(HanziWord referenceWord, boolean ignored) {
        // The anonymous visitor can only capture effectively final locals, so the result is kept
        // in an AtomicBoolean. For a three-syllable word, visits at indices 0 and 1 return true to
        // go on while they match, and a match at index 2 sets covered and returns false to stop;
        // any mismatch stops with covered still false.
        final AtomicBoolean covered = new AtomicBoolean(false);

        referenceWord.forEachHanzi(new HanziVisitor() {
            @Override
            public boolean visit(int i, ZhSyllableEntry syllable) {
                if (syllables.get(i).contains(syllable)) {

                    if (i < syllables.size() - 1) {
                        return true;
                    } else {
                        covered.set(true);
                    }

                }
                return false;
            }
        });

        if (covered.get()) {
            return this;
        } else {
            return null;
        }

    }

    @Override
    public String getSimplified() {
        return simplified;
    }

    @Override
    public String getTraditional() {
        return traditional;
    }

    @Override
    public ZhMatchable combineWith(HanziWord otherWord) {
        // Null means the two words could not be combined directly, and WordCombiner then falls
        // back to combining by fundamental words.
        return WordCombiner.combineSimple(this, otherWord);
    }

    @Override
    public boolean forEachHanzi(HanziVisitor visitor) {
        // Stops at the first visit that returns false and reports false; true means every syllable
        // was visited.
        for (int i = 0; i < syllables.size(); i++) {
            if (!visitor.visit(i, syllables.get(i))) {
                return false;
            }
        }
        return true;
    }

    @Override
    public boolean visitSyllables(SyllableVisitor visitor) {
        for (int i = 0; i < syllables.size(); i++) {
            // Works like forEachHanzi, but passes each entry's syllable rather than the entry
            // itself.
            if (!visitor.visit(i, syllables.get(i).getSyllable())) {
                return false;
            }
        }
        return true;
    }

    @Override
    public boolean matchesPattern(SimpleWordVisitor visitor) {
        return ZhWordUtils.forEachFundamentalSyllable(this, visitor);
    }

    @Override
    public int hashCode() {
        return ZhWordUtils.hashKey(this);
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == this) {
            return true;
        }
        if (!(obj instanceof ZhWord)) {
            return false;
        }

        final ZhWord otherWord = (ZhWord) obj;

        // Equal words need the same language, a simple word and the same syllable count before
        // any syllables are compared.
        if (!AndroidUtils.areEqual(this.getLanguageKey(), otherWord.getLanguageKey())) {
            return false;
        }

        if (!ZhWordUtils.isSimpleWord(otherWord)) {
            return false;
        }

        HanziWord firstSimpleWord = ZhWordUtils.firstSimpleWord(otherWord);

        // The length compared is that of the other word's first simple word, before any
        // unwrapping.
        if (this.syllableCount != firstSimpleWord.getLength()) {
            return false;
        }

        // unwrap until the innermost word is reached
        while (firstSimpleWord instanceof HanziWordWrapper) {
            final HanziWord wrapped = ((HanziWordWrapper) firstSimpleWord)
                    .wrapped;
            // A wrapper that wraps itself would otherwise loop forever, so unwrapping stops there.
            if (firstSimpleWord == wrapped) {
                break;
            } else {
                firstSimpleWord = wrapped;
            }
        }

        if (firstSimpleWord instanceof MultiSyllableSimpleZhWord) {

            final MultiSyllableSimpleZhWord guestSqw = (MultiSyllableSimpleZhWord) firstSimpleWord;

            // Syllables are compared pairwise with equals, in order; one differing pair makes the
            // words unequal.
            for (int i = 0; i < syllableCount; ++i) {

                if (!syllables.get(i).equals(guestSqw.syllables.get(i))) {
                    return false;
                }

            }

            return true;

        } else {

            Log.d(logTag, "guest also multi-syllable but not MultiSyllableSimpleZhWord: " +
                    firstSimpleWord.getClass());

            // Any other innermost word counts as equal only when the coverage comparison finds the
            // two exactly equal.
            return ZhWordUtils.compareCoverage(this, firstSimpleWord) ==
                    ZhWordUtils.Coverage.EQUAL;

        }

    }

    @Override
    public boolean isEmpty() {
        return false;
    }

    @Override
    public String toString() {
        return ZhWordUtils.toDisplayText(this);
    }

    @Override
    public boolean containsText(String text) {
        // True as soon as any syllable entry contains the text.
        for (int i = 0; i < syllables.size(); ++i) {

            if (syllables.get(i).containsText(text)) {
                return true;
            }

        }

        return false;
    }
}
