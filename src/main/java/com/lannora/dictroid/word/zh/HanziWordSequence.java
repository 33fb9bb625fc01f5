/*
 * Represents a word with several alternative spellings of one fixed syllable length that share at
 * most one phonetic reading. The alternatives list holds at least two parts. withHanzi and
 * mergeWith add parts through addCovering, which drops parts whose text is already covered; they
 * build a new sequence only when the parts or the phonetic change, and otherwise return this
 * instance. lookup and filter narrow the alternatives to those matching some text or a word, and
 * return this instance when every alternative survives.
 */
package com.lannora.dictroid.word.zh;

import com.lannora.dictroid.util.Language;
import com.lannora.dictroid.word.zh.phonetic.Phonetic;
import com.lannora.dictroid.word.zh.phonetic.PhoneticSyllable;
import com.lannora.dictroid.word.zh.phonetic.PhoneticUtils;
import com.lannora.dictroid.word.zh.phonetic.SimplePhonetic;
import com.lannora.dictroid.word.zh.phonetic.SyllableRun;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * A simple word combining multiple word alternates of the same length.
 */
public class HanziWordSequence extends AbstractZhWord implements SimpleWord {
    /**
     * Alternative spellings of the word, at least two, enforced by the constructor.
     */
    private final List<ZhWordPart> hanzis;
    /**
     * Combined flags of all alternates; getFlags returns this value unchanged.
     */
    private final int mask;

    @Override
    public CompoundWord merge(CompoundWord other) {
        return mergeWith(other);
    }

    @Override
    public ZhMatchable add(HanziWord word, boolean append) {
        return withHanzi(word, append);
    }

    /**
     * Syllable count of the word, taken by create from the first alternative.
     */
    protected final int length;

    /**
     * Reading shared by all alternatives; null when unknown, which makes isSimple false.
     */
    protected final SimplePhonetic phonetic;

    private HanziWordSequence(List<ZhWordPart> hanzis,
                              SimplePhonetic phonetic, int length, int mask, Language language) {
        super(language);
        // A non-positive length, a phonetic whose syllable count differs from length, or fewer
        // than two alternatives each throw IllegalArgumentException.
        if (length <= 0) {
            throw new IllegalArgumentException("length is not positive: "
                    + length);
        }
        if (phonetic != null) {
            if (phonetic.getSyllableCount() != length) {
                throw new IllegalArgumentException(
                        "phonetic does not have the same length as length: "
                                + length + ": " + phonetic);
            }
        }
        this.phonetic = phonetic;
        this.length = length;
        if (hanzis.size() < 2) {
            throw new IllegalArgumentException(
                    "hanzis does not have multiple items");
        }
        this.hanzis = hanzis;
        this.mask = mask;
    }

    /**
     * @param hanzis       a list of at least 2 items
     */
    public static HanziWordSequence create(List<ZhWordPart> hanzis,
                                           SimplePhonetic phonetic, Language language) {
        if (hanzis.size() < 2) {
            throw new IllegalArgumentException(
                    "hanzis does not have multiple items");
        }
        // Only the first alternative's length is read; the remaining alternatives are not compared
        // with it here.
        final int length = hanzis.get(0).getLength();
        final int mask = ZhWordUtils.flagsOf(hanzis);
        return new HanziWordSequence(hanzis, phonetic, length, mask, language);
    }

