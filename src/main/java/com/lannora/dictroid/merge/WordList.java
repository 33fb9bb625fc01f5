/*
 * Gives a positional view of entries: getCount bounds the positions, and getEntry returns null
 * where no entry exists.
 */
package com.lannora.dictroid.merge;

import com.lannora.dictroid.word.Word;
import com.lannora.dictroid.word.WordSense;

/**
 * A list of entries, such as the results of a query.
 */
public interface WordList<W extends Word, S extends WordSense> {
    int getCount();

    /**
     * @return the entry at the position, or null if there is none
     */
    WordEntry<W, S> getEntry(int position);
}
