/*
 * Wraps one ZhSyllable with an optional phonetic syllable and a source Language, acting as a word
 * whose length is always 1. Text, lookup and containment delegate to the syllable. Comparisons
 * with other words first reduce the guest to a ZhSyllableEntry through ZhWordUtils.asSyllable,
 * then check syllable and lexeme. Rendering passes syllable and lexeme to
 * WordRenderer.addWordEntry, which ZhTextBuilder handles in addSyllable.
 */
package com.lannora.dictroid.word.zh;

import com.lannora.dictroid.lang.zh.ChineseLanguage;
import com.lannora.dictroid.util.AndroidUtils;
import com.lannora.dictroid.util.Language;
import com.lannora.dictroid.util.Log;
import com.lannora.dictroid.word.zh.phonetic.PhoneticSyllable;
import com.lannora.dictroid.word.zh.phonetic.SimplePhonetic;

/**
 * An abstraction of an entry, with a single Chinese character and phonetic.
 */
public class ZhSyllableEntry implements HanziWord, SimpleWord {

    static String TAG = ZhSyllableEntry.class.getSimpleName();

    private final ZhSyllable syllable;

    /**
     * Phonetic of the syllable, possibly null. When null, isSimple is false and getPhonetic
     * returns null. contains then accepts a guest with any lexeme, and equals only accepts another
     * null lexeme.
     */
    private final PhoneticSyllable lexeme;

    /**
     * Compared in equals; getLanguage builds a new language object from it on every call.
     */
    private final Language source;

    public ZhSyllableEntry(ZhSyllable syllable, PhoneticSyllable lexeme,
                           Language source) {
        this.syllable = syllable;
        this.lexeme = lexeme;
        this.source = source;
    }

    @Override
    public Language getLanguageKey() {
        return source;
    }

    @Override
    public boolean isSimple() {
        return lexeme != null;
    }

    @Override
    public boolean containsText(String text) {
        return syllable.containsText(text);
    }

    @Override
    public boolean forEachHanzi(HanziVisitor visitor) {
        // An entry holds exactly one character, so the visitor is called once at index 0 and its
        // answer is returned.
        return visitor.visit(0, this);
    }

    @Override
    public MatchState<ZhSyllableEntry> lookup(String term,
                                              boolean inChineseMode) {
        // The match from the syllable is pointed at this entry before returning, so it carries the
        // phonetic and source too; null means the term did not match.
        MatchState entry = syllable.findEntry(term);
        if (entry == null) return null;
        entry.word = this;
        return entry;
    }

    @Override
    public boolean contains(HanziWord guest) {
        // Longer guests fail before any conversion. A length-1 guest must convert through
        // asSyllable. Its syllable must then be contained by this one, and the lexemes must agree
        // when both are set. Example: an entry with a null lexeme contains a guest with any lexeme
        // whose syllable it contains.
        if (guest.getLength() != 1) return false;
        ZhSyllableEntry first = ZhWordUtils.asSyllable(guest);
        if (first == null) {
            Log.d(TAG, "length 1 but no first syllable: " + guest);
            return false;
        }
        // hanziWord
        if (!this.syllable.contains(first.getSyllable())) return false;
        // lexeme
        if (this.lexeme != null && first.lexeme != null &&
                !this.lexeme.equals(first.lexeme)) {
            return false;
        }

        return true;
    }

    @Override
    public ZhMatchable combineWith(HanziWord other) {
        // Other lengths give null, but a length-1 word without a syllable throws, unlike
        // contains, which logs and returns false.
        if (other.getLength() != 1) return null;
        ZhSyllableEntry otherSyllable = ZhWordUtils.asSyllable(other);
        if (otherSyllable == null) {
            throw new IllegalStateException("first syllable null, but" +
                    " length 1: " + other);
        }
        // The coverage result picks the wider entry: this one on EQUAL or BASE_IS_COVERING, the
        // guest on GUEST_IS_COVERING. A new word is only built when neither side covers the other.
        ZhWordUtils.Coverage coverage = ZhWordUtils.compareSyllableEntries
                (this, otherSyllable);
        if (coverage == ZhWordUtils.Coverage.EQUAL) {
            return this;
        } else if (coverage == ZhWordUtils.Coverage.BASE_IS_COVERING) {
            return this;
        } else if (coverage == ZhWordUtils.Coverage.GUEST_IS_COVERING) {
            return otherSyllable;
        } else { // neither covers the other -- combine both
            return WordCombiner.combineSimple(this, otherSyllable);
        }
    }

    @Override
    public HanziWord extendWith(HanziWord guest, boolean guestFirst) {
        // Both extendWith and filter go through filterSingle, so the result is either this same
        // entry or null, never a new word.
        return filterSingle(guest, guestFirst);
    }