    @Override
    public boolean isSimple() {
        return phonetic != null;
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
    public void render(WordRenderer receiver) {
        // When phonetic is null, a SyllableRun of the same length and language is passed instead.
        receiver.addSimpleHanzis(this.hanzis, phonetic == null ? SyllableRun.ofLength(length, this.language) : phonetic);
    }

    @Override
    public boolean forEach(HanziWordPredicate predicate) {
        // Each alternative becomes its own word, with its characters paired by position to the
        // shared syllables; the walk stops as soon as the predicate returns false.
        final List<PhoneticSyllable> syllables = PhoneticUtils
                .toSyllableList(this.phonetic);
        for (ZhWordPart hanzi : hanzis) {
            final HanziWordBuilder b = new HanziWordBuilder(this.language);
            hanzi.visitSyllables(new SyllableVisitor() {
                @Override
                public boolean visit(int position, ZhSyllable word) {
                    PhoneticSyllable syllable = syllables != null
                            && position < syllables.size() ? syllables.get(position)
                            : null;
                    b.addCharacter(word, syllable);
                    return true;
                }
            });
            if (!predicate.test(b.build())) {
                return false;
            }
        }
        return true;
    }

    @Override
    public boolean contains(HanziWord word) {
        if (this.length != word.getLength()) {
            return false;
        }
        final SimplePhonetic wordPhonetic = word.getPhonetic();
        // Phonetics must be equal only when both are known; then any alternative with the same
        // syllables as word counts as contained.
        if (this.phonetic == null || wordPhonetic == null || phonetic.equals(wordPhonetic)) {
            for (ZhWordPart w : hanzis) {
                if (ZhWordUtils.haveSameSyllables(w, word)) {
                    return true;
                }
            }
        }
        return false;
    }

    public HanziWordSequence withHanzi(HanziWord word, boolean last) {
        // Returns null when lengths differ, or when both phonetics are known but differ.
        if (this.length != word.getLength()) {
            return null;
        }
        final SimplePhonetic wordPhonetic = word.getPhonetic();
        SimplePhonetic newPhonetic = null;
        // A known phonetic on word is adopted only when this has none; an equal one leaves
        // newPhonetic null.
        if (wordPhonetic != null) {
            if (phonetic == null) {
                newPhonetic = wordPhonetic;
            } else if (wordPhonetic.equals(this.phonetic)) {
                // pass - newPhonetic already set to null
            } else {
                return null;
            }
        }
        List<ZhWordPart> newhanzis = null;
        // When word already equals an alternative, the list is not copied.
        if (!hanzis.contains(word)) {
            newhanzis = new ArrayList<ZhWordPart>(this.hanzis);
            addCovering(newhanzis, word, last);
        }

        if (newhanzis != null || newPhonetic != null) {
            // The new sequence takes the language of the added word, not this one's.
            return new HanziWordSequence(newhanzis == null ? this.hanzis : newhanzis,
                    newPhonetic == null ? this.phonetic : newPhonetic, this.length,
                    ZhWordUtils.combineFlags(new int[]{
                            this.mask, word.getFlags()}), word.getLanguageKey());
        }
        // Neither the alternatives nor the phonetic changed, so this instance is returned.
        return this;
    }

    public HanziWordSequence mergeWith(CompoundWord word) {
        // Only another sequence of the same length can merge; anything else gives null.
        if (word instanceof HanziWordSequence == false) {
            return null;
        }
        final HanziWordSequence other = ((HanziWordSequence) word);
        if (other.length != this.length) {
            return null;
        }
        SimplePhonetic newPhonetic = null;
        // Unlike withHanzi, an equal phonetic still sets newPhonetic, so merging two sequences
        // with identical parts and a known phonetic yields a new instance rather than this.
        if (other.phonetic != null) {
            if (this.phonetic != null && this.phonetic.equals(other.phonetic) == false) {
                return null;
            }
            newPhonetic = other.phonetic;
        }
        final List<ZhWordPart> otherWords = other.hanzis;

        List<ZhWordPart> newhanzis = null;
        // Each of the other sequence's parts is added at the end through addCovering, in that
        // sequence's order.
        if (!otherWords.equals(this.hanzis)) {
            newhanzis = new ArrayList<ZhWordPart>(this.hanzis);
            for (ZhWordPart w : otherWords) {
                addCovering(newhanzis, w, true);
            }
        }

        if (newhanzis != null || newPhonetic != null) {
            return new HanziWordSequence(newhanzis == null ? this.hanzis : newhanzis,
                    newPhonetic == null ? this.phonetic : newPhonetic, this.length,
                    ZhWordUtils.combineFlags(new int[]{
                            this.mask, other.getFlags()}),
                    word.getLanguageKey());
        }
        return this;
    }

    private static void addCovering(List<ZhWordPart> list, ZhWordPart w, boolean last) {
        // Stops at the first part that is equal to w or covers it, leaving the list unchanged, or
        // that w covers, replacing that part in place. Only when no part relates is w inserted at
        // the end or front as last chooses. Example: in [A, B] where w covers B, the list becomes
        // [A, w].
        for (int i = 0; i < list.size(); i++) {
            ZhWordUtils.Coverage r = ZhWordUtils.compareText(list.get(i), w);
            if (r == ZhWordUtils.Coverage.EQUAL) {
                return;
            }
            if (r == ZhWordUtils.Coverage.BASE_IS_COVERING) {
                return;
            }
            if (r == ZhWordUtils.Coverage.GUEST_IS_COVERING) {
                // replace the covered entry with w
                list.set(i, w);
                return;
            }
        }
        if (last) {
            list.add(w);
        } else {
            list.add(0, w);
        }
    }

    @Override
    public MatchState lookup(String chinese,
                             boolean last) {
        // With last false, every alternative whose syllables prefix-match the text is kept and
        // bestLength ends as the longest match. With last true, only the alternatives with the
        // longest match are kept, and t and s reflect only those.
        int bestLength = -1;
        boolean t = false;
        boolean s = false;
        final List<ZhWordPart> bestList = new ArrayList<ZhWordPart>();
        for (ZhWordPart w : hanzis) {
            int length = ZhWordUtils.maxTextLength(w);
            // Skips an alternative whose longest possible text is already shorter than the best
            // match, sparing the prefix test.
            if (last && length < bestLength) {
                continue;
            }
            final MatchState<?> ms = ZhWordUtils.matchSyllablePrefix(w, chinese);
            if (ms == null) {
                continue;
            }
            // From here on, length is the matched position rather than the maximum text length.
            length = ms.position;
            if (last) {
                if (length < bestLength) {
                    continue;
                }
                if (length > bestLength) {
                    bestList.clear();
                    t = s = false;
                    bestLength = length;
                }
            }
            // t and s record whether any kept alternative matched fully in its traditional or
            // simplified form.
            if (ms.isFullyTrad()) {
                t = true;
            }
            if (ms.isFullySimp()) {
                s = true;
            }
            bestLength = Math.max(bestLength, length);
            bestList.add(w);
        }
        if (bestList.isEmpty()) {
            return null;
        }
        MatchState rval = new MatchState(t,
                s, bestLength, chinese);
        // When all alternatives survive, this is reused instead of building a combined word.
        if (bestList.equals(this.hanzis)) {
            rval.word = this;
            return rval;
        }
        rval.word = ZhWordUtils.combineWordList(bestList, this.phonetic, this.language);
        return rval;
    }

    @Override
    public ZhMatchable filter(HanziWord in, boolean last) {
        // A word with a known phonetic that does not match this one's is rejected before any
        // alternative is tried.
        if (this.phonetic != null) {
            Phonetic phon = in.getPhonetic();
            if (phon != null
                    && phon.matchesSyllable(this.phonetic) == false) {
                return null;
            }
        }
        int bestLength = -1;
        final List<ZhWordPart> bestList = new ArrayList<ZhWordPart>();
        for (ZhWordPart w : hanzis) {
            int length = w.getLength();
            // With last, only the alternatives of the greatest getLength among those matching are
            // kept.
            if (last && length < bestLength) {
                continue;
            }
            if (!ZhWordUtils.syllablesMatch(w, in)) {
                continue;
            }
            if (last) {
                if (length > bestLength) {
                    bestList.clear();
                    bestLength = length;
                }
            }
            bestList.add(w);
        }
        if (bestList.isEmpty()) {
            return null;
        }
        if (bestList.equals(this.hanzis)) {
            return this;
        }
        return ZhWordUtils.combineWordList(bestList, this.phonetic, this.language);
    }

    /**
     * Rejects when a checked form differs across alternates. Simplified forms are compared when
     * checkSimplified is set and the mask has its simplified bit set; traditional forms are compared
     * when checkTraditional is set and the traditional bit is set.
     */
    @Override
    public boolean acceptsFlags(boolean checkSimplified, boolean checkTraditional,
                                boolean checkPhonetic) {
        // Example: alternatives with simplified forms X and Y put two strings into s, so the
        // result is false.
        Set<String> s = null;
        Set<String> t = null;
        if (checkSimplified && ZhWordUtils.hasSimplifiedFlag(this.mask)) {
            s = new HashSet<String>();
        }
        if (checkTraditional && ZhWordUtils.hasTraditionalFlag(this.mask)) {
            t = new HashSet<String>();
        }
        for (ZhWordPart w : hanzis) {
            if (s != null) {
                s.add(w.getSimplified());
            }
            if (t != null) {
                t.add(w.getTraditional());
            }
        }
        if (s != null && s.size() > 1) {
            return false;
        }
        if (t != null && t.size() > 1) {
            return false;
        }
        return true;
    }

    @Override
    public int getFlags() {
        return mask;
    }

    @Override
    public boolean isVariableLength() {
        // Every alternative has the one fixed length, so the minimum and maximum lengths are
        // equal.
        return false;
    }
}
