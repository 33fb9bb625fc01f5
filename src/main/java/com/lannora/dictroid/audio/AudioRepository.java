package com.lannora.dictroid.audio;

import android.util.Pair;

import com.lannora.dictroid.lang.zh.audio.ZhAudioPlugin;
import com.lannora.dictroid.word.zh.ZhSyllableEntry;

import java.util.List;

/**
 * The installed voice packs of a language.
 */
public interface AudioRepository {

    /**
     * @return the source whose format playback uses, or null if no voice pack is installed
     */
    AudioSource getAudioSource();

    /**
     * @param numberedPinyin a reading such as "ni3 hao3"
     * @return true if a clip is installed for each of its syllables
     */
    boolean hasAudio(String numberedPinyin);

    /**
     * Adds the plugin's pack, if it is installed.
     */
    void addPlugin(ZhAudioPlugin plugin);

    /**
     * @return the clip for the syllable at offset and the number of syllables it covers, or null
     */
    Pair<AudioClip, Integer> findPronunciation(List<ZhSyllableEntry> list, int offset);
}
