/*
 * Finds Mandarin recordings for runs of dictionary syllables and also accepts recordings whose
 * tones differ from the dictionary because of tone sandhi. findPronunciation first tries
 * findSandhiAudio, which asks every audio source for keys starting from the current syllable. It
 * splits each key into numbered syllables and scores them with compareSyllables. The longest match
 * wins, and among equal lengths an exact match beats a sandhi one. Failing that it can try
 * candidate words from the subclass, and otherwise falls back to the base lookup. findVariant and
 * getAltToneNumbers give the base class single-syllable alternatives: the sandhi form, and other
 * tones the local dictionary lists for the same characters.
 */
package com.lannora.dictroid.lang.pinyin;

import android.content.Context;
import android.util.Pair;
import android.widget.Toast;

import com.lannora.dictroid.audio.AudioClip;
import com.lannora.dictroid.audio.AudioSource;
import com.lannora.dictroid.audio.PhoneticAudioManager;
import com.lannora.dictroid.lang.zh.ChineseSettings;
import com.lannora.dictroid.lang.zh.audio.ZhAudioPlugin;
import com.lannora.dictroid.util.AndroidUtils;
import com.lannora.dictroid.util.KeyUtils;
import com.lannora.dictroid.util.Language;
import com.lannora.dictroid.util.LocalizedNames;
import com.lannora.dictroid.util.Log;
import com.lannora.dictroid.word.zh.HanziWord;
import com.lannora.dictroid.word.zh.ZhSyllableEntry;
import com.lannora.dictroid.word.zh.ZhWordUtils;
import com.lannora.dictroid.word.zh.phonetic.PhoneticSyllable;
import com.lannora.dictroid.word.zh.phonetic.PhoneticUtils;
import com.lannora.dictroid.word.zh.phonetic.SimplePhonetic;
import com.hanpingchinese.common.dict.LocalDictProvider;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;

/**
 * Mandarin audio lookup that also accepts recordings whose tones differ from the
 * dictionary tones because of tone sandhi,
 * e.g. bu4 + shi4 sound <b>bu2 shi4</b>
 */
public abstract class ToneSandhiAudioBase extends PhoneticAudioManager {

    private static final String TAG = "ToneSandhiAudioBase";

    public ToneSandhiAudioBase(List<ZhAudioPlugin> plugins, Context context) {
        super(plugins, Language.CMN, context);
    }

    /**
     * Subclasses supply dictionary words that start at offset and span length syllables;
     * findSandhiAudio tries their pronunciations as alternatives.
     */
    protected abstract List<HanziWord> findCandidateWords(List<ZhSyllableEntry> list, int offset, int length);

    @Override
    public Pair<AudioClip,Integer> findPronunciation(List<ZhSyllableEntry> list, int offset) {
        // A multi-syllable match, exact or by sandhi, takes priority; only when none exists does
        // the base class look up syllables on its own.
        final Pair<AudioClip,Integer> sandhiPair = findSandhiAudio(list,offset,true);
        if(sandhiPair != null)
            return sandhiPair;
        return super.findPronunciation(list,offset);
    }

