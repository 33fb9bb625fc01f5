/*
 * Turns a spelling sense into its two string keys, either in a fresh array or in one the caller
 * passes for reuse.
 */
package com.lannora.dictroid.lang.english;

import com.lannora.dictroid.word.WordSense;
import com.lannora.dictroid.word.spelling.SpellingSense;

/**
 * Keys of English words.
 */
public final class EnglishWordUtils {

    private EnglishWordUtils() {
    }

    /**
     * @return the spelling and the alternate spelling (null if none)
     */
    public static String[] splitWord(SpellingSense word) {
        return new String[]{word.getSpelling(), word.getAlternateSpelling()};
    }

    /**
     * Fills keys with the spelling and alternate spelling; keys is reused when it has two slots.
     */
    public static String[] splitWordWithKeys(WordSense word, String[] keys) {
        // A null or one-slot array is replaced by a new two-slot array, and a longer one keeps its
        // slots from index 2 unchanged. The word must be a SpellingSense, or the cast throws.
        if (keys == null || keys.length < 2) {
            keys = new String[2];
        }
        keys[0] = ((SpellingSense) word).getSpelling();
        keys[1] = ((SpellingSense) word).getAlternateSpelling();
        return keys;
    }
}
