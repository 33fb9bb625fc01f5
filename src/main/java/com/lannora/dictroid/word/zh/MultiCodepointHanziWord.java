/*
 * Wraps a string of several code points as one syllable whose single text serves as both the
 * simplified and the traditional form. Prefix lookup, containment and equality all compare that
 * one text. Syllable visiting and getLength treat the whole string as one unit.
 */
package com.lannora.dictroid.word.zh;

import com.lannora.dictroid.util.AndroidUtils;
import com.lannora.dictroid.util.StringHelper;

public class MultiCodepointHanziWord implements ZhSyllable {

    private final String text;

    public MultiCodepointHanziWord(String hanzi) {
        // Text of one code point is rejected, even when that code point is a supplementary
        // character stored as two chars; two or more code points are accepted.
        if (StringHelper.codePointCount(hanzi) <= 1) {
            throw new IllegalArgumentException("hanzi is not multicodepoint: " + hanzi);
        }
        this.text = hanzi;
    }

    @Override
    public int getFlags() {
        return 3;
    }

    @Override
    public boolean hasSimplified() {
        return true;
    }

    @Override
    public boolean hasTraditional() {
        return true;
    }

    @Override
    public boolean hasAlternates() {
        return StringHelper.isBlank(text);
    }

    @Override
    public boolean visitSyllables(SyllableVisitor visitor) {
        // Visits itself once at index 0, which fits getLength returning 1 whatever the code point
        // count.
        return visitor.visit(0, this);
    }

    @Override
    public int getCodePointCount() {
        return StringHelper.codePointCount(text);
    }

    @Override
    public MatchState findEntry(String word) {
        // Matches only when the query starts with the whole text; the reported length is in UTF-16
        // chars, not code points.
        if (!word.startsWith(text)) {
            return null;
        } else {
            return new MatchState<>(true, true, text.length(), word);
        }
    }

    @Override
    public void appendTo(StringBuilder simplifiedDest, StringBuilder traditionalDest) {
        if (simplifiedDest != null) {
            simplifiedDest.append(text);
        }
        if (traditionalDest != null) {
            traditionalDest.append(text);
        }
    }

    @Override
    public int getLength() {
        return 1;
    }

    @Override
    public String getSimplified() {
        return text;
    }

    @Override
    public String getTraditional() {
        return text;
    }

    @Override
    public boolean contains(ZhWordPart otherWord) {
        // Returns false unless the other part reduces to a syllable with the same code point
        // count. Both flags are true here, so a non-null simplified text must equal this text, and
        // then a non-null traditional text decides the result; if both are null the result is
        // false.
        final ZhSyllable otherSingleWord = ZhWordUtils.firstCodeUnit(otherWord);
        if (otherSingleWord == null) {
            return false;
        }

        if (getCodePointCount() != otherSingleWord.getCodePointCount()) {
            return false;
        }

        final boolean matchesSimplified;
        if (hasSimplified()) {
            final String otherSimplified = otherSingleWord.getSimplified();
            if (otherSimplified != null) {
                matchesSimplified = AndroidUtils.areEqual(text, otherSimplified);
                if (!matchesSimplified) {
                    return false;
                }
            } else {
                matchesSimplified = false;
            }
        } else {
            matchesSimplified = false;
        }

        if (hasTraditional()) {
            final String otherTraditional = otherSingleWord.getTraditional();
            if (otherTraditional != null) {
                return AndroidUtils.areEqual(text, otherTraditional);
            }
        }

        return matchesSimplified;
    }

    @Override
    public int hashCode() {
        return text.hashCode();
    }

    @Override
    public boolean equals(Object obj) {

        if (this == obj) {
            return true;
        } else if (!(obj instanceof Sized)) {
            return false;
        } else {
            // Any Sized object is reduced to a single syllable and compared through matches, so
            // equality follows the text comparison rather than the class.
            return matches(ZhWordUtils.asSingleSyllable((Sized) obj));
        }


    }

    @Override
    public boolean matches(ZhSyllable otherWord) {
        if (otherWord == null) return false;
        return ZhWordUtils.compareText(this, otherWord) == ZhWordUtils.Coverage.EQUAL;
    }

    @Override
    public String toString() {
        return text;
    }

    @Override
    public boolean isHanzi() {
        return false;
    }

    @Override
    public boolean containsText(String str) {
        // True when the given string contains this text, not the other way round.
        return str.indexOf(text) >= 0;
    }

}