    /**
     *
     * @param list
     * @param offset
     * @param allowAlternatives if true, will also try the candidate words
     *              starting at offset, to play an alternative sound if any
     * @return the audio and the number of syllables it covers, or null
     */
    private Pair<AudioClip, Integer> findSandhiAudio(List<ZhSyllableEntry> list, int offset,
                                                     boolean allowAlternatives) {
        ZhSyllableEntry entry = list.get(offset);
        final int spaceRemaining = list.size() - offset;
        // A match needs at least two syllables from offset onward, because single-syllable audio
        // is left to the base class.
        if(spaceRemaining <= 1)
            return null;
        PhoneticSyllable mandarinSyllable = entry.getLexeme();
        if(mandarinSyllable == null || !mandarinSyllable.isValid())
            return null;
        final String mandarin = mandarinSyllable.getRawPhonetic();
        if(mandarin.length() < 2)
            return null;
        // Drops the tone digit, e.g. "bu4" becomes "bu", to find keys in any tone.
        final String mandarinNoTone = mandarin.substring(0,mandarin.length()-1);
        int longestLen = -1;
        AudioClip longestAudio = null;
        Compatibility longestAudioCompatibility = null;
        for(AudioSource source : sources.values()) {
            for (String s : source.findKeys(mandarinNoTone)) {
                String srcKey = KeyUtils.normalize(s);
                // Splits after each digit, so "bu2shi4" becomes ["bu2", "shi4"].
                String[] parts = srcKey.split("(?<=\\d)");//lookbehind
                if (parts == null || parts.length == 0) {
                    Log.warn(TAG, "Unable to get cmps for: " + srcKey);
                    continue;
                }
                // Single-syllable keys are left to the base lookup.
                if(parts.length == 1) {
                    continue;
                }
                if(parts.length > spaceRemaining)
                    continue;//wrong-sized
                if(parts.length < longestLen)
                    continue;//make sure it's longer than before
                if(parts.length == longestLen &&
                        longestAudioCompatibility == Compatibility.EQUAL)
                    continue;//an exact match of this length is already known
                Compatibility compatibility =
                        compareSyllables(list,offset,parts);
                if(compatibility == Compatibility.INCOMPATIBLE)
                    continue;
                // A longer match always replaces the current one; the branch below handles matches
                // of equal length.
                if(longestAudio == null || parts.length > longestLen) {
                    longestAudio = source.getAudio(s);
                    longestLen = parts.length;
                } else {
                    if(parts.length != longestLen ||
                            compatibility != Compatibility.EQUAL)
                        continue;
                    //an exact match replaces a sandhi match of the same length
                    longestAudio = source.getAudio(s);
                }
                longestAudioCompatibility = compatibility;
            }
        }

        // Only tried from the top-level call; the recursive call passes false, so alternatives
        // never nest. A match that covers the whole list skips this step.
        if(allowAlternatives && longestLen < list.size()) {
            final List<HanziWord> alternateChars = findCandidateWords(list,offset,
                    longestLen >= 0 ? 1 + longestLen : 1);
            if(alternateChars != null && !alternateChars.isEmpty()) {
                for (HanziWord altWordEntry : alternateChars) {
                    final List<ZhSyllableEntry> altList =
                            ZhWordUtils.syllableList(altWordEntry);
                    final Pair<AudioClip,Integer> audioPlusIndexPair =
                            findSandhiAudio(altList,0,false);
                    if(audioPlusIndexPair == null)
                        continue;
                    Log.info(TAG,"playing alternative sound: " + altWordEntry);
                    ChineseSettings settings = ChineseSettings.getInstance(context);
                    String reading = PhoneticUtils.format(altWordEntry.getPhonetic(),settings.getPhoneticType());
                    LocalizedNames.showToast(context,
                            "Playing alternative pronunciation: " + reading, Toast.LENGTH_SHORT);
                    // The first candidate with any match wins, after the user is told which
                    // reading is played.
                    return audioPlusIndexPair;
                }
            }
        }

        // The Integer is the number of syllables the clip covers, i.e. the split length of its
        // key.
        if(longestAudio != null)
            return Pair.create(longestAudio,longestLen);
        return null;
    }

    /**
     * EQUAL means the tones match exactly, COMPATIBLE means they match once tone sandhi is
     * applied, INCOMPATIBLE means no match.
     */
    public enum Compatibility {INCOMPATIBLE, EQUAL, COMPATIBLE};

    /**
     * Compares parts[partIndex] with list[offset]. Text that differs must still match without
     * tones, and the last entry in the list can never be COMPATIBLE because sandhi needs a
     * following syllable.
     */
    private static Compatibility compareSyllable(
            List<ZhSyllableEntry> list, final int offset, String[] parts, final int partIndex) {
        ZhSyllableEntry entry = list.get(offset);
        final PhoneticSyllable mandarinSyllable = entry.getLexeme();
        if(mandarinSyllable == null)
            return Compatibility.INCOMPATIBLE;
        final String mandarin = mandarinSyllable.getRawPhonetic();
        if(mandarin == null)
            return Compatibility.INCOMPATIBLE;
        String part = parts[partIndex];
        // Exact text match, e.g. part "shi4" against dictionary "shi4".
        if(part.equals(mandarin))
            return Compatibility.EQUAL;
        String partNoTone = part.substring(0,part.length()-1);
        // Different text must still share the toneless form, e.g. "bu2" against dictionary "bu4"
        // both give "bu".
        if(!mandarinSyllable.formatFor(PhoneticType.PINYIN_NUMBERED).equals(partNoTone))
            return Compatibility.INCOMPATIBLE;
        final int lastIndex = list.size() - 1;
        ZhSyllableEntry nextEntry = null;
        if(offset < lastIndex) {
            nextEntry = list.get(offset+1);
        }
        if(nextEntry == null)
            return Compatibility.INCOMPATIBLE;
        final int mandarinTone = mandarinSyllable.getTone();

        final int sandhiTone = MandarinLanguage.getSandhiTone(entry,nextEntry);
        // Example: dictionary bu4 before shi4 has sandhi tone 2, so part "bu2" is COMPATIBLE.
        if(sandhiTone > 0 && part.endsWith(String.valueOf(sandhiTone)))
            return Compatibility.COMPATIBLE;
        else if(partIndex < parts.length - 1 && parts[partIndex+1].endsWith("3") &&
                mandarinTone == 2)
            return Compatibility.COMPATIBLE;
        else
            return Compatibility.INCOMPATIBLE;
    }

