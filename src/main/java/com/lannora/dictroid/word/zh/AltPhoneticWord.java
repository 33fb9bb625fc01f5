/*
 * Pairs one hanzi form with a sequence of alternative pronunciations and answers the matching
 * questions over that pair. forEach expands the pair into one HanziWord per phonetic through
 * ZhWordUtils.simplifyIfCompatible, and AbstractZhWord.equals walks those words. add and
 * mergeWords grow the word with new text or phonetics, and return this unchanged when nothing new
 * arrives. filter narrows the phonetics against an exemplar and may collapse to a single word.
 * Every instance built here passes the constructor's checks, and the length getters all report the
 * hanzi length, so the word never varies in length.
 */
package com.lannora.dictroid.word.zh;

import com.lannora.dictroid.util.Language;
import com.lannora.dictroid.word.zh.phonetic.MutablePhoneticSequence;
import com.lannora.dictroid.word.zh.phonetic.PhoneticMatcher;
import com.lannora.dictroid.word.zh.phonetic.PhoneticUtils;
import com.lannora.dictroid.word.zh.phonetic.SimplePhonetic;

/**
 * A word with one hanzi form and several alternative phonetics.
 */
public class AltPhoneticWord extends AbstractZhWord implements MatchableWordPart,
        SimpleWord {

    /**
     * Every instance holds a non-null hanzi and a sequence for which isSimple() is false. The
     * constructor enforces both.
     */
    private final ZhWordPart hanzi;

    private final MutablePhoneticSequence altPhonetics;

    /**
     * Delegates to mergeWords, so the result is null unless other is an AltPhoneticWord of the
     * same lengths with compatible text.
     */
    @Override
    public CompoundWord merge(CompoundWord other) {
        return mergeWords(other);
    }

    /**
     * Rejects a null hanzi or sequence with NullPointerException and a simple sequence with
     * IllegalArgumentException; the fields are assigned only after all three checks pass.
     */
    public AltPhoneticWord(ZhWordPart hanzi,
            MutablePhoneticSequence altPhonetics, Language language) {
        super(language);
        if (hanzi == null)
            throw new NullPointerException("hanzi null");
        if (altPhonetics == null)
            throw new NullPointerException("altPhonetics null");
        if (altPhonetics.isSimple())
            throw new IllegalArgumentException("altPhonetics is simple: "
                    + altPhonetics);
        this.hanzi = hanzi;
        this.altPhonetics = altPhonetics;
    }

    @Override
    public void render(WordRenderer renderer) {
        renderer.addWordHanzis(hanzi, altPhonetics);
    }

    /**
     * Each alternative phonetic is paired with the shared hanzi through
     * ZhWordUtils.simplifyIfCompatible, and the resulting HanziWord is handed to predicate, so
     * predicate sees one word per phonetic; the answer of allMatch is returned.
     */
    @Override
    public boolean forEach(final HanziWordPredicate predicate) {
        return altPhonetics.allMatch(new PhoneticMatcher() {
            @Override
            public boolean test(SimplePhonetic phonetic) {
                HanziWord word = ZhWordUtils.simplifyIfCompatible(hanzi,
                        phonetic, language);
                return predicate.test(word);
            }
        });
    }

    /**
     * True only when the word has the hanzi's length and the same syllables per haveSameSyllables,
     * and its phonetic is either absent or already in altPhonetics; a word without a phonetic
     * therefore matches any reading.
     */
    @Override
    public boolean contains(HanziWord word) {
        if (hanzi.getLength() == word.getLength()) {
            if (ZhWordUtils.haveSameSyllables(hanzi, word)) {
                SimplePhonetic phonetic = word.getPhonetic();
                if (phonetic == null || altPhonetics.contains(phonetic))
                    return true;
            }
        }
        return false;
    }

    /**
     * The text decides first: equal text, or hanzi covering the word, keeps the current hanzi; the
     * word covering hanzi makes the word the new text; any other coverage returns null. A phonetic
     * already listed counts as nothing new. If neither the text nor the phonetic is new, this
     * itself is returned, so callers can tell there was no change by identity.
     */
    @Override
    public ZhMatchable add(HanziWord word, boolean append) {
        ZhWordUtils.Coverage hanziCoverage = ZhWordUtils
                .compareText(hanzi, word);
        ZhWordPart extraHanzi = null;
        if (hanziCoverage == ZhWordUtils.Coverage.EQUAL
                || hanziCoverage == ZhWordUtils.Coverage.BASE_IS_COVERING) {
        } else if (hanziCoverage == ZhWordUtils.Coverage.GUEST_IS_COVERING) {
            extraHanzi = word;
        } else
            return null;
        SimplePhonetic nextPhonetic = word.getPhonetic();
        if (nextPhonetic != null && altPhonetics.contains(nextPhonetic))
            nextPhonetic = null;
        if (extraHanzi == null && nextPhonetic == null)
            return this;
        // The new sequence is built from altPhonetics.copy() before it is changed; the new
        // phonetic goes to the end when append is true and to the front otherwise.
        MutablePhoneticSequence nextAltPhonetics = altPhonetics.copy();
        if (nextPhonetic != null) {
            if (append)
                nextAltPhonetics.add(nextPhonetic);
            else
                nextAltPhonetics.insert(0, nextPhonetic);
        }
        // The result takes its language from the added word, not from this one.
        return new AltPhoneticWord(extraHanzi != null ? extraHanzi : hanzi,
                nextAltPhonetics, word.getLanguageKey());
    }

    /**
     * Merges two AltPhoneticWords that span the same lengths, choosing the text by the same
     * coverage rules as add. When the sequences differ, every phonetic of that is added after this
     * word's phonetics, in a sequence started from this.altPhonetics.copy(); equal sequences keep
     * this.altPhonetics. Returns this when neither text nor phonetics change, and otherwise a new
     * word in that word's language.
     */
    public AltPhoneticWord mergeWords(CompoundWord other) {
        if (!(other instanceof AltPhoneticWord))
            return null;
        AltPhoneticWord that = (AltPhoneticWord) other;
        if (that.getMaxLength() != this.getMaxLength() || that.getMinLength() != this.getMinLength())
            return null;
        ZhWordUtils.Coverage hanziCoverage = ZhWordUtils
                .compareText(this.hanzi, that.hanzi);
        ZhWordPart extraHanzi = null;
        if (hanziCoverage == ZhWordUtils.Coverage.EQUAL
                || hanziCoverage == ZhWordUtils.Coverage.BASE_IS_COVERING) {
        } else if (hanziCoverage == ZhWordUtils.Coverage.GUEST_IS_COVERING) {
            extraHanzi = that.hanzi;
        } else
            return null;
        MutablePhoneticSequence nextAltPhonetics = null;
        if (!this.altPhonetics.equals(that.altPhonetics)) {
            MutablePhoneticSequence thatPhonetics = that.altPhonetics;
            final MutablePhoneticSequence sink = nextAltPhonetics = this.altPhonetics
                    .copy();
            thatPhonetics.allMatch(new PhoneticMatcher() {
                @Override
                public boolean test(SimplePhonetic phonetic) {
                    sink.add(phonetic);
                    return true;
                }
            });
        }
        if (extraHanzi == null && nextAltPhonetics == null)
            return this;
        return new AltPhoneticWord(extraHanzi == null ? this.hanzi : extraHanzi,
                nextAltPhonetics == null ? this.altPhonetics : nextAltPhonetics,
                that.getLanguageKey());
    }

    /**
     * Prefix matching is done by ZhWordUtils.matchPrefix; only this word and remaining are passed
     * to it.
     */
    @Override
    public MatchState lookup(String remaining, boolean allowTraditional) {
        return ZhWordUtils.matchPrefix(this, remaining);
    }

    /**
     * Rejects the word when a script of the exemplar does not start with the same script of hanzi,
     * skipping any script that either side lacks. An exemplar without a phonetic keeps this word
     * whole; otherwise the phonetics are narrowed to those whose syllables the exemplar's phonetic
     * matches.
     */
    @Override
    public ZhMatchable filter(HanziWord exemplar, boolean allowTraditional) {
        String exemplarSimp = exemplar.getSimplified();
        String exemplarTrad = exemplar.getTraditional();
        if (exemplarSimp != null) {
            String hanziSimp = hanzi.getSimplified();
            if (hanziSimp != null && !exemplarSimp.startsWith(hanziSimp))
                return null;
        }
        if (exemplarTrad != null) {
            String hanziTrad = hanzi.getTraditional();
            if (hanziTrad != null
                    && !exemplarTrad.startsWith(hanziTrad))
                return null;
        }
        final SimplePhonetic phonetic = exemplar.getPhonetic();
        if (phonetic == null)
            return this;
        final MutablePhoneticSequence filtered = new MutablePhoneticSequence(
                this.language);
        altPhonetics.allMatch(new PhoneticMatcher() {
            // When allowTraditional is true, only phonetics with the largest syllable count seen
            // so far are kept, because a larger count clears filtered. With counts 1, 2, 2 in that
            // order, maxCount goes from -1 to 1 to 2, any match kept for the first phonetic is
            // dropped at the second, and the result holds only matching 2-syllable phonetics. When
            // allowTraditional is false, every phonetic is tested.
            int maxCount = -1;

            @Override
            public boolean test(SimplePhonetic nextPhonetic) {
                int nextCount = nextPhonetic.getSyllableCount();
                if (!allowTraditional || nextCount >= maxCount) {
                    if (allowTraditional && nextCount > maxCount) {
                        maxCount = nextCount;
                        filtered.clear();
                    }
                    if (phonetic.matchesSyllable(nextPhonetic))
                        filtered.add(nextPhonetic);
                }
                return true;
            }
        });
        // The isSimple() branch must come before the last one, because the constructor rejects
        // such a sequence. It collapses to a single simplified word instead.
        if (filtered.isEmpty()) {
            // No phonetic matched, so the exemplar rules this word out.
            return null;
        } else if (filtered.equals(altPhonetics)) {
            // An equal sequence means nothing was removed, so the same word is kept.
            return this;
        } else if (filtered.isSimple()) {
            SimplePhonetic firstPhonetic = PhoneticUtils.asSimple(filtered);
            return ZhWordUtils.simplifyIfCompatible(hanzi, firstPhonetic,
                    this.language);
        } else {
            return new AltPhoneticWord(hanzi, filtered, this.language);
        }
    }

    public MutablePhoneticSequence getAltPhonetics() {
        return altPhonetics;
    }

    @Override
    public int getMinLength() {
        return hanzi.getLength();
    }

    @Override
    public int getMaxLength() {
        return hanzi.getLength();
    }

    @Override
    public int getFlags() {
        return hanzi.getFlags();
    }

    @Override
    public int getLength() {
        return hanzi.getLength();
    }

    @Override
    public boolean containsText(String text) {
        return hanzi.containsText(text);
    }

    @Override
    public boolean hasSimplified() {
        return hanzi.hasSimplified();
    }

    @Override
    public String getSimplified() {
        return hanzi.getSimplified();
    }

    @Override
    public boolean hasTraditional() {
        return hanzi.hasTraditional();
    }

    @Override
    public String getTraditional() {
        return hanzi.getTraditional();
    }

    @Override
    public boolean visitSyllables(SyllableVisitor visitor) {
        return hanzi.visitSyllables(visitor);
    }

    @Override
    public boolean isSimple() {
        return true;
    }

    /**
     * Accepted only when checkPhonetic is false.
     */
    @Override
    public boolean acceptsFlags(boolean checkSimplified, boolean checkTraditional, boolean checkPhonetic) {
        return !checkPhonetic;
    }

    @Override
    public boolean isVariableLength() {
        return false;
    }

}
