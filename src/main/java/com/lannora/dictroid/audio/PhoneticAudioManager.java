/*
 * Keeps the opened voice-pack sources in order, one per installed plugin, and answers clip lookups
 * for single keys or for a list of syllables. findPronunciation tries the subclass's variant
 * first, which may cover several syllables, then the exact key, then the other tones the subclass
 * offers. findAudio scans the sources in the order their plugins were added, so an earlier pack
 * wins, and the first source added also sets the playback format.
 */
package com.lannora.dictroid.audio;

import android.content.Context;
import android.util.Pair;

import com.hanpingchinese.common.audio.AudioPack;
import com.lannora.dictroid.lang.zh.audio.ZhAudioPlugin;
import com.lannora.dictroid.util.AppConfig;
import com.lannora.dictroid.util.Language;
import com.lannora.dictroid.util.Log;
import com.lannora.dictroid.word.zh.ZhSyllableEntry;
import com.lannora.dictroid.word.zh.phonetic.PhoneticSyllable;

import java.io.IOException;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Finds the recorded clips for a list of syllables in the audio sources of the installed voice
 * packs.
 */
public abstract class PhoneticAudioManager implements AudioRepository {

    private static final String TAG = "PhoneticAudioManager";

    /**
     * The audio sources searched, in order, keyed by pack name.
     */
    protected final Map<String, AudioSource> sources = new LinkedHashMap<>();

    protected final Language language;

    protected final Context context;

    protected PhoneticAudioManager(List<ZhAudioPlugin> plugins, Language language,
                                   Context context) {
        this.language = language;
        this.context = context;
        for (ZhAudioPlugin plugin : plugins) {
            addPlugin(plugin);
        }
    }

    @Override
    public void addPlugin(ZhAudioPlugin plugin) {
        AppConfig config = AppConfig.get(context);
        // A missing AppConfig counts as not installed, so the plugin is skipped the same way.
        AudioPack pack = config == null ? null : plugin.findPack(config);
        if (pack == null) {
            Log.d(TAG, "not installed: " + plugin);
            return;
        }
        try {
            // A key already present gets its source replaced but keeps its first place in the
            // search order; a pack that fails to open is logged and left out.
            sources.put(plugin.getKey(), AudioSource.open(pack.getFile()));
        } catch (IOException e) {
            Log.w(TAG, "Unable to open voice pack: " + pack.getFile(), e);
        }
    }

    @Override
    public AudioSource getAudioSource() {
        return sources.isEmpty() ? null : sources.values().iterator().next();
    }

    @Override
    public boolean hasAudio(String numberedPinyin) {
        if (numberedPinyin == null || numberedPinyin.trim().isEmpty()) {
            return false;
        }
        // Each whitespace-separated key must exist in some source: "ni3 hao3" checks "ni3" and
        // "hao3", and a blank reading returns false rather than true.
        for (String key : numberedPinyin.trim().split("\\s+")) {
            if (findAudio(key) == null) {
                return false;
            }
        }
        return true;
    }

    /**
     * @return the clip for the syllable at offset and the number of syllables it covers, or null
     */
    @Override
    public Pair<AudioClip, Integer> findPronunciation(List<ZhSyllableEntry> list, int offset) {
        // The offset must be a valid index; an entry without a valid lexeme yields null so that
        // the caller skips it.
        ZhSyllableEntry entry = list.get(offset);
        PhoneticSyllable syllable = entry.getLexeme();
        if (syllable == null || !syllable.isValid()) {
            return null;
        }
        String key = syllable.getRawPhonetic();
        // The next entry, or null at the end of the list, lets findVariant choose a form that
        // depends on what follows.
        ZhSyllableEntry next = offset + 1 < list.size() ? list.get(offset + 1) : null;
        Pair<AudioClip, Integer> variant = findVariant(key, entry, next);
        if (variant != null) {
            return variant;
        }
        AudioClip clip = findAudio(key);
        // Other tones are asked for only when the exact key has no clip.
        Collection<Integer> tones = clip == null ? getAltToneNumbers(entry) : null;
        if (tones != null) {
            // another tone of the same syllable is better than silence
            String toneless = key.substring(0, key.length() - 1);
            for (Integer tone : tones) {
                clip = findAudio(toneless + tone);
                if (clip != null) {
                    break;
                }
            }
        }
        // Fallback clips always cover exactly one syllable.
        return clip == null ? null : Pair.create(clip, 1);
    }

    /**
     * @return the clip of the form the entry's syllable takes before the next entry, or null
     */
    protected abstract Pair<AudioClip, Integer> findVariant(String key, ZhSyllableEntry entry,
                                                            ZhSyllableEntry next);

    /**
     * @return other tones the entry's syllable is read in, or null if none are known
     */
    protected Collection<Integer> getAltToneNumbers(ZhSyllableEntry entry) {
        return null;
    }

    /**
     * @return the first clip stored under the key in any source, or null
     */
    protected AudioClip findAudio(String key) {
        for (AudioSource source : sources.values()) {
            AudioClip clip = source.getAudio(key);
            if (clip != null) {
                return clip;
            }
        }
        return null;
    }
}
