package com.lannora.dictroid.word.zh.phonetic;

import android.graphics.Typeface;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.util.Pair;

import com.lannora.dictroid.lang.pinyin.MandarinLanguage;
import com.lannora.dictroid.lang.zh.ChineseEntry;
import com.lannora.dictroid.util.Language;
import com.lannora.dictroid.util.StringHelper;
import com.lannora.dictroid.word.zh.ZhSyllable;
import com.hanpingchinese.common.text.CustomTypefaceSpan;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class PhoneticUtils2 {

    private static final String TAG = "z";

    /**
     * Compiled lazily on the first call to indexOfToneMark.
     */
    private static Pattern toneCharPattern;
    // four tone forms per base letter; spaces fill the gaps so that each letter keeps a block of four
    private static final String TONE_CHARS_WITH_GAPS = "āáǎàēéěèīíǐìōóǒòūúǔùǖǘǚǜ \u1e3f   ńňǹ";
    /**
     * The gaps are removed here so that this string can form a regex character class. Its indices
     * no longer line up with the blocks of four, so toneOf uses the gapped string instead.
     */
    public static final String TONE_CHARS = TONE_CHARS_WITH_GAPS.replaceAll("\\s+", "");
    /**
     * Static fields initialize in textual order. TONE_MAP needs TONE_CHARS_WITH_GAPS to be set
     * first, and BASE_VOWEL_MAP needs TONE_MAP.
     */
    public static final Map<Character, String> TONE_MAP = buildToneMap();
    public static final Map<Character, Character> BASE_VOWEL_MAP = invertToneMap(TONE_MAP);

    /**
     * @return phonetic for the given entry, or the unknown phonetic if there is none
     */
    public static PhoneticSyllable parseEntry(ZhSyllable entryIn, Language language) {
        return parseWithEntry(null, entryIn, language);
    }

    /**
     * @return phonetic for the given text, or the unknown phonetic if text is blank or "?"
     */
    public static PhoneticSyllable parseText(String textIn, Language language) {
        return buildPhonetic(textIn, language);
    }

    public static PhoneticSyllable parseWithEntry(String textIn,
                                                  ZhSyllable entryIn,
                                                  Language language) {
        if (entryIn != null) {
            SingleCharPhonetic scp = SingleCharPhonetic.fromWord(entryIn, language);
            if (scp != null) {
                return scp;
            }
        }
        return buildPhonetic(textIn, language);
    }

    public static PhoneticSyllable parseWithText(String textIn, String rawIn,
                                                 Language language) {
        if (rawIn != null) {
            SingleCharPhonetic scp = SingleCharPhonetic.fromString(rawIn, language);
            if (scp != null) {
                return scp;
            }
        }
        return buildPhonetic(textIn, language);
    }

    private static PhoneticSyllable buildPhonetic(String textIn, Language language) {
        // Blank text and "?" both map to the shared unknown instance for the language.
        if (StringHelper.isBlank(textIn) || "?".equals(textIn)) {
            return UnknownPhonetic.of(language);
        }
        NumberedPhonetic basePhonetic = null;
        // The lookup result is used only if it is a NumberedPhonetic. Otherwise the variant gets
        // no base.
        if(language == Language.CMN && "d".equals(textIn)) {
            // "d" alone is read as the neutral-tone syllable de5
            PhoneticSyllable p = MandarinLanguage.getInstance().lookupSyllable("de5");
            if(p instanceof NumberedPhonetic) {
                basePhonetic = (NumberedPhonetic)p;
            }
        }
        // Trimming happens only here, after the blank check on the untrimmed text.
        return new SyllableVariant(textIn.trim(), basePhonetic, language);
    }

    /**
     * Returns the index of the first tone-marked character, ignoring case, or -1 if the text is
     * blank or has none. For example, "hǎo" gives 1.
     */
    public static int indexOfToneMark(final String withTones) {
        if (StringHelper.isBlank(withTones)) {
            return -1;
        }
        if (toneCharPattern == null) {
            synchronized (PhoneticUtils2.class) {
                if (toneCharPattern == null) {
                    toneCharPattern = Pattern.compile("[" + TONE_CHARS + "]", Pattern.CASE_INSENSITIVE);
                }
            }
        }
        Matcher m = toneCharPattern.matcher(withTones);
        if (!m.find()) {
            return -1;
        }
        return m.start();
    }

    /**
     * The block for the letter at position k covers indices 4k to 4k+3. Gap spaces stay inside the
     * stored strings, so readers must skip whitespace.
     */
    private static Map<Character, String> buildToneMap() {
        Map<Character, String> rv = new HashMap<>();
        rv.put('a', TONE_CHARS_WITH_GAPS.substring(0, 4));
        rv.put('e', TONE_CHARS_WITH_GAPS.substring(4, 8));
        rv.put('i', TONE_CHARS_WITH_GAPS.substring(8, 12));
        rv.put('o', TONE_CHARS_WITH_GAPS.substring(12, 16));
        rv.put('u', TONE_CHARS_WITH_GAPS.substring(16, 20));
        rv.put('v', TONE_CHARS_WITH_GAPS.substring(20, 24));
        rv.put('m', TONE_CHARS_WITH_GAPS.substring(24, 28));
        rv.put('n', TONE_CHARS_WITH_GAPS.substring(28, 32));
        return rv;
    }

    private static Map<Character, Character> invertToneMap(Map<Character, String> rawMap) {
        Map<Character, Character> rv = new HashMap<>();
        for (Map.Entry<Character, String> baseEntry : rawMap.entrySet()) {
            final char baseTone = baseEntry.getKey();
            for (char tc : baseEntry.getValue().toCharArray()) {
                // Gap spaces are skipped so that a space never maps to a base letter.
                if (Character.isWhitespace(tc)) continue;
                rv.put(tc, baseTone);
            }
        }
        return rv;
    }

    /**
     * @return pair where first element is base phonetic char, and second element is tone number as
     * per {@link TonedPhonetic#getTone()}, or null if the char carries no tone mark
     */
    public static Pair<Character, Integer> toneOf(final char c) {
        // Rejected up front because indexOf on a space would hit a gap and yield a tone for a
        // non-tone character.
        if (Character.isWhitespace(c))
            return null;
        char cLower = c;
        // Uppercase is folded to lowercase for the lookup, so the returned base letter is always
        // lowercase.
        if (Character.isUpperCase(c)) {
            cLower = Character.toLowerCase(c);
        }
        int idx = TONE_CHARS_WITH_GAPS.indexOf(cLower);
        if (idx < 0)
            return null;
        // The tone is the position within the block plus one. For example, index 6 gives tone 3
        // with base 'e'.
        int tone = (idx % 4) + 1;
        char base;
        if (idx < 4) {
            base = 'a';
        } else if (idx < 8) {
            base = 'e';
        } else if (idx < 12) {
            base = 'i';
        } else if (idx < 16) {
            base = 'o';
        } else if (idx < 20) {
            base = 'u';
        } else if (idx < 24) {
            base = 'v';
        } else if (idx < 28) {
            base = 'm';
        } else if (idx < 32) {
            base = 'n';
        } else {
            // The gapped string has 32 characters, so indexOf only returns 0 to 31 and this branch
            // cannot be reached.
            throw new IllegalStateException("unexpected tone index: " + idx);
        }
        return Pair.create(base, tone);
    }

    public static CharSequence toSpannable(PhoneticSyllable phonetic,
                                           PhoneticType formatter, Typeface tf,
                                           ChineseEntry colors) {
        if (phonetic == null) {
            return null;
        }
        // With no typeface and no colors, the plain formatted string is returned.
        if (tf == null && colors == null) {
            return phonetic.format(formatter);
        }
        int tone = phonetic.getTone();
        // Toneless syllables get neither a typeface nor a color, even when a typeface is supplied.
        if (tone <= 0) {
            //not a tonal phonetic
            return phonetic.format(formatter);
        }
        //base pinyin
        if (colors == null) {
            if (tf == null) {
                return phonetic.format(formatter);
            }
            SpannableString rv = new SpannableString(phonetic.format(formatter));
            rv.setSpan(new CustomTypefaceSpan(tf),
                    0, rv.length(), 0);
            return rv;
        }
        //tone-colored pinyin
        SpannableString rv = new SpannableString(phonetic.formatFor(formatter));
        // The tone is at least 1 here, because lower tones returned above.
        ForegroundColorSpan cs = new ForegroundColorSpan(colors.colorFor(tone));
        rv.setSpan(cs, 0,
                rv.length(), 0);
        if (tf != null) {
            rv.setSpan(new CustomTypefaceSpan(tf),
                    0, rv.length(), 0);
        }
        return rv;
    }
}
