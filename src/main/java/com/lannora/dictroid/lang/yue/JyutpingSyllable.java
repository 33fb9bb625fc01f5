/*
 * A single Jyutping syllable and its tone, which can print itself in numbered Jyutping,
 * superscript Jyutping, numbered Yale or tone-marked Yale. The Yale forms start from
 * JyutpingRomanization.normalize. The marked form then places a combining mark and, for low tones,
 * an 'h', before composing the result with NFC.
 */
package com.lannora.dictroid.lang.yue;

import com.lannora.dictroid.util.Language;
import com.lannora.dictroid.word.zh.phonetic.NumberedPhonetic;
import com.lannora.dictroid.word.zh.phonetic.PhoneticType;

import java.text.Normalizer;

/**
 * A Jyutping syllable with its tone (1 to 6), shown in any {@link RomanizationStyle}.
 */
public class JyutpingSyllable extends NumberedPhonetic {

    /**
     * Yale tone marks by tone: macron for 1, acute for 2 and 5, grave for 4, none for 3 and 6.
     */
    private static final String[] YALE_MARKS = {"", "\u0304", "\u0301", "", "\u0300", "\u0301", ""};

    JyutpingSyllable(String syllable, int tone) {
        super(syllable, tone, Language.YUE);
    }

    /**
     * @return the numbered syllable, e.g. "si1"
     */
    public String getKey() {
        // The numbered Jyutping as stored, which also serves as the fallback output of format.
        return rawPhonetic;
    }

    @Override
    public String format(PhoneticType type) {
        if (type == PhoneticType.NONE) {
            // NONE hides the reading completely rather than printing the bare syllable.
            return "";
        }
        if (type == RomanizationStyle.JYUTPING_SUPERSCRIPT) {
            return syllable + JyutpingRomanization.superscriptDigits[tone];
        } else if (type == RomanizationStyle.YALE_NUMBERED) {
            // For example, tone 5 gives the normalized syllable followed by "5".
            return JyutpingRomanization.normalize(syllable) + tone;
        } else if (type == RomanizationStyle.YALE_MARKED) {
            return toYaleMarked();
        }
        // Plain numbered Jyutping, and any style not named above, fall through to the stored form.
        return rawPhonetic;
    }

    /**
     * @return the syllable without its tone, spelt in the given style
     */
    @Override
    public String formatFor(PhoneticType type) {
        return type == RomanizationStyle.YALE_MARKED || type == RomanizationStyle.YALE_NUMBERED
                ? JyutpingRomanization.normalize(syllable) : syllable;
    }

    /**
     * The mark goes on the first vowel (or on a syllabic m / ng), and the low tones 4 to 6 add an
     * 'h' after the vowels, e.g. "jan4" gives "yàhn".
     */
    private String toYaleMarked() {
        String yale = JyutpingRomanization.normalize(syllable);
        // A syllable with no vowel, such as a syllabic m or ng, gets -1 here and takes its mark on
        // the first letter.
        int vowel = indexOfVowel(yale, 0);
        int at = vowel < 0 ? 0 : vowel;
        int end = at + 1;
        // Extends end over the run of vowels that follows the marked one, so the low-tone 'h'
        // lands after the whole run.
        while (end < yale.length() && indexOfVowel(yale, end) == end) {
            end++;
        }
        if (vowel < 0) {
            // With no vowel the whole syllable counts as the run: "m" in tone 4 gives "m", a
            // grave, "h".
            end = yale.length();
        }
        // YALE_MARKS is indexed by the tone itself, so its unused slot 0 lets tone 0 pass with no
        // mark; a tone above 6 throws ArrayIndexOutOfBoundsException.
        String marked = yale.substring(0, at + 1) + YALE_MARKS[tone] + yale.substring(at + 1, end)
                + (tone >= 4 ? "h" : "") + yale.substring(end);
        // NFC merges a base letter and its combining mark into a precomposed letter where Unicode
        // has one, so "a" plus a grave becomes "à".
        return Normalizer.normalize(marked, Normalizer.Form.NFC);
    }

    private static int indexOfVowel(String s, int from) {
        for (int i = from; i < s.length(); i++) {
            if ("aeiou".indexOf(s.charAt(i)) >= 0) {
                return i;
            }
        }
        return -1;
    }
}
