/*
 * Static helpers for Chinese dictionary words, which come in three shapes: simple Hanzi words,
 * compound words that group alternative simple words, and holders that wrap either one. Most
 * methods dispatch on that shape, unwrap holders recursively, and throw IllegalStateException for
 * any other type. Words are built from parallel simplified and traditional strings plus a
 * phonetic, with a realignment pass when the syllable counts disagree. Lists of simple words are
 * merged into span lists, and prefix matching, restriction and filtering narrow a compound to the
 * members that pass. The class holds no mutable state; a small flag bitmask (1 simplified, 2
 * traditional, 4 mismatch) is computed and combined here.
 */
package com.lannora.dictroid.word.zh;

import android.util.Pair;

import com.lannora.dictroid.lang.zh.ChineseChars;
import com.lannora.dictroid.lang.zh.ChineseLanguage;
import com.lannora.dictroid.lang.zh.ChineseSettings;
import com.lannora.dictroid.util.AndroidUtils;
import com.lannora.dictroid.util.Language;
import com.lannora.dictroid.util.Log;
import com.lannora.dictroid.util.StringHelper;
import com.lannora.dictroid.word.WordFilter;
import com.lannora.dictroid.word.WordSense;
import com.lannora.dictroid.word.zh.phonetic.PhoneticBuilder;
import com.lannora.dictroid.word.zh.phonetic.PhoneticSyllable;
import com.lannora.dictroid.word.zh.phonetic.PhoneticUtils;
import com.lannora.dictroid.word.zh.phonetic.SimplePhonetic;
import com.lannora.dictroid.word.zh.phonetic.UnknownPhonetic;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ZhWordUtils {
    static final String LOG_TAG = ZhWordUtils.class.getSimpleName();

    /**
     * Finds the first run of ASCII letters and digits, in either case, inside Hanzi text; only
     * splitEnglishSyllables uses it.
     */
    private static final Pattern ALPHANUMERIC_PATTERN = Pattern.compile("[a-z0-9]+", Pattern.CASE_INSENSITIVE);

    /**
     * Pairs one simplified and one traditional code point into a single syllable entry with the
     * given phonetic; for example (simp 'X', trad '-') yields a code point whose two forms are
     * both 'X'.
     */
    public static ZhSyllableEntry newSyllable(final int simpCodePoint, final int tradCodePoint,
                                              final PhoneticSyllable phonetic, Language language) {
        final HanziCodePoint syllable;
        // The dash shortcut applies only when the simplified code point is present, so a missing
        // simplified value (-1) with a dash keeps the dash as the traditional form.
        if (tradCodePoint == '-' && simpCodePoint >= 0) {
            // a dash in place of the second code point means: reuse the first one
            syllable = new HanziCodePoint(simpCodePoint, simpCodePoint);
        } else {
            syllable = new HanziCodePoint(simpCodePoint, tradCodePoint);
        }
        return new ZhSyllableEntry(syllable, phonetic, language);
    }

    /**
     * Joins the syllables' simplified and traditional text into one word; an empty list gives the
     * language's empty word and a single entry is returned as it is, without wrapping.
     */
    public static HanziWord combineSyllables(List<ZhSyllableEntry> syllables, Language language) {
        switch (syllables.size()) {
            case 0:
                return EmptyWord.of(language);
            case 1:
                return syllables.get(0);
            default: {
                final StringBuilder simpBuilder = new StringBuilder();
                final StringBuilder tradBuilder = new StringBuilder();
                boolean haveSimp = false;
                boolean haveTrad = false;
                final PhoneticBuilder phoneticBuilder = new PhoneticBuilder(language);
                boolean havePhonetic = false;
                for (final ZhSyllableEntry s : syllables) {
                    final ZhSyllable cp = s.getSyllable();
                    cp.appendTo(simpBuilder, tradBuilder);
                    // a form is only kept if at least one syllable provides it
                    if (!haveSimp) {
                        if (canHaveSimplified(cp)) haveSimp = true;
                    }
                    if (!haveTrad) {
                        if (canHaveTraditional(cp)) haveTrad = true;
                    }
                    // A syllable with its own phonetic adds that lexeme; other syllables add
                    // whatever PhoneticUtils.parseEntry derives from the code point, so positions
                    // stay aligned. The combined phonetic is still dropped unless at least one
                    // syllable was simple.
                    if (s.isSimple()) {
                        phoneticBuilder.add(s.getLexeme());
                        havePhonetic = true;
                    } else {
                        phoneticBuilder.add(PhoneticUtils.parseEntry(cp, language));
                    }
                }
                // The concatenated text is kept even where only some syllables carry that form; a
                // form becomes null only when no syllable's flags allow it.
                final String simplified = haveSimp ? simpBuilder.toString() : null;
                final String traditional = haveTrad ? tradBuilder.toString() : null;
                final SimplePhonetic phonetic = havePhonetic ? phoneticBuilder.build() : null;
                return new MultiSyllableSimpleZhWord(simplified, traditional, phonetic, syllables);
            }
        }
    }

    /**
     * @return a combined word, or null iff the list is empty
     */
    public static ZhMatchable combineWordList(List<ZhWordPart> words, SimplePhonetic lexemes, Language language) {
        if (words.isEmpty()) {
            return null;
        } else if (words.size() == 1) {
            // A single part still passes through simplifyWord, so it gets the requested phonetic
            // and language instead of being returned unchanged.
            return simplifyWord(words.get(0), lexemes, language);
        } else {
            return HanziWordSequence.create(words, lexemes, language);
        }
    }

    /**
     * Holders are unwrapped recursively until a Hanzi word (true) or a compound word (false) is
     * reached.
     */
    public static boolean isSimpleWord(ZhWord word) {
        if (word instanceof HanziWord) {
            return true;
        } else if (word instanceof CompoundWord) {
            return false;
        } else if (word instanceof WordHolder) {
            return isSimpleWord(((WordHolder) word).getWord());
        } else {
            throw new IllegalStateException("word type unknown: " + word.getClass());
        }
    }

    /**
     * Null and empty Hanzi words both count as empty; a compound word is never considered empty,
     * whatever its members are.
     */
    public static boolean isNullOrEmpty(ZhWord word) {
        if (word == null) return true;
        else if (word instanceof HanziWord) return ((HanziWord) word).isEmpty();
        else if (word instanceof CompoundWord) return false;
        else if (word instanceof WordHolder)
            return isNullOrEmpty(((WordHolder) word).getWord());
        else throw new IllegalStateException("word type unknown: " + word.getClass());
    }

    /**
     * Callback for firstSimpleWordMatching; returning false makes that method pass over the word.
     */
    public static interface SimpleWordFilter {
        boolean accept(HanziWord word);
    }

    public static HanziWord firstSimpleWord(ZhWord word) {
        return firstSimpleWordMatching(word, null);
    }

    /**
     * Without a filter, the first member of a compound is returned and iteration stops right
     * there. With a filter, iteration continues past rejected members and stops at the first
     * accepted one. If none is accepted, the first member is returned anyway. A simple word is
     * returned whether or not it passes the filter.
     */
    public static HanziWord firstSimpleWordMatching(ZhWord word, final SimpleWordFilter filter) {
        if (word == null) return null;
        else if (word instanceof HanziWord) return (HanziWord) word;
        else if (word instanceof CompoundWord) {
            final CompoundWord word2 = ((CompoundWord) word);
            final AtomicReference<HanziWord> found = new AtomicReference<>();
            word2.forEach(new HanziWordPredicate() {
                @Override
                public boolean test(HanziWord word) {
                    // Remember the first member visited, so there is a fallback when no member
                    // passes the filter.
                    if (found.get() == null) found.set(word);
                    if (filter != null) {
                        if (!filter.accept(word)) return true;
                        if (found.get() != word) {
                            Log.info(LOG_TAG, "Using simple word that is not first word: " + word);
                            found.set(word);
                        }
                    }
                    // Returning false stops the compound's iteration, which keeps whatever found
                    // now holds.
                    return false;
                }
            });
            return found.get();
        } else if (word instanceof WordHolder)
            return firstSimpleWordMatching(((WordHolder) word).getWord(), filter);
        else throw new IllegalStateException("word type unknown: " + word.getClass());
    }

    /**
     * Yields null for a simple word rather than throwing, so callers can use it as a compound test
     * that also unwraps holders.
     */
    public static CompoundWord asCompoundWord(ZhWord word) {
        if (word == null) return null;
        else if (word instanceof HanziWord) return null;
        else if (word instanceof CompoundWord) return (CompoundWord) word;
        else if (word instanceof WordHolder)
            return asCompoundWord(((WordHolder) word).getWord());
        else throw new IllegalStateException("word type unknown: " + word.getClass());
    }

    /**
     * Unlike the other helpers, this unwraps only one level of holder and does not recurse.
     */
    public static ZhMatchable asWord(ZhWord word) {
        if (word == null) return null;
        else if (word instanceof ZhMatchable) return (ZhMatchable) word;
        else if (word instanceof WordHolder)
            return ((WordHolder) word).getWord();
        else throw new IllegalStateException("word type unknown: " + word.getClass());
    }

    /**
     * Only a compound word can have variable length, and it reports that itself; null and simple
     * words give false.
     */
    public static boolean isVariableLength(ZhWord word) {
        if (word == null) return false;
        else if (word instanceof HanziWord) return false;
        else if (word instanceof CompoundWord) return ((CompoundWord) word).isVariableLength();
        else if (word instanceof WordHolder)
            return isVariableLength(((WordHolder) word).getWord());
        else throw new IllegalStateException("word type unknown: " + word.getClass());
    }

    /**
     * For a simple word, the minimum and maximum counts are both its length. For a compound, they
     * are the shortest and longest member lengths the compound reports. Null gives 0 in both
     * methods.
     */
    public static int minSyllableCount(ZhWord word) {
        if (word == null) return 0;
        else if (word instanceof HanziWord) return ((HanziWord) word).getLength();
        else if (word instanceof CompoundWord) return ((CompoundWord) word).getMinLength();
        else if (word instanceof WordHolder)
            return minSyllableCount(((WordHolder) word).getWord());
        else throw new IllegalStateException("word type unknown: " + word.getClass());
    }

    public static int maxSyllableCount(ZhWord word) {
        if (word == null) return 0;
        else if (word instanceof HanziWord) return ((HanziWord) word).getLength();
        else if (word instanceof CompoundWord) return ((CompoundWord) word).getMaxLength();
        else if (word instanceof WordHolder)
            return maxSyllableCount(((WordHolder) word).getWord());
        else throw new IllegalStateException("word type unknown: " + word.getClass());
    }

    public static String toText(ZhMatchable word, ChineseSettings.ChineseVariant variant) {
        return ZhTextBuilder.formatWord(word, variant);
    }

    /**
     * Lays out the word as traditional, then simplified in brackets, then the phonetic notes; each
     * blank part is left out. For traditional "X", simplified "Y" and notes "ni3" the result is
     * "X[Y]ni3", since the bracket already separates the notes. With no simplified text it becomes
     * "X/ni3".
     */
    public static String toDisplayText(ZhWord word) {
        ZhTextBuilder builder = ZhTextBuilder.newBuilder(asWord(word),
                ChineseSettings.ChineseVariant.SIMP_TRAD, null);
        CharSequence trad = builder.getTraditional(false);
        CharSequence simp = builder.getSimplified(false);
        CharSequence phonetic = builder.getNotes(false);
        StringBuilder strBuilder = new StringBuilder();
        if (!StringHelper.isBlank(trad)) strBuilder.append(trad);
        if (!StringHelper.isBlank(simp)) {
            strBuilder.append('[');
            strBuilder.append(simp);
            strBuilder.append(']');
        }
        if (!StringHelper.isBlank(phonetic)) {
            // A slash is inserted only after a letter or digit; Hanzi count as letters for
            // Character.isLetterOrDigit, so bare Hanzi text gets a slash while a closing bracket
            // does not.
            if (strBuilder.length() > 0 &&
                    Character.isLetterOrDigit(strBuilder.charAt(strBuilder.length() - 1))) {
                strBuilder.append('/');
            }
            strBuilder.append(phonetic);
        }
        return strBuilder.toString();
    }

    /**
     * Returns the first syllable of a multi-syllable word, not null; null comes back only for an
     * empty word. Use asSingleSyllable when the length must be exactly one.
     */
    public static ZhSyllableEntry asSyllable(HanziWord word) {
        if (word instanceof ZhSyllableEntry) return (ZhSyllableEntry) word;
        else if (word.isEmpty()) return null;
        else {
            final AtomicReference<ZhSyllableEntry> result = new AtomicReference<>();
            word.forEachHanzi(new HanziVisitor() {
                @Override
                public boolean visit(int index, ZhSyllableEntry syllable) {
                    result.set(syllable);
                    return false;
                }
            });
            return result.get();
        }
    }

    /**
     * Returns null unless the item has exactly one syllable; compound words, and shapes that are
     * none of the handled types, always give null.
     */
    public static ZhSyllable asSingleSyllable(Sized word) {
        if (word instanceof ZhSyllable) {
            return (ZhSyllable) word;
        } else if (word instanceof ZhWordPart) {
            ZhWordPart part = (ZhWordPart) word;
            if (part.getLength() != 1) return null;
            else return firstCodeUnit(part);
        } else if (word instanceof ZhWord) {
            ZhWord word2 = (ZhWord) word;
            if (isSimpleWord(word2)) {
                HanziWord simple = firstSimpleWord(word2);
                if (simple.getLength() != 1) return null;
                else {
                    ZhSyllableEntry syllable = asSyllable(simple);
                    if (syllable == null) return null;
                    else return syllable.getSyllable();
                }
            } else return null;
        } else return null;
    }

    /**
     * Visits syllables only until the first one is seen; a part whose length is below one gives
     * null without visiting.
     */
    public static ZhSyllable firstCodeUnit(ZhWordPart word) {
        if (word instanceof ZhSyllable) return (ZhSyllable) word;
        else if (word.getLength() < 1) return null;
        else {
            final AtomicReference<ZhSyllable> result = new AtomicReference<>();
            word.visitSyllables(new SyllableVisitor() {
                @Override
                public boolean visit(int index, ZhSyllable syllable) {
                    result.set(syllable);
                    return false;
                }
            });
            return result.get();
        }
    }


    /**
     * A single entry is wrapped in an immutable singleton list, while multi-syllable words get a
     * fresh mutable list, so callers must not add to the result.
     */
    public static List<ZhSyllableEntry> syllableList(HanziWord word) {
        if (word instanceof ZhSyllableEntry) {
            ZhSyllableEntry entry = (ZhSyllableEntry) word;
            return Collections.singletonList(entry);
        } else {
            final List<ZhSyllableEntry> syllables = new ArrayList<>();
            word.forEachHanzi(new HanziVisitor() {
                @Override
                public boolean visit(int index, ZhSyllableEntry syllable) {
                    syllables.add(syllable);
                    return true;
                }
            });
            return syllables;
        }
    }

    public static List<ZhSyllable> codeUnitList(ZhWordPart word) {
        final List<ZhSyllable> units = new ArrayList<>();
        word.visitSyllables(new SyllableVisitor() {
            @Override
            public boolean visit(int index, ZhSyllable syllable) {
                units.add(syllable);
                return true;
            }
        });
        return units;
    }

    /**
     * Syllables of a word part that are not already entries get wrapped with a null phonetic, so
     * any phonetic the part carries is not copied onto them.
     */
    public static List<ZhSyllableEntry> toSyllables(ZhWordPart word, final Language language) {
        if (word instanceof ZhSyllableEntry) {
            return Collections.singletonList((ZhSyllableEntry) word);
        } else if (word instanceof HanziWord) {
            final List<ZhSyllableEntry> syllables = new ArrayList<>();
            ((HanziWord) word).forEachHanzi(new HanziVisitor() {
                @Override
                public boolean visit(int index, ZhSyllableEntry entry) {
                    syllables.add(entry);
                    return true;
                }
            });
            return syllables;
        } else {
            final List<ZhSyllableEntry> syllables = new ArrayList<>();
            word.visitSyllables(new SyllableVisitor() {
                @Override
                public boolean visit(int index, ZhSyllable syllable) {
                    ZhSyllableEntry entry = new ZhSyllableEntry(syllable, null, language);
                    syllables.add(entry);
                    return true;
                }
            });
            return syllables;
        }
    }

    public static HanziWord suffixFrom(HanziWord word, final int start) {
        return subWord(word, start, word.getLength());
    }

    /**
     * Takes the half-open syllable range [start, end). For a length-4 word, subWord(word, 1, 3)
     * keeps the entries at index 1 and 2. An empty range gives the language's empty word. The full
     * range returns the same instance rather than a copy.
     */
    public static HanziWord subWord(HanziWord word, final int start, final int end) {
        if (start < 0 || start > word.getLength()) {
            throw new IndexOutOfBoundsException("invalid start: " + start + " for: " + word);
        } else if (end < 0 || end > word.getLength()) {
            throw new IndexOutOfBoundsException("invalid end: " + end + " for: " + word);
        } else if (end < start) {
            throw new IllegalArgumentException("end: " + end + " is less than start: " + start);
        }
        Language language = word.getLanguageKey();
        if (end == start) {
            return EmptyWord.of(language);
        } else if (start == 0 && end == word.getLength()) {
            return word;
        } else {
            final HanziWordBuilder builder = new HanziWordBuilder(language);
            word.forEachHanzi(new HanziVisitor() {
                @Override
                public boolean visit(int index, ZhSyllableEntry syllable) {
                    // Indices before start are skipped, and returning false at end stops the walk
                    // instead of scanning the rest of the word.
                    if (index < start) return true;
                    else if (index >= end) return false;
                    else {
                        builder.addEntry(syllable);
                        return true;
                    }
                }
            });
            return builder.build();
        }
    }

    /**
     * Flattens a compound into its member simple words, in iteration order; a simple word becomes
     * a one-element immutable list.
     */
    public static List<HanziWord> simpleWords(ZhMatchable word) {
        if (word == null) {
            return null;
        } else if (word instanceof HanziWord) {
            return Collections.singletonList((HanziWord) word);
        } else if (word instanceof CompoundWord) {
            final CompoundWord word2 = (CompoundWord) word;
            final List<HanziWord> words = new ArrayList<>();
            word2.forEach(new HanziWordPredicate() {
                @Override
                public boolean test(HanziWord word) {
                    words.add(word);
                    return true;
                }
            });
            return words;
        } else {
            throw new IllegalStateException("word type unknown: " + word.getClass());
        }
    }


    /**
     * Packs two or more simple words into one list word. Lengths 2 and 2 give a FixedSpanWordList
     * of span 2; lengths 1 and 3 give a SpanWordList covering 1 to 3. Flags are merged with
     * flagsOf, and the phonetic counts as present if any word has one. The language of the first
     * word is used for the whole list.
     */
    public static ZhMatchable combineWords(List<HanziWord> words) {
        if (words.isEmpty()) return null;
        else if (words.size() == 1) return words.get(0);
        else {
            HanziWord first = words.get(0);
            int min = first.getLength(), max = first.getLength();
            boolean havePhonetic = first.isSimple();
            int flags = flagsOf(words);
            for (int x = 1; x < words.size(); ++x) {
                HanziWord word = words.get(x);
                min = Math.min(min, word.getLength());
                max = Math.max(max, word.getLength());
                havePhonetic |= word.isSimple();
            }
            if (min == max) {
                return new FixedSpanWordList(words, min, flags, havePhonetic, first.getLanguageKey());
            } else {
                return new SpanWordList(words, min, max, flags, havePhonetic, first.getLanguageKey());
            }
        }
    }

    /**
     * Converts any word part into a simple word carrying exactly the given phonetic and language.
     */
    public static HanziWord simplifyWord(ZhWordPart word, SimplePhonetic lexemes, Language language) {
        if (word instanceof HanziWord) {
            final HanziWord word2 = (HanziWord) word;
            // Identity comparison: only the very same phonetic object, or null for null, lets the
            // word be reused; an equal but distinct phonetic still rebuilds it.
            if (word2.getPhonetic() == lexemes && word2.getLanguageKey() == language) return word2;
        }
        if (word.getLength() < 1) {
            return EmptyWord.of(language);
        }
        // A one-syllable part becomes a bare syllable entry when the phonetic is absent or has one
        // syllable; longer phonetics fall through to the builder.
        if (word.getLength() == 1 && (lexemes == null || lexemes.getSyllableCount() == 1)) {
            final AtomicReference<ZhSyllable> result = new AtomicReference<>();
            word.visitSyllables(new SyllableVisitor() {
                @Override
                public boolean visit(int index, ZhSyllable syllable) {
                    result.set(syllable);
                    return false;
                }
            });
            ZhSyllable syllable = result.get();
            if (syllable == null) return null;
            else {
                PhoneticSyllable lexeme = PhoneticUtils.firstSyllable(lexemes);
                return new ZhSyllableEntry(syllable, lexeme, language);
            }
        } else {
            final HanziWordBuilder builder = new HanziWordBuilder(language);
            builder.addHanzi(word, lexemes);
            return builder.build();
        }
    }

    /**
     * Returns the word itself if it is already a simple word with an equal phonetic,
     * otherwise simplifies it with the given phonetic.
     */
    public static HanziWord simplifyIfCompatible(ZhWordPart word, SimplePhonetic phonetic, Language language) {
        // Unlike simplifyWord, the reuse test compares phonetics by value and ignores the
        // language, so a word from another language with an equal phonetic comes back unchanged.
        if (word instanceof HanziWord) {
            final HanziWord word2 = (HanziWord) word;
            if (AndroidUtils.areEqual(phonetic, word2.getPhonetic())) return word2;
        }
        return simplifyWord(word, phonetic, language);
    }

    /**
     * Builds a simple word from parallel simplified and traditional strings, pairing code points
     * position by position with the phonetic's syllables. Both strings null gives the empty word.
     * A one-syllable phonetic first tries the single code point fast path.
     */
    public static HanziWord wordFromHanziAndPhonetic(String simplified, String traditional,
                                                     SimplePhonetic phonetic, Language language) {
        if (simplified == null && traditional == null) {
            return EmptyWord.of(language);
        }
        if (phonetic != null && phonetic.getSyllableCount() == 1) {
            ZhSyllableEntry entry = syllableFromStrings(simplified, traditional,
                    PhoneticUtils.firstSyllable(phonetic), language);
            // syllableFromStrings returns null when either string has more than one code point, so
            // such input drops into the general walk below.
            if (entry != null) return entry;
        }
        List<ZhSyllableEntry> syllables = new ArrayList<>();
        Iterator<Integer> simpIter = simplified == null ? null : StringHelper.codePointIterator(simplified);
        Iterator<Integer> tradIter = traditional == null ? null : StringHelper.codePointIterator(traditional);
        List<PhoneticSyllable> syllableList = PhoneticUtils.toSyllableList(phonetic);
        Iterator<PhoneticSyllable> phoneticIter = syllableList == null ? null : syllableList.iterator();
        // The loop ends only once both strings are exhausted. Each pass consumes one code point
        // from each string still running and one phonetic syllable, if any remain.
        while (true) {
            int simpCodePoint, tradCodePoint = -1;
            if (simpIter == null || !simpIter.hasNext()) simpCodePoint = -1;
            else simpCodePoint = simpIter.next();
            if (tradIter != null && tradIter.hasNext()) tradCodePoint = tradIter.next();
            if (simpCodePoint < 0) {
                if (tradCodePoint < 0) {
                    // More or fewer code points than phonetic syllables means the straight pairing
                    // is off, so the whole word is rebuilt by correctPhoneticAlignment.
                    // syllables.size() is passed as the code point count.
                    if (phonetic != null && phonetic.getSyllableCount() != syllables.size()) {
                        return correctPhoneticAlignment(simplified, traditional,
                                syllables.size(), phonetic, language);
                    }
                    switch (syllables.size()) {
                        case 0:
                            return EmptyWord.of(language);
                        case 1:
                            return syllables.get(0);
                        default:
                            return new MultiSyllableSimpleZhWord(
                                    simplified, traditional, phonetic, syllables);
                    }
                }
                // When the simplified string runs out first, it is extended with the traditional
                // Hanzi, or with a placeholder for anything else. The two strings then cover the
                // same number of code points, but the syllable itself still gets -1 as its
                // simplified code point.
                if (simplified != null) {
                    if (ChineseChars.isHanzi(tradCodePoint)) {
                        simplified += StringHelper.codePointToString(tradCodePoint);
                    } else {
                        simplified += "\uff1f";
                    }
                }
            } else if (tradCodePoint < 0) {
                if (traditional != null) {
                    if (ChineseChars.isHanzi(simpCodePoint)) {
                        traditional += StringHelper.codePointToString(simpCodePoint);
                    } else {
                        traditional += "\uff1f";
                    }
                }
            } else if (simpCodePoint >= 65313 && simpCodePoint <= 65338
                    && tradCodePoint >= 65313 && tradCodePoint <= 65338) {
                // convert fullwidth capital to halfwidth capital
                simpCodePoint -= 65248;
                // Both code points shift by the same amount, so 65313 becomes 65. The shift only
                // happens when both sides are in range; a mixed pair keeps its original values.
                tradCodePoint -= 65248;
            }
            final PhoneticSyllable lexeme;
            // Once the phonetic runs out, the remaining syllables get a null lexeme; the count
            // check at the end then routes the word through realignment.
            if (phoneticIter != null && phoneticIter.hasNext()) {
                lexeme = phoneticIter.next();
            } else {
                lexeme = null;
            }
            syllables.add(newSyllable(simpCodePoint, tradCodePoint, lexeme, language));
        }
    }

    /**
     * Returns null when neither string has text, or when either string holds more than one code
     * point, measured by Character.charCount so a surrogate pair still counts as one.
     */
    private static ZhSyllableEntry syllableFromStrings(String simplified, String traditional,
                                                       PhoneticSyllable lexeme, Language language) {
        final int simpCodePoint;
        int tradCodePoint = -1;
        if (StringHelper.isEmpty(simplified)) {
            simpCodePoint = -1;
        } else {
            simpCodePoint = simplified.codePointAt(0);
            if (simplified.length() > Character.charCount(simpCodePoint)) {
                return null;
            }
        }
        if (StringHelper.isEmpty(traditional)) {
            if (simpCodePoint < 0) return null;
        } else {
            tradCodePoint = traditional.codePointAt(0);
            if (traditional.length() > Character.charCount(tradCodePoint)) return null;
        }
        // an unknown phonetic is not kept
        final PhoneticSyllable validLexeme = lexeme instanceof UnknownPhonetic ? null : lexeme;
        final HanziCodePoint codePoint = new HanziCodePoint(simpCodePoint, tradCodePoint);
        return new ZhSyllableEntry(codePoint, validLexeme, language);
    }

    /**
     * Splits Hanzi text containing an ASCII run into (simplified, traditional) pairs, one per
     * syllable. Text before and after the first run is paired code point by code point; its
     * traditional counterpart is located by searching trad for the same run. trad must be
     * non-null. The result is null when simp has no such run or the run is missing from trad.
     */
    private static List<Pair<String, String>> splitEnglishSyllables(String simp, String trad,
                                                                    int intendedSyllableCount) {
        if (simp == null) return null;
        Matcher englishMatcher = ALPHANUMERIC_PATTERN.matcher(simp);
        if (!englishMatcher.find()) {
            return null;
        } else {
            Log.info(LOG_TAG, "Found english in hanzi: " + simp + " (so attempting to work out syllables)");
            final List<Pair<String, String>> pairs = new ArrayList<>();
            String group = englishMatcher.group();
            // The traditional prefix ends where the run appears in trad, so both prefixes are
            // assumed to line up code point for code point.
            if (englishMatcher.start() > 0) {
                String simpBefore = simp.substring(0, englishMatcher.start());
                int index;
                if ((index = trad.indexOf(group)) < 0) {
                    return null;
                } else {
                    String tradBefore = trad.substring(0, index);
                    StringHelper.walkCodePointPairs(simpBefore, tradBefore, -1, new StringHelper.CodePointTripleWalker() {
                        @Override
                        public boolean walk(int index, int simpCP, int tradCP) {
                            pairs.add(Pair.create(StringHelper.codePointToString(simpCP),
                                    StringHelper.codePointToString(tradCP)));
                            return true;
                        }
                    });
                }
            }
            // Two fixed spellings get hard-coded two-syllable splits. Any other run stays whole
            // only when removing it leaves exactly one syllable short of the intended count. For
            // text "XabY" with an intended count of 3, two code points remain and 2 + 1 = 3, so
            // "ab" is one pair; with 4 it splits into "a" and "b".
            if ("kilo".equalsIgnoreCase(group)) {
                pairs.add(Pair.create("ki", "ki"));
                pairs.add(Pair.create("lo", "lo"));
            } else if ("fax".equalsIgnoreCase(group)) {
                pairs.add(Pair.create("FA", "FA"));
                pairs.add(Pair.create("X", "X"));
            } else if (intendedSyllableCount == StringHelper.codePointCount(
                    simp.replace(group, "")) + 1) {
                // the whole group is one syllable
                pairs.add(Pair.create(group, group));
            } else {
                // letter by letter
                for (int x = 0; x < group.length(); ++x) {
                    String str = String.valueOf(group.charAt(x));
                    pairs.add(Pair.create(str, str));
                }
            }
            // Only the first run is treated as a unit; any later ASCII in the suffix is paired
            // letter by letter by walkCodePointPairs.
            if (englishMatcher.end() < simp.length()) {
                String simpAfter = simp.substring(englishMatcher.end());
                int index;
                if ((index = trad.indexOf(group)) < 0) {
                    Log.warn(LOG_TAG, "could not find english in simp: " + trad);
                    return null;
                } else {
                    String tradAfter = trad.substring(index + group.length());
                    StringHelper.walkCodePointPairs(simpAfter, tradAfter, -1, new StringHelper.CodePointTripleWalker() {
                        @Override
                        public boolean walk(int index, int simpCP, int tradCP) {
                            pairs.add(Pair.create(StringHelper.codePointToString(simpCP),
                                    StringHelper.codePointToString(tradCP)));
                            return true;
                        }
                    });
                }
                Log.info(LOG_TAG, "Breaking down trad-simp pairs like this: " + pairs);
            }
            return pairs;
        }
    }

    /**
     * Rebuilds a word whose count code points disagree with the phonetic's syllable count, trying
     * three strategies in order. First, space-separated chunks are used when both strings split
     * into exactly as many chunks as there are phonetic syllables. Second, for YUE only, an
     * embedded ASCII run is split with splitEnglishSyllables. Otherwise, code points are walked
     * and phonetic syllables are shifted around punctuation.
     */
    private static HanziWord correctPhoneticAlignment(final String simp, final String trad, final int count,
                                                      final SimplePhonetic phonetic, final Language language) {
        List<Pair<String, String>> tradSimpSplit = null;
        if (simp != null && trad != null && phonetic != null) {
            if (simp.contains(" ")) {
                String[] simpChunks = simp.split(" ");
                String[] tradChunks = trad.split(" ");
                if (simpChunks.length == tradChunks.length &&
                        simpChunks.length == phonetic.getSyllableCount()) {
                    Log.info(LOG_TAG, "breaking down hanzi by using space delimiter: " + simp +
                            " to: " + Arrays.toString(simpChunks));
                    tradSimpSplit = new ArrayList<>();
                    for (int y = 0; y < simpChunks.length; ++y) {
                        tradSimpSplit.add(Pair.create(simpChunks[y], tradChunks[y]));
                    }
                }
            }
            // The English split runs only when the space split did not apply, and only when all
            // three inputs are non-null.
            if (tradSimpSplit == null && language == Language.YUE) {
                tradSimpSplit = splitEnglishSyllables(simp, trad, phonetic.getSyllableCount());
            }
        }
        final List<PhoneticSyllable> phoneticList = PhoneticUtils.toSyllableList(phonetic);
        final List<ZhSyllableEntry> entries;
        // A split is used only if it yields exactly one pair per phonetic syllable; otherwise the
        // walk below takes over.
        if (tradSimpSplit != null && tradSimpSplit.size() == phoneticList.size()) {
            entries = pairsToSyllables(tradSimpSplit, phonetic, language);
        } else {
            entries = null;
        }
        final List<ZhSyllableEntry> entries2;
        if (entries != null) {
            entries2 = entries;
        } else {
            entries2 = new ArrayList<>();
            StringHelper.walkCodePointPairs(simp, trad, -1, new StringHelper.CodePointTripleWalker() {
                int i = 0;
                // offset starts as code points minus phonetic syllables. A positive value allows
                // that many punctuation marks to go without a lexeme, and a negative value allows
                // that many lexemes to be skipped.
                int offset = count - phonetic.getSyllableCount();

                @Override
                public boolean walk(int index, int simpCP, int tradCP) {
                    PhoneticSyllable lexeme = null;
                    if (phoneticList != null && i < phoneticList.size()) {
                        lexeme = phoneticList.get(i++);
                    }
                    final int cp;
                    if (tradCP >= 0) cp = tradCP;
                    else cp = simpCP;
                    boolean isPunctuation = !(ChineseChars.isHanzi(cp))
                            && (ChineseChars.isPunctuation(cp));
                    // A mismatch is reported when "is punctuation" differs from "lexeme is present
                    // and has no tone". Only that combination triggers the shift below.
                    if (isPunctuation != (lexeme != null && !lexeme.hasTone())) {
                        Log.warn(LOG_TAG, "hanzi/phonetic punctuation misalignment: " + (simp == null ? trad : simp) + " " + phonetic);
                        // try to counteract the shift in alignment
                        if (offset > 0) {
                            // With hanzi "A，B" (3 code points) and 2 phonetic syllables, offset is
                            // 1. At the comma the second, toned syllable mismatches, so the comma
                            // gets no lexeme, i rewinds to 1 and offset drops to 0. "B" then
                            // receives the second syllable.
                            lexeme = null;
                            --i;
                            --offset;
                        } else if (offset < 0) {
                            // With more phonetic syllables than code points, the mismatched
                            // syllable is passed over and the next one is taken, moving i forward.
                            lexeme = i < phoneticList.size() ? phoneticList.get(i++) : null;
                            ++offset;
                        }
                    }
                    // A missing or dash traditional code point takes the simplified one, as
                    // newSyllable does.
                    if (tradCP < 0 || tradCP == '-')
                        tradCP = simpCP;
                    final HanziCodePoint cp2 = new HanziCodePoint(simpCP, tradCP);
                    final ZhSyllableEntry entry = new ZhSyllableEntry(cp2, lexeme, language);
                    entries2.add(entry);
                    return true;
                }
            });
        }
        // The phonetic of the result is rebuilt from the entries' lexemes rather than reusing the
        // input phonetic, so it reflects any syllables dropped or skipped during realignment.
        final PhoneticBuilder builder = new PhoneticBuilder(language);
        for (ZhSyllableEntry entry : entries2) builder.add(entry.getLexeme());
        final HanziWord result;
        switch (entries2.size()) {
            case 0:
                result = EmptyWord.of(language);
                break;
            case 1:
                result = entries2.get(0);
                break;
            default:
                result = new MultiSyllableSimpleZhWord(simp, trad,
                        builder.build(), entries2);
        }
        Log.info(LOG_TAG, "Corrected " + trad + "[" + simp + "]" + phonetic + " to: " + result + " (" + result.getLength() + " syllables)");
        return result;
    }

    /**
     * Turns each text pair into one syllable entry, with the phonetic syllable at the same index.
     * Null is returned when the counts differ.
     */
    private static List<ZhSyllableEntry> pairsToSyllables(List<Pair<String, String>> simpTradPairs,
                                                          SimplePhonetic phonetic, Language language) {
        List<PhoneticSyllable> phoneticList = PhoneticUtils.toSyllableList(phonetic);
        if (simpTradPairs.size() != phoneticList.size()) return null;
        List<ZhSyllableEntry> result = new ArrayList<>();
        for (int x = 0; x < phoneticList.size(); ++x) {
            Pair<String, String> simpTr = simpTradPairs.get(x);
            PhoneticSyllable phoneticEntry = phoneticList.get(x);
            String simp = simpTr.first;
            String trad = simpTr.second;
            final ZhSyllable syllable;
            // The code point count is taken from the simplified text when present, else from the
            // traditional text. A one-code-point pair becomes a HanziCodePoint from the first code
            // point of each side; longer text becomes a MultiCodepointHanziWord built from one
            // string only.
            if (StringHelper.codePointCount(simp == null ? trad : simp) == 1) {
                int simpCP = simp == null ? -1 : simp.codePointAt(0);
                int tradCP = trad == null ? -1 : trad.codePointAt(0);
                syllable = new HanziCodePoint(simpCP, tradCP);
            } else {
                syllable = new MultiCodepointHanziWord(simp != null ? simp : trad);
            }
            result.add(new ZhSyllableEntry(syllable, phoneticEntry, language));
        }
        return result;
    }

    /**
     * Same as combineWordList.
     */
    public static ZhMatchable combineWords(List<ZhWordPart> words, SimplePhonetic lexemes, Language language) {
        return combineWordList(words, lexemes, language);
    }

    /**
     * Words are equivalent when they have the same length and the first contains the second
     * syllable by syllable. Phonetics are compared only when both words are simple; otherwise a
     * difference in phonetic is ignored.
     */
    public static boolean isEquivalent(HanziWord first, HanziWord second) {
        return first.getLength() == second.getLength() && haveSameSyllables(first, second)
                && (!first.isSimple() || !second.isSimple()
                || AndroidUtils.areEqual(first.getPhonetic(), second.getPhonetic()));
    }

    public static boolean canHaveSimplified(Sized item) {
        return hasSimplifiedFlag(item.getFlags());
    }

    public static boolean canHaveTraditional(Sized item) {
        return hasTraditionalFlag(item.getFlags());
    }

    /**
     * @return true if the item has no simplified form, so its traditional form stands for it
     */
    public static boolean isAltChars(Sized item) {
        return !canHaveSimplified(item);
    }

    public static boolean isIncomplete(Sized item) {
        return isIncompleteFlags(item.getFlags());
    }

    /**
     * Bit 4 is set by flagsFor when both forms exist but differ, and by flagsOf or combineFlags
     * when an incomplete item leaves the union still missing a form.
     */
    public static boolean hasMismatch(Sized item) {
        return (item.getFlags() & 4) != 0;
    }

    /**
     * Uniform means both form bits are set and the mismatch bit is clear; flags 3 are uniform,
     * while 7 and 1 are not.
     */
    public static boolean isUniform(Sized item) {
        int flags = item.getFlags();
        if (isIncompleteFlags(flags)) {
            return false;
        }
        return (flags & 4) == 0;
    }

    /**
     * ORs the flags of all items and adds bit 4 when some item lacks a form and the union still
     * lacks one. Items with flags 1 and 1 give 5. Items with 1 and 2 give 3, because together they
     * supply both forms. An empty iterable gives 0.
     */
    public static int flagsOf(Iterable<? extends Sized> items) {
        int flags = 0;
        boolean incomplete = false;
        for (Sized item : items) {
            flags |= item.getFlags();
            if (!incomplete && isIncomplete(item)) {
                incomplete = true;
            }
        }
        return incomplete && (flags & 3) != 3 ? flags | 4 : flags;
    }

    /**
     * Bits 1 and 2 record which forms are non-null, and their text is compared. ("a", "b") gives
     * 7, ("x", "x") gives 3, (null, "x") gives 2.
     */
    public static int flagsFor(CharSequence simplified, CharSequence traditional) {
        int flags = 0;
        if (simplified != null) {
            flags = 1;
        }
        if (traditional != null) {
            flags |= 2;
        }
        // bit 4: both forms present but different
        return simplified != null && traditional != null
                && !simplified.toString().equals(traditional.toString()) ? flags | 4 : flags;
    }

    /**
     * Same merge rule as flagsOf, applied to raw flag values; no arguments gives 0.
     */
    public static int combineFlags(int... flagValues) {
        boolean incomplete = false;
        int flags = 0;
        for (int value : flagValues) {
            flags |= value;
            if (!incomplete && isIncompleteFlags(value)) {
                incomplete = true;
            }
        }
        return incomplete && (flags & 3) != 3 ? flags | 4 : flags;
    }

    /**
     * Compares position by position with contains, so the test is directional: each syllable of
     * first must contain the matching syllable of second. CMN only affects wrapping plain
     * syllables and plays no part in the comparison.
     */
    public static boolean haveSameSyllables(ZhWordPart first, ZhWordPart second) {
        if (first.getLength() == second.getLength()) {
            List<ZhSyllableEntry> firstSyllables = toSyllables(first, Language.CMN);
            List<ZhSyllableEntry> secondSyllables = toSyllables(second, Language.CMN);
            if (firstSyllables.size() == secondSyllables.size()) {
                for (int x = 0; x < firstSyllables.size(); x++) {
                    if (!firstSyllables.get(x).contains(secondSyllables.get(x))) {
                        return false;
                    }
                }
                return true;
            }
        }
        return false;
    }

    /**
     * True only when the word's flags allow both forms and it is simple, i.e. it has a phonetic.
     */
    public static boolean hasAllForms(ZhMatchable word) {
        return canHaveSimplified(word) && canHaveTraditional(word) && word.isSimple();
    }

    /**
     * Collects the members of a compound whose syllables match a prefix of text, and records
     * whether any fully matched member did so through its simplified or traditional form. With
     * longestOnly, only members tied for the longest match survive. When every member matched, the
     * original compound is returned as the result's word; otherwise a new list of the matched
     * members is. No match at all gives null.
     */
    public static MatchState matchPrefix(CompoundWord word, final String text, final boolean longestOnly) {
        final List<HanziWord> matched = new ArrayList<>();
        final AtomicBoolean matchesSimplified = new AtomicBoolean(false);
        final AtomicBoolean matchesTraditional = new AtomicBoolean(false);
        final AtomicInteger longest = new AtomicInteger(-1);
        final AtomicBoolean skipped = new AtomicBoolean(false);
        word.forEach(new HanziWordPredicate() {
            @Override
            public boolean test(HanziWord candidate) {
                int textLength = maxTextLength(candidate);
                // A member whose longest text form is shorter than the best match so far cannot
                // beat it, so it is skipped before any syllable matching.
                if (longestOnly && textLength < longest.get()) {
                    skipped.set(true);
                    return true;
                }
                MatchState match = matchSyllablePrefix(candidate, text);
                if (match == null) {
                    skipped.set(true);
                    return true;
                }
                int matchLength = match.position;
                if (!longestOnly || matchLength >= longest.get()) {
                    // A strictly longer match discards everything collected so far, including the
                    // simplified and traditional flags, so they describe only the longest matches.
                    if (longestOnly && matchLength > longest.get()) {
                        matched.clear();
                        matchesSimplified.set(false);
                        matchesTraditional.set(false);
                        longest.set(matchLength);
                    }
                    if (match.isFullySimp()) {
                        matchesSimplified.set(true);
                    }
                    if (match.isFullyTrad()) {
                        matchesTraditional.set(true);
                    }
                    longest.set(Math.max(longest.get(), matchLength));
                    matched.add(candidate);
                    return true;
                }
                skipped.set(true);
                return true;
            }
        });
        if (matched.isEmpty()) {
            return null;
        }
        MatchState result = new MatchState<>(matchesTraditional.get(), matchesSimplified.get(), longest.get(), text);
        // Any skipped member forces a rebuilt word so the result never claims members that did not
        // match; combineWords returns the single member itself when only one matched.
        if (skipped.get()) {
            result.word = combineWords(matched);
            return result;
        }
        result.word = word;
        return result;
    }

    /**
     * A syllable entry matches through its syllable's own findEntry; any other part is compared by
     * whole text with matchTextPrefix. Either way the matched part is stored as the result's word.
     */
    public static MatchState matchPrefix(MatchableWordPart word, String text) {
        MatchState match;
        if (word instanceof ZhSyllableEntry) {
            match = ((ZhSyllableEntry) word).getSyllable().findEntry(text);
        } else {
            match = matchTextPrefix(word, text);
        }
        if (match == null) {
            return null;
        }
        match.word = word;
        return match;
    }

    /**
     * Tests whether text starts with the simplified and with the traditional form, on their own;
     * neither matching gives null.
     */
    public static MatchState matchTextPrefix(ZhWordPart word, String text) {
        String simplified = word.getSimplified();
        String traditional = word.getTraditional();
        boolean matchesTraditional = true;
        boolean matchesSimplified;
        if (simplified != null && text.startsWith(simplified)) {
            matchesSimplified = true;
        } else {
            matchesSimplified = false;
        }
        if (traditional == null || !text.startsWith(traditional)) {
            matchesTraditional = false;
        }
        if (!matchesSimplified && !matchesTraditional) {
            return null;
        }
        // The simplified length wins when both match; for text "ABC", simplified "AB" and
        // traditional "A", both match and the length is 2.
        int length = matchesSimplified ? simplified.length() : traditional.length();
        return new MatchState<>(matchesTraditional, matchesSimplified, length, text);
    }

    /**
     * Consumes text syllable by syllable, each syllable's findEntry matching at the front of what
     * remains and absorb adding it to the running state. The visitor returns false as soon as a
     * syllable fails or nothing remains, which makes the whole match null. The state is returned
     * only if it also recorded a match.
     */
    public static MatchState matchSyllablePrefix(ZhWordPart word, String text) {
        final MatchState match = new MatchState<>(text);
        return word.visitSyllables(new SyllableVisitor() {
            @Override
            public boolean visit(int index, ZhSyllable syllable) {
                String remaining = match.getRemaining();
                if (remaining != null) {
                    MatchState syllableMatch = syllable.findEntry(remaining);
                    if (syllableMatch != null) {
                        match.absorb(syllableMatch);
                        return true;
                    }
                }
                return false;
            }
        }) && match.hasMatch() ? match : null;
    }

    /**
     * Each syllable of word must match the one at the same index in other. Stopping at the first
     * mismatch, or at an index past other's end, ends the visit, and its result is returned.
     */
    public static boolean syllablesMatch(ZhWordPart word, ZhWordPart other) {
        final List<ZhSyllable> otherSyllables = codeUnitList(other);
        return word.visitSyllables(new SyllableVisitor() {
            @Override
            public boolean visit(int index, ZhSyllable syllable) {
                return index < otherSyllables.size() && syllable.matches(otherSyllables.get(index));
            }
        });
    }

    /**
     * Replaces each member of a compound with its extension by target, dropping members that
     * cannot be extended. With longestOnly, only members of the greatest syllable length are kept.
     * Length is checked before extending, so shorter members are skipped.
     */
    public static ZhMatchable restrictToMatching(CompoundWord word, final HanziWord target, final boolean longestOnly) {
        final List<HanziWord> restricted = new ArrayList<>();
        final AtomicInteger longest = new AtomicInteger(-1);
        final AtomicBoolean skipped = new AtomicBoolean(false);
        word.forEach(new HanziWordPredicate() {
            @Override
            public boolean test(HanziWord candidate) {
                int length = candidate.getLength();
                if (longestOnly && length < longest.get()) {
                    skipped.set(true);
                    return true;
                }
                HanziWord restrictedWord = candidate.extendWith(target, false);
                if (restrictedWord != null) {
                    if (longestOnly && length > longest.get()) {
                        longest.set(length);
                        restricted.clear();
                    }
                    restricted.add(restrictedWord);
                    return true;
                }
                skipped.set(true);
                return true;
            }
        });
        // When nothing was skipped the compound itself is returned, not the extended members; when
        // everything was skipped the empty list makes combineWords return null.
        return skipped.get() ? combineWords(restricted) : word;
    }

    /**
     * Simple words are kept or dropped as a whole; compounds keep only matching members.
     */
    public static ZhMatchable filter(ZhMatchable word, WordFilter filter) {
        if (word instanceof HanziWord) {
            return filterSimple((HanziWord) word, filter, true);
        }
        if (!(word instanceof CompoundWord)) {
            throw new IllegalStateException("word type unknown: " + word.getClass());
        }
        return filterCompound((CompoundWord) word, filter);
    }

    /**
     * A null filter, or apply set to false, returns the word unchanged; otherwise a word the
     * filter rejects becomes null.
     */
    private static <S extends HanziWord> S filterSimple(S word, WordFilter filter, boolean apply) {
        if (filter != null && apply) {
            if (filter.matches(word)) {
                return word;
            }
            word = null;
        }
        return word;
    }

    /**
     * Unlike filterSimple, a null filter here throws NullPointerException.
     */
    private static ZhMatchable filterCompound(CompoundWord word, final WordFilter filter) {
        ZhMatchable result = word;
        if (filter == null) {
            throw new NullPointerException("filter null");
        }
        final List<HanziWord> accepted = new ArrayList<>();
        final AtomicBoolean rejected = new AtomicBoolean(false);
        word.forEach(new HanziWordPredicate() {
            @Override
            public boolean test(HanziWord candidate) {
                if (filter.matches(candidate)) {
                    accepted.add(candidate);
                    return true;
                }
                rejected.set(true);
                return true;
            }
        });
        // If every member passed, the compound is returned as is. If none passed, the result is
        // null, because combineWords returns null for an empty list.
        return rejected.get() ? combineWords(accepted) : result;
    }

    /**
     * A simple word is tested once. For a compound the predicate is called per member, and the
     * compound's forEach result is returned, so a false from the predicate also ends that
     * iteration.
     */
    public static boolean forEachSimpleWord(ZhMatchable word, final HanziWordPredicate predicate) {
        if (word instanceof HanziWord) {
            return predicate.test((HanziWord) word);
        }
        if (!(word instanceof CompoundWord)) {
            throw new IllegalStateException("word type unknown: " + word.getClass());
        }
        return ((CompoundWord) word).forEach(new HanziWordPredicate() {
            @Override
            public boolean test(HanziWord candidate) {
                return predicate.test(candidate);
            }
        });
    }

    /**
     * Null or empty input gives an empty immutable list. A SimpleWord is returned alone. A
     * MatchableZhWord is expanded through matchesPattern, with every word it reports collected in
     * order.
     */
    public static List<SimpleWord> fundamentalWords(ZhMatchable word) {
        if (isNullOrEmpty(word)) {
            return Collections.emptyList();
        }
        if (word instanceof SimpleWord) {
            return Collections.singletonList((SimpleWord) word);
        }
        if (!(word instanceof MatchableZhWord)) {
            throw new IllegalStateException("word type unknown: " + word.getClass());
        }
        MatchableZhWord composite = (MatchableZhWord) word;
        final List<SimpleWord> words = new ArrayList<>();
        composite.matchesPattern(new SimpleWordVisitor() {
            @Override
            public boolean visit(SimpleWord fundamental) {
                words.add(fundamental);
                return true;
            }
        });
        return words;
    }

    /**
     * Simple words are rebuilt with a null phonetic, though simplifyWord reuses the word as is
     * when its phonetic is already null. Other words are returned unchanged.
     */
    public static ZhWordPart withoutPhonetic(HanziWord word) {
        return word.isSimple() ? simplifyWord(word, null, word.getLanguageKey()) : word;
    }

    /**
     * Extends compareText with the phonetic. A word with a phonetic covers one without, and two
     * different phonetics are incompatible. The phonetic check runs before the MISALIGNED return,
     * so differing phonetics still turn a misaligned text result into INCOMPATIBLE.
     */
    public static Coverage compareCoverage(HanziWord base, HanziWord guest) {
        Coverage coverage = compareText(base, guest);
        if (coverage == Coverage.INCOMPATIBLE) {
            return coverage;
        }
        boolean baseCovering = coverage == Coverage.BASE_IS_COVERING;
        boolean guestCovering = coverage == Coverage.GUEST_IS_COVERING;
        SimplePhonetic basePhonetic = base.getPhonetic();
        SimplePhonetic guestPhonetic = guest.getPhonetic();
        // Equal phonetics, or both null, leave the text result's covering flags as they were.
        if (basePhonetic == null) {
            if (guestPhonetic != null) {
                guestCovering = true;
            }
        } else if (guestPhonetic == null) {
            baseCovering = true;
        } else if (!basePhonetic.equals(guestPhonetic)) {
            return Coverage.INCOMPATIBLE;
        }
        if (coverage == Coverage.MISALIGNED) {
            return coverage;
        }
        if (baseCovering) {
            if (guestCovering) {
                return Coverage.MISALIGNED;
            }
            return Coverage.BASE_IS_COVERING;
        }
        if (guestCovering) {
            return Coverage.GUEST_IS_COVERING;
        }
        return Coverage.EQUAL;
    }

    public static Coverage compareText(ZhWordPart base, ZhWordPart guest) {
        return compareText(base, guest, true, true);
    }

    /**
     * Words of different length are incompatible. Otherwise syllables are compared by index with
     * compareSyllable. Any incompatible syllable ends the comparison at once. Any misaligned
     * syllable makes the word misaligned. Syllables where base covers, mixed with syllables where
     * guest covers, are misaligned too.
     */
    public static Coverage compareText(ZhWordPart base, ZhWordPart guest,
                                       boolean checkSimplified, boolean checkTraditional) {
        if (base.getLength() != guest.getLength()) {
            return Coverage.INCOMPATIBLE;
        }
        List<ZhSyllable> baseSyllables = codeUnitList(base);
        List<ZhSyllable> guestSyllables = codeUnitList(guest);
        boolean misaligned = false;
        boolean baseCovering = false;
        boolean guestCovering = false;
        for (int x = 0; x < baseSyllables.size(); x++) {
            Coverage coverage = compareSyllable(baseSyllables.get(x), guestSyllables.get(x),
                    checkSimplified, checkTraditional);
            switch (coverage) {
                case INCOMPATIBLE:
                    return coverage;
                case MISALIGNED:
                    misaligned = true;
                    break;
                case BASE_IS_COVERING:
                    baseCovering = true;
                    break;
                case GUEST_IS_COVERING:
                    guestCovering = true;
                    break;
                default:
                    break;
            }
        }
        // Misalignment is checked only after the loop, because a later syllable could still be
        // incompatible, and that result takes priority.
        if (misaligned) {
            return Coverage.MISALIGNED;
        }
        if (baseCovering) {
            if (guestCovering) {
                return Coverage.MISALIGNED;
            }
            return Coverage.BASE_IS_COVERING;
        }
        if (guestCovering) {
            return Coverage.GUEST_IS_COVERING;
        }
        return Coverage.EQUAL;
    }

    /**
     * For each form checked, a side that has text where the other has null covers it, and two
     * different non-null texts are incompatible. Base (simp "A", trad null) against guest (simp
     * "A", trad "B") gives GUEST_IS_COVERING. Base (null, "B") against guest ("A", null) covers on
     * one form and is covered on the other, giving MISALIGNED.
     */
    public static Coverage compareSyllable(ZhSyllable base, ZhSyllable guest,
                                           boolean checkSimplified, boolean checkTraditional) {
        boolean baseCovering = false;
        boolean guestCovering = false;
        if (checkSimplified) {
            String baseText = base.getSimplified();
            String guestText = guest.getSimplified();
            if (baseText == null) {
                if (guestText != null) {
                    guestCovering = true;
                }
            } else if (guestText == null) {
                baseCovering = true;
            } else if (!baseText.equals(guestText)) {
                return Coverage.INCOMPATIBLE;
            }
        }
        if (checkTraditional) {
            String baseText = base.getTraditional();
            String guestText = guest.getTraditional();
            if (baseText == null) {
                if (guestText != null) {
                    guestCovering = true;
                }
            } else if (guestText == null) {
                baseCovering = true;
            } else if (!baseText.equals(guestText)) {
                return Coverage.INCOMPATIBLE;
            }
        }
        if (baseCovering) {
            if (guestCovering) {
                return Coverage.MISALIGNED;
            }
            return Coverage.BASE_IS_COVERING;
        }
        if (guestCovering) {
            return Coverage.GUEST_IS_COVERING;
        }
        return Coverage.EQUAL;
    }

    /**
     * Same rules as compareCoverage, applied to one syllable's code points and its phonetic
     * lexeme.
     */
    public static Coverage compareSyllableEntries(ZhSyllableEntry base, ZhSyllableEntry guest) {
        Coverage coverage = compareSyllable(base.getSyllable(), guest.getSyllable(), true, true);
        if (coverage == Coverage.INCOMPATIBLE) {
            return coverage;
        }
        boolean baseCovering = coverage == Coverage.BASE_IS_COVERING;
        boolean guestCovering = coverage == Coverage.GUEST_IS_COVERING;
        PhoneticSyllable baseLexeme = base.getLexeme();
        PhoneticSyllable guestLexeme = guest.getLexeme();
        if (baseLexeme == null) {
            if (guestLexeme != null) {
                guestCovering = true;
            }
        } else if (guestLexeme == null) {
            baseCovering = true;
        } else if (!baseLexeme.equals(guestLexeme)) {
            return Coverage.INCOMPATIBLE;
        }
        if (coverage == Coverage.MISALIGNED) {
            return coverage;
        }
        if (baseCovering) {
            if (guestCovering) {
                return Coverage.MISALIGNED;
            }
            return Coverage.BASE_IS_COVERING;
        }
        if (guestCovering) {
            return Coverage.GUEST_IS_COVERING;
        }
        return Coverage.EQUAL;
    }

    /**
     * A simple word adds itself; a compound adds each member. The return value says whether the
     * collection grew, so for a set, members already present do not count.
     */
    public static boolean addSimpleWords(ZhMatchable word, final Collection<WordSense> senses) {
        if (isSimpleWord(word)) {
            return senses.add(firstSimpleWord(word));
        }
        int size = senses.size();
        forEachSimpleWord(word, new HanziWordPredicate() {
            @Override
            public boolean test(HanziWord candidate) {
                senses.add(candidate);
                return true;
            }
        });
        return senses.size() > size;
    }

    /**
     * Uses the word's own filter against target, with the second argument set to true, and reports
     * the longest surviving length; nothing surviving gives 0.
     */
    public static int matchingSyllableCount(ZhMatchable word, HanziWord target) {
        ZhMatchable matching = word.filter(target, true);
        if (matching == null) {
            return 0;
        }
        return maxSyllableCount(matching);
    }

    /**
     * The key is built from the traditional text, the simplified text and the pinyin, in that
     * order; toKeys returns the same three values as an array.
     */
    public static String toKey(HanziWord word) {
        return StringHelper.joinKeys(new String[]{word.getTraditional(), word.getSimplified(),
                PhoneticUtils.toPinyin(word.getPhonetic())});
    }

    public static String[] toKeys(HanziWord word) {
        return new String[]{word.getTraditional(), word.getSimplified(),
                PhoneticUtils.toPinyin(word.getPhonetic())};
    }

    /**
     * Reuses the caller's array when it has at least three slots, filling only the first three.
     * The pinyin is wrapped in single spaces, and stays null when there is no phonetic. The cast
     * throws ClassCastException for a sense that is not a HanziWord.
     */
    public static String[] fillKeys(WordSense sense, String[] keys) {
        HanziWord word = (HanziWord) sense;
        if (keys == null || keys.length < 3) {
            keys = new String[3];
        }
        keys[0] = word.getTraditional();
        keys[1] = word.getSimplified();
        String phonetic = PhoneticUtils.toPinyin(word.getPhonetic());
        keys[2] = phonetic != null ? " " + phonetic + " " : null;
        return keys;
    }

    /**
     * Hashes the simplified text, falling back to traditional, together with the syllable count;
     * an empty word hashes to 0.
     */
    public static int hashKey(HanziWord word) {
        if (word == null) {
            throw new NullPointerException("simpleWord null");
        }
        if (word.isEmpty()) {
            return 0;
        }
        String simplified = word.getSimplified();
        return hashKey(simplified == null ? word.getTraditional() : simplified, word.getLength());
    }

    /**
     * A one-syllable word hashes to its first code point, so all entries of that character share a
     * bucket. Longer text uses String.hashCode, and blank text gives 0.
     */
    public static int hashKey(String text, int syllableCount) {
        if (StringHelper.isBlank(text)) {
            return 0;
        }
        if (syllableCount == 1) {
            return text.codePointAt(0);
        }
        return text.hashCode();
    }

    /**
     * A simple word is returned when it contains target. For anything else, the value is cast to a
     * compound, and its first member that target contains is returned, with iteration stopping
     * there. When nothing qualifies, the result is null.
     */
    public static HanziWord findMatching(ZhMatchable word, final HanziWord target) {
        HanziWord result = null;
        if (word instanceof HanziWord) {
            HanziWord simple = (HanziWord) word;
            if (simple.contains(target)) {
                return simple;
            }
        } else {
            CompoundWord compound = (CompoundWord) word;
            final AtomicReference<HanziWord> found = new AtomicReference<>();
            compound.forEach(new HanziWordPredicate() {
                @Override
                public boolean test(HanziWord candidate) {
                    if (target.contains(candidate)) {
                        found.set(candidate);
                        return false;
                    }
                    return true;
                }
            });
            result = found.get();
        }
        return result;
    }

    /**
     * Null or empty words visit nothing and report true. Any shape other than MatchableZhWord or
     * SimpleWord throws.
     */
    public static boolean forEachFundamentalWord(ZhMatchable word, SimpleWordVisitor visitor) {
        if (isNullOrEmpty(word)) {
            return true;
        }
        if (word instanceof MatchableZhWord) {
            return ((MatchableZhWord) word).matchesPattern(visitor);
        }
        if (!(word instanceof SimpleWord)) {
            throw new IllegalStateException("word cannot be fundamentally walked: " + word);
        }
        return visitor.visit((SimpleWord) word);
    }

    /**
     * Hands each syllable entry of the word to the visitor as a SimpleWord; the visitor's false
     * ends the walk.
     */
    public static boolean forEachFundamentalSyllable(HanziWord word, final SimpleWordVisitor visitor) {
        return word.forEachHanzi(new HanziVisitor() {
            @Override
            public boolean visit(int index, ZhSyllableEntry syllable) {
                return visitor.visit(syllable);
            }
        });
    }

    /**
     * Simple words are always consistent. Otherwise the compound underneath is checked for members
     * that disagree.
     */
    public static boolean isConsistent(ZhWord word, boolean checkSimplified, boolean checkTraditional,
                                       boolean checkPhonetic) {
        if (isSimpleWord(word)) {
            return true;
        }
        return isCompoundConsistent(asCompoundWord(word), checkSimplified, checkTraditional, checkPhonetic);
    }

    /**
     * Collects the distinct simplified texts, traditional texts and phonetics of all members; more
     * than one distinct value in any checked set is inconsistent. A form is checked only when
     * requested and allowed by the compound's flags, and the phonetic only when the compound is
     * simple. A null value counts as its own distinct entry.
     */
    public static boolean isCompoundConsistent(CompoundWord word, boolean checkSimplified, boolean checkTraditional,
                                               boolean checkPhonetic) {
        final Set<String> simplifieds = checkSimplified && canHaveSimplified(word) ? new HashSet<String>() : null;
        final Set<String> traditionals = checkTraditional && canHaveTraditional(word) ? new HashSet<String>() : null;
        final Set<SimplePhonetic> phonetics = checkPhonetic && word.isSimple() ? new HashSet<SimplePhonetic>() : null;
        word.forEach(new HanziWordPredicate() {
            @Override
            public boolean test(HanziWord candidate) {
                if (simplifieds != null) {
                    simplifieds.add(candidate.getSimplified());
                }
                if (traditionals != null) {
                    traditionals.add(candidate.getTraditional());
                }
                if (phonetics != null) {
                    phonetics.add(candidate.getPhonetic());
                }
                return true;
            }
        });
        if (simplifieds != null && simplifieds.size() > 1) {
            return false;
        }
        if (traditionals != null && traditionals.size() > 1) {
            return false;
        }
        return phonetics == null || phonetics.size() <= 1;
    }

    /**
     * Passes the first three keys to the language's factory in order, with missing trailing keys
     * as null; a null array or an empty one throws.
     */
    public static HanziWord wordFromKeys(String[] keys, ChineseLanguage<?> language) {
        if (keys == null) {
            throw new NullPointerException("keys null");
        }
        if (keys.length < 1) {
            throw new IllegalArgumentException("keys empty");
        }
        return language.createWord(keys[0], keys.length < 2 ? null : keys[1], keys.length >= 3 ? keys[2] : null);
    }

    /**
     * Only a HanziCodePoint is returned. Any other syllable gives null, and a one-code-point
     * syllable of another type is also logged.
     */
    public static HanziCodePoint asCodePoint(ZhSyllable syllable) {
        if (syllable instanceof HanziCodePoint) {
            return (HanziCodePoint) syllable;
        }
        if (syllable.getCodePointCount() != 1) {
            return null;
        }
        Log.warn(LOG_TAG, "scp hanzi syllable but not a SingleCodePointSimpleHanziSyllable: " + syllable);
        return null;
    }

    /**
     * Returns the UTF-16 length of the longer form present, or -1 when the word has neither;
     * matchPrefix compares this against match positions.
     */
    public static int maxTextLength(ZhWordPart word) {
        int length = -1;
        if (word.hasSimplified()) {
            length = word.getSimplified().length();
        }
        return word.hasTraditional() ? Math.max(word.getTraditional().length(), length) : length;
    }

    public static boolean hasSimplifiedFlag(int flags) {
        return (flags & 1) != 0;
    }

    public static boolean hasTraditionalFlag(int flags) {
        return (flags & 2) != 0;
    }

    /**
     * Incomplete means at least one of the two form bits is clear, so flags 1, 2 and 0 are all
     * incomplete, while 3 and 7 are not.
     */
    public static boolean isIncompleteFlags(int flags) {
        return (flags & 3) != 3;
    }

    /**
     * Result of comparing a base against a guest. BASE_IS_COVERING means the base has forms or
     * phonetics the guest lacks, and GUEST_IS_COVERING means the reverse. MISALIGNED means each
     * side has something the other lacks. INCOMPATIBLE means lengths or non-null values differ.
     */
    public enum Coverage {
        EQUAL,
        BASE_IS_COVERING,
        GUEST_IS_COVERING,
        MISALIGNED,
        INCOMPATIBLE
    }

    /**
     * @return true if the simplified form stands for the source in traditional text as well: it
     * has no traditional form
     */
    public static boolean prefersSimplified(HanziSource source) {
        return !source.hasTraditional();
    }
}
