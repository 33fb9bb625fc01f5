/*
 * Merges two dictionary words into one matchable word, choosing a strategy by type. HanziWords
 * combine through their own combineWith, compound words add or merge members, and anything that
 * still fails is split into fundamental words and paired up. combineSimple handles two simple
 * words of equal length: it chooses a covering word or covering syllables, then either shares one
 * phonetic or records differing phonetics as alternates, one syllable run at a time. When pairing
 * fundamentals also fails, mergeWordSet keeps the distinct simple words of both sides as a set.
 */
package com.lannora.dictroid.word.zh;

import com.lannora.dictroid.util.Language;
import com.lannora.dictroid.util.Log;
import com.lannora.dictroid.word.zh.phonetic.MutablePhoneticSequence;
import com.lannora.dictroid.word.zh.phonetic.PhoneticSyllable;
import com.lannora.dictroid.word.zh.phonetic.PhoneticUtils;
import com.lannora.dictroid.word.zh.phonetic.SimplePhonetic;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class WordCombiner {

    static final String logTag = "WordCombiner";

    /**
     * The guest is checked before the base, so two HanziWords always go through combineWithSimple.
     * Anything other than a HanziWord or a CompoundWord on either side throws.
     */
    public static ZhMatchable combine(ZhMatchable base, ZhMatchable guest) {
        if (guest instanceof HanziWord) {
            return combineWithSimple(base, (HanziWord) guest);
        } else if (base instanceof HanziWord) {
            return combineSimpleWithAny((HanziWord) base, guest);
        } else if (base instanceof CompoundWord && guest instanceof CompoundWord) {
            return combineCompound((CompoundWord) base, (CompoundWord) guest);
        } else {
            throw new IllegalStateException("baseWord type or guestWord type unknown: " + base
                    .getClass() + ", " + guest.getClass());
        }
    }

    public static ZhMatchable combineWithSimple(ZhMatchable base, HanziWord guest) {
        // The same object on both sides needs no combining and is returned as is.
        if (base == guest) {
            return guest;
        }
        final ZhMatchable ret;
        if (base instanceof HanziWord) {
            ret = ((HanziWord) base).combineWith(guest);
        } else {
            // A CompoundWord base absorbs the guest; true marks that the added word is the guest.
            ret = ((CompoundWord) base).add(guest, true);
        }
        // Null from the direct combination falls back to combining by fundamental words.
        return ret != null ? ret : combineByFundamentals(base, guest);
    }

    public static ZhMatchable combineSimpleWithAny(HanziWord base, ZhMatchable guest) {
        if (base == guest) {
            return guest;
        }
        final ZhMatchable ret;
        if (guest instanceof HanziWord) {
            ret = base.combineWith((HanziWord) guest);
        } else {
            // The compound guest absorbs the base; false marks that the added word is not the
            // guest.
            ret = ((CompoundWord) guest).add(base, false);
        }
        return ret != null ? ret : combineByFundamentals(base, guest);
    }

    private static ZhMatchable combineCompound(CompoundWord base, CompoundWord guest) {
        if (base == guest) return base;
        // merge returning null means the compounds could not be joined directly.
        final CompoundWord ret = base.merge(guest);
        return ret != null ? ret : combineByFundamentals(base, guest);
    }

    /**
     * @return word with coverage or alt phonetics, or null if should be combined with other words
     */
    public static ZhMatchable combineSimple(HanziWord base, HanziWord guest) {

        // An empty word on either side yields the other unchanged; words of different syllable
        // counts return null so the caller can try other combinations.
        if (base.isEmpty()) {

            return guest;

        } else if (guest.isEmpty()) {

            return base;

        } else if (base.getLength() != guest.getLength()) {

            return null;

        }

        // A word that covers the other by compareCoverage is returned outright, with its own
        // phonetic.
        final HanziWord coveringWord = coveringWord(base, guest);
        if (coveringWord != null) {
            return coveringWord;
        }

        final Language language = base.getLanguageKey();

        // compareText compares only the texts and chooses which syllables the combined word is
        // built on; when neither text covers the other, coveringSyllables stays null.
        final ZhWordUtils.Coverage coverageRelation = ZhWordUtils.compareText(base, guest);

        final ZhWordPart coveringSyllables;

        if (coverageRelation == ZhWordUtils.Coverage.EQUAL
                || coverageRelation == ZhWordUtils.Coverage.BASE_IS_COVERING) {

            coveringSyllables = base;

        } else if (coverageRelation == ZhWordUtils.Coverage.GUEST_IS_COVERING) {

            // The guest's syllables are taken without its phonetic, because the phonetic is
            // settled below from both words.
            coveringSyllables = ZhWordUtils.withoutPhonetic(guest);

        } else {

            coveringSyllables = null;

        }

        final SimplePhonetic basePhonetic = base.getPhonetic();
        final SimplePhonetic guestPhonetic = guest.getPhonetic();

        // Phonetics count as different only when both are present and unequal; a missing phonetic
        // on one side defers to the other.
        final boolean diffPhonetics = basePhonetic != null && guestPhonetic != null && !
                basePhonetic.equals(guestPhonetic);

        if (!diffPhonetics) {

            // phonetics agree, so a single phonetic is shared by the combined word
            final SimplePhonetic combinedPhonetic = (basePhonetic != null) ? basePhonetic :
                    guestPhonetic;

            // Neither word may have a phonetic, in which case the combined phonetic passed on is
            // null.
            if (coveringSyllables == null) {

                // no covering word: group both words under the shared phonetic
                final List<ZhWordPart> phraseWords = new ArrayList<>();
                phraseWords.add(base);
                phraseWords.add(guest);

                return HanziWordSequence.create(phraseWords, combinedPhonetic, guest
                        .getLanguageKey());

            } else {

                return ZhWordUtils.simplifyIfCompatible(coveringSyllables, combinedPhonetic, language);

            }

        }

        // phonetics differ: collect the differing syllables as alternate phonetics
        if (coveringSyllables != null) {

            // From here both phonetics exist and differ, and each is unpacked into per-syllable
            // readings.
            final List<PhoneticSyllable> baseSyllableList = PhoneticUtils.toSyllableList
                    (basePhonetic);
            final List<PhoneticSyllable> guestSyllableList = PhoneticUtils.toSyllableList
                    (guestPhonetic);

            List<PhoneticSyllable> baseAlternates = new ArrayList<>();
            List<PhoneticSyllable> guestAlternates = new ArrayList<>();
            List<ZhSyllableEntry> alternatesSyllables = new ArrayList<>();

            final Iterator<ZhSyllableEntry> coveringSyllableIt =
                    ZhWordUtils.toSyllables(coveringSyllables, language)
                    .iterator();
            final WordBuilder ret = new WordBuilder(language);

            int i = 0;

            // The loop walks the covering syllables alongside both readings. Matching syllables
            // are appended with the shared reading, and a run of differing ones is collected and
            // then flushed as one alternate-phonetic word when a match follows or the loop ends.
            // For base a-b-c against guest a-x-c, syllable 1 becomes an alternate word holding b
            // and x between plain syllables 0 and 2.
            while (i < baseSyllableList.size()) {

                // If the covering syllables run out before the phonetic does, the loop stops and
                // the pieces built so far are returned.
                if (!coveringSyllableIt.hasNext()) {

                    // covering word has fewer syllables than the phonetic
                    Log.d(logTag, "No more hanzi: " + coveringSyllables);
                    break;

                }

                final ZhSyllableEntry singleSyllable = coveringSyllableIt.next();
                final PhoneticSyllable basePhoneticSyllable = baseSyllableList.get(i);
                final PhoneticSyllable guestPhoneticSyllable = guestSyllableList.get(i);

                if (basePhoneticSyllable.equals(guestPhoneticSyllable)) {

                    if (alternatesSyllables != null && !alternatesSyllables.isEmpty()) {

                        ret.append(combineSyllableLists(baseAlternates, guestAlternates,
                                alternatesSyllables, language));

                        // Setting the list to null marks that one run has been flushed, so any
                        // later difference takes the whole-word branch below.
                        alternatesSyllables = null;

                    }

                    // A syllable whose reading agrees on both sides is appended with that reading,
                    // after any pending run has been flushed, so syllable order is kept.
                    ret.append(ZhWordUtils.simplifyIfCompatible(singleSyllable, basePhoneticSyllable, language));

                } else {

                    // For base a-b-c against guest x-b-y, syllable 0 is flushed when syllable 1
                    // matches, so the difference at syllable 2 lands here and the partly built
                    // result is discarded.
                    if (alternatesSyllables == null) {

                        // a second run of differing syllables: the whole word gets alternate phonetics
                        final MutablePhoneticSequence phonetics = new MutablePhoneticSequence(
                                language);
                        phonetics.add(basePhonetic);
                        phonetics.add(guestPhonetic);
                        return new AltPhoneticWord(coveringSyllables, phonetics, language);

                    }

                    alternatesSyllables.add(singleSyllable);
                    baseAlternates.add(basePhoneticSyllable);
                    guestAlternates.add(guestPhoneticSyllable);

                }

                ++i;

            }

            // A run still open when the loop ends is flushed here, so a difference in the last
            // syllable also becomes an alternate word.
            if (alternatesSyllables != null && !alternatesSyllables.isEmpty()) {

                ret.append(combineSyllableLists(baseAlternates, guestAlternates,
                        alternatesSyllables, guest.getLanguageKey()));

            }

            return ret.build();

        }

        // Differing phonetics with no covering syllables are not merged here; null sends the
        // caller to its fallback.
        return null;
    }

    /** handles same hanzi for list of syllables unpacked from phonetic */
    private static ZhMatchable combineSyllableLists(List<PhoneticSyllable> baseAlternates,
                                                    List<PhoneticSyllable> guestAlternates,
                                                    List<ZhSyllableEntry> alternatesSyllables, Language
                                                            language) {
        // Builds one phonetic from each side's differing readings and pairs them as alternates
        // over a word made from the matching hanzi entries.
        final SimplePhonetic basePhonetic = PhoneticUtils.create
                (baseAlternates, language);
        final SimplePhonetic guestPhonetic = PhoneticUtils.create
                (guestAlternates, language);

        final MutablePhoneticSequence phonetics = new MutablePhoneticSequence(
                language);

        phonetics.add(basePhonetic);
        phonetics.add(guestPhonetic);

        final HanziWord combinedSyllablesWord = ZhWordUtils.combineSyllables
                (alternatesSyllables, language);

        return new AltPhoneticWord(combinedSyllablesWord, phonetics,
                language);

    }

    /** Both baseWord and guestWord must be simpleWords */
    public static HanziWord coveringWord(HanziWord base, HanziWord guest) {
        // On EQUAL the base is returned, so a tie keeps the base.
        final ZhWordUtils.Coverage coverageRelation = ZhWordUtils.compareCoverage(base, guest);
        if (coverageRelation == ZhWordUtils.Coverage.EQUAL
                || coverageRelation == ZhWordUtils.Coverage.BASE_IS_COVERING) {
            return base;
        } else if (coverageRelation == ZhWordUtils.Coverage.GUEST_IS_COVERING) {
            return guest;
        } else {
            return null;
        }
    }

    private static ZhMatchable combineByFundamentals(ZhMatchable baseWord, ZhMatchable guestWord) {
        // Both words are split into fundamental words, which are paired only when the counts
        // match; a count mismatch or a failed pairing ends in mergeWordSet.
        final List<SimpleWord> baseFundamentals = ZhWordUtils.fundamentalWords(baseWord);
        final List<SimpleWord> guestFundamentals = ZhWordUtils.fundamentalWords(guestWord);

        if (baseFundamentals.size() == guestFundamentals.size()) {
            final ZhMatchable combinedWord;

            if (baseFundamentals.size() == 1) {
                // shortcut, simple combination of just 2 elements:
                final SimpleWord baseFun = baseFundamentals.get(0);
                final SimpleWord guestFun = guestFundamentals.get(0);
                combinedWord = combineFundamental(baseFun, guestFun);
            } else {
                combinedWord = combineFundamentalLists(baseFundamentals,
                        guestFundamentals);
            }
            if (combinedWord != null) {
                return combinedWord;
            }
        }

        return mergeWordSet(baseWord, guestWord);

    }

    private static ZhMatchable combineFundamental(SimpleWord baseFun, SimpleWord guestFun) {
        // The booleans passed to add mark whether the added word is the guest, as in
        // combineWithSimple; any fundamental that is not a HanziWord is treated as a CompoundWord.
        if (guestFun instanceof HanziWord) {
            final HanziWord guestHan = (HanziWord) guestFun;
            if (baseFun instanceof HanziWord) {
                return ((HanziWord) baseFun).combineWith(guestHan);
            } else {
                return ((CompoundWord) baseFun).add(guestHan, true);
            }
        } else {
            final CompoundWord guestCom = (CompoundWord) guestFun;
            if (baseFun instanceof HanziWord) {
                return guestCom.add((HanziWord) baseFun, false);
            } else {
                return ((CompoundWord) baseFun).merge(guestCom);
            }
        }
    }

    private static ZhMatchable mergeWordSet(ZhMatchable baseWord, ZhMatchable guestWord) {
        // The base's simple words come first, followed by each guest simple word not already
        // present by equals, so duplicates collapse to one entry.
        final List<HanziWord> words = new ArrayList<>(ZhWordUtils.simpleWords(baseWord));
        ZhWordUtils.forEachSimpleWord(guestWord, new HanziWordPredicate() {
            @Override
            public boolean test(HanziWord word) {
                if (!words.contains(word)) {
                    words.add(word);
                }
                return true;
            }
        });

        // No words gives an empty word with the base's language. A single word is returned
        // itself rather than wrapped.
        switch(words.size()) {
            case 0:
                return EmptyWord.of(baseWord.getLanguageKey());
            case 1:
                return words.get(0);
            default:
                return ZhWordUtils.combineWords(words);
        }


    }

    /**
     * @return null if combined failed
     */
    private static ZhMatchable combineFundamentalLists(List<SimpleWord> baseFundamentals, List<SimpleWord> guestFundamentals) {
        // Walks both lists in lockstep, starting the builder with the first base fundamental's
        // language. Each pair must agree on minimum and maximum syllable counts and must combine
        // to a non-null word; otherwise the whole pairing returns null and the caller merges the
        // word sets instead.
        final Iterator<SimpleWord> baseIt = baseFundamentals.iterator();
        final Iterator<SimpleWord> guestIt = guestFundamentals.iterator();
        final WordBuilder ret = new WordBuilder(baseFundamentals.get(0).getLanguageKey());
        while (true) {
            final SimpleWord baseFun;
            if (baseIt.hasNext()) {
                baseFun = baseIt.next();
            } else {
                baseFun = null;
            }

            final SimpleWord guestFun;
            if (guestIt.hasNext()) {
                guestFun = guestIt.next();
            } else {
                guestFun = null;
            }

            if (baseFun == null) {
                if (guestFun == null) {
                    // Both lists ran out together, so every pair combined and the built word is
                    // returned.
                    return  ret.build();
                } else {
                    Log.d(logTag, "Appending guest fundamental word when already reached end of base: " + guestFun);
                    ret.append(guestFun);
                }
            } else {
                if (guestFun == null) {
                    Log.d(logTag, "Appending base fundamental word when already reached end of guest: " + baseFun);
                    ret.append(baseFun);
                }
            }

            // Pairs whose possible syllable counts differ are not combined; for example, a
            // fundamental spanning 2 syllables against one spanning 3 returns null.
            if (ZhWordUtils.minSyllableCount(baseFun) != ZhWordUtils.minSyllableCount(guestFun)) {
                Log.d(logTag, "baseFun and guestFun different minLengths: " +
                        baseFun + ", " + guestFun);
                return null;
            }

            if (ZhWordUtils.maxSyllableCount(baseFun) != ZhWordUtils.maxSyllableCount(guestFun)) {
                Log.d(logTag, "baseFun and guestFun different maxLengths: " +
                        baseFun + ", " + guestFun);
                return null;
            }

            final ZhMatchable combinedFun = combineFundamental(
                    baseFun, guestFun);
            if (combinedFun == null) {
                return null;
            }

            ret.append(combinedFun);
        }
    }
}
