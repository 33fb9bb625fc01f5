package com.lannora.dictroid.audio;

/**
 * The clip index of one audio pack.
 */
public interface AudioSource {

    /**
     * @return the keys of the clips whose key starts with the given prefix
     */
    Iterable<String> findKeys(String prefix);

    /**
     * @return the clip stored under the key, or null if there is none
     */
    AudioClip getAudio(String key);
}