    @Override
    public ZhMatchable filter(HanziWord wordsToMatch, boolean
            allowPrefixes) {
        return filterSingle(wordsToMatch, allowPrefixes);
    }

    /**
     * Returns this entry if the guest is a single matching syllable, else null.
     */
    public ZhSyllableEntry filterSingle(HanziWord guest,
                                        boolean allowPrefixes) {
        ZhSyllableEntry first = ZhWordUtils.asSyllable(guest);
        if (first == null)
            return null;
        // contains rechecks the length, which is 1 for every ZhSyllableEntry, and then compares
        // syllable and lexeme.
        if (!this.contains(first))
            return null;
        return this;
    }

    @Override
    public boolean hasSimplified() {
        return syllable.hasSimplified();
    }

    @Override
    public String getSimplified() {
        return getSyllable().getSimplified();
    }

    @Override
    public boolean hasTraditional() {
        return syllable.hasTraditional();
    }

    @Override
    public String getTraditional() {
        return getSyllable().getTraditional();
    }

    public ZhSyllable getSyllable() {
        return syllable;
    }

    public PhoneticSyllable getLexeme() {
        return lexeme;
    }

    /**
     * @return the character in its default (simplified) form, or traditional if there is none
     */
    public String getChars() {
        return hasSimplified() ? getSimplified() : getTraditional();
    }

    /**
     * @return true if the character has a traditional form that differs from the default one
     */
    public boolean hasAltChars() {
        return hasSimplified() && hasTraditional() && !getSimplified().equals(getTraditional());
    }

    public String getAltChars() {
        // Returns the traditional form even when hasAltChars is false, for example when both forms
        // are the same.
        return getTraditional();
    }

    @Override
    public SimplePhonetic getPhonetic() {
        // The lexeme serves as the phonetic, so entries without one report null here.
        return getLexeme();
    }

    @Override
    public void render(WordRenderer builder) {
        // A null lexeme is passed through as is; ZhTextBuilder.addSyllable then substitutes an
        // unknown phonetic.
        builder.addWordEntry(syllable, lexeme);
    }

    @Override
    public boolean visitSyllables(SyllableVisitor visitor) {
        return visitor.visit(0, syllable);
    }

    @Override
    public int getLength() {
        return 1;
    }

    @Override
    public ChineseLanguage getLanguage() {
        // The cast throws ClassCastException if the source creates a language that is not a
        // ChineseLanguage.
        return (ChineseLanguage) source.createLanguage();
    }

    @Override
    public int hashCode() {
        // Only the syllable is hashed, so entries that differ only in lexeme or source collide
        // while equals still tells them apart.
        return syllable.hashCode();
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (!(obj instanceof ZhWord))
            return false;
        ZhSyllableEntry other;
        if (obj instanceof ZhSyllableEntry) {
            other = (ZhSyllableEntry) obj;
        } else {
            // A word that is not an entry counts only if it is non-empty, is simple, has a maximum
            // syllable count of 1, and its first simple word converts to a syllable entry. Any
            // failed step returns false.
            ZhWord otherWord = (ZhWord) obj;
            if (ZhWordUtils.isNullOrEmpty(otherWord))
                return false;
            // word must be simple
            if (!ZhWordUtils.isSimpleWord(otherWord)) {
                return false;
            } else if (ZhWordUtils.maxSyllableCount(otherWord) != 1) {
                return false;
            }
            HanziWord oword = ZhWordUtils.firstSimpleWord(otherWord);
            if (oword == null)
                return false;
            other = ZhWordUtils.asSyllable(oword);
            if (other == null)
                return false;
        }
        // hanziWord
        if (!AndroidUtils.areEqual(syllable, other.getSyllable()))
            return false;
        // lexeme may be null
        PhoneticSyllable olexeme = other.lexeme;
        // Two null lexemes are equal and a single null lexeme differs. This is unlike contains,
        // where a null lexeme on either side matches anything.
        if (lexeme == null) {
            if (olexeme != null)
                return false;
        } else if (olexeme == null) {
            return false;
        } else if (!lexeme.equals(olexeme)) {
            return false;
        }
        // make sure source is the same
        if (!AndroidUtils.areEqual(source, other.source))
            return false;
        // otherwise true
        return true;
    }

    @Override
    public String toString() {
        // Syllable text followed directly by the lexeme, with no separator.
        StringBuilder b = new StringBuilder(syllable.toString());
        if (lexeme != null) {
            b.append(lexeme);
        }
        return b.toString();
    }

    @Override
    public boolean isEmpty() {
        return false;
    }

    @Override
    public int getFlags() {
        return syllable.getFlags();
    }
}