    private static Compatibility compareSyllables(List<ZhSyllableEntry> list,
                                    int offset, String[] parts) {
        // Rejects keys with more syllables than the list has from offset onward.
        if(parts.length + offset > list.size()) {
            Log.debug(TAG,"Not enough syllables in list, for pinyins: " + Arrays.toString(parts));
            return Compatibility.INCOMPATIBLE;
        }
        boolean sandhiApplied = false;
        // Walks the key and the list in step; any INCOMPATIBLE syllable stops the walk, one
        // COMPATIBLE makes the whole key COMPATIBLE, and all EQUAL gives EQUAL.
        for(int partIndex=0;partIndex<parts.length;partIndex++,offset++) {
            switch(compareSyllable(list,offset,parts,partIndex)) {
                case INCOMPATIBLE:
                    return Compatibility.INCOMPATIBLE;
                case COMPATIBLE:
                    sandhiApplied = true;
                    break;
                case EQUAL:
                    break;
            }
        }
        if(sandhiApplied) {
            Log.debug(TAG,"Found match by applying tone sandhi: " + Arrays.toString(parts));
            return Compatibility.COMPATIBLE;
        } else
            return Compatibility.EQUAL;
    }

    /**
     * Looks up the recording of the tone sandhi form of the entry's syllable,
     * as caused by the next entry.
     */
    @Override
    protected Pair<AudioClip, Integer> findVariant(String key, ZhSyllableEntry entry,
                                                   ZhSyllableEntry nextEntry) {
        if(nextEntry == null)
            return null;
        PhoneticSyllable nextSyllable = nextEntry.getLexeme();
        if(nextSyllable == null)
            return null;
        // Erhua next syllables have no variant recording, so nothing is returned.
        if(MandarinLanguage.isErhua(nextSyllable)) {
            String erhuaKey = key + nextSyllable.getRawPhonetic();
            Log.debug(TAG, "erhua variant unavailable: " + erhuaKey);
            return null;
        }
        // E.g. yi1 before ge4 gives "yi2", which is looked up as a one-syllable clip.
        String sandhiKey = MandarinLanguage.getSandhiPinyin(entry, nextEntry);
        if(sandhiKey == null)
            return null;
        AudioClip audio = findAudio(sandhiKey);
        if(audio == null)
            return null;
        Log.debug(TAG, "tone sandhi variant available: " + sandhiKey);
        return Pair.create(audio, 1);
    }

    @Override
    protected Collection<Integer> getAltToneNumbers(ZhSyllableEntry entry) {
        final PhoneticSyllable mandarinSyllable = entry.getLexeme();
        if(mandarinSyllable == null)
            return null;
        // Uses the alternate characters only when the settings allow more than the default
        // characters and the entry has alternates.
        String text = !ChineseSettings.getInstance(context).isDefaultCharsOnly() && entry.hasAltChars() ?
                entry.getAltChars() : entry.getChars();
        LocalDictProvider localDictProvider = LocalDictProvider.getInstance(context);
        if (localDictProvider == null) {
            Log.warn(TAG, "could not get local dict provider instance");
            return null;
        }
        List<Pair<HanziWord, String>> altPrsPairs =
                localDictProvider.lookup(text);
        if (altPrsPairs == null)
            return null;
        final int tone = mandarinSyllable.getTone();
        List<Integer> tones = null;
        // Keeps single-syllable readings that share the toneless form but have a different tone,
        // e.g. a 4 for a word read as tone 1; the list may repeat a tone.
        for(Pair<HanziWord, String> altPrsPair : altPrsPairs) {
            if(altPrsPair == null)
                continue;
            SimplePhonetic altPhonetic = altPrsPair.first.getPhonetic();
            if(altPhonetic != null && altPhonetic.getSyllableCount() == 1) {
                PhoneticSyllable altPrsForm = PhoneticUtils.firstSyllable(altPhonetic);
                int altPrsTone = altPrsForm.getTone();
                if(altPrsTone == tone) {
                    continue; //irrelevant
                }
                if (!AndroidUtils.areEqual(
                        mandarinSyllable.formatFor(PhoneticType.PINYIN_NUMBERED),
                        altPrsForm.formatFor(PhoneticType.PINYIN_NUMBERED))) {
                    Log.debug(TAG, "ignoring alt pinyin because toneless-wise, not equivalent: " +
                            altPrsForm);
                    continue;
                }
                if (tones == null)
                    tones = new ArrayList<Integer>();
                tones.add(altPrsTone);
            } else {
                Log.warn(TAG, "Could not get single syllable phonetic from: "
                        + altPhonetic);
            }
        }
        // null, not an empty list, when no reading qualified.
        return tones;
    }
}
