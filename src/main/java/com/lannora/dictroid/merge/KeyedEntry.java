/*
 * Narrows a word entry to one stored row, identified by its id together with its dictionary.
 */
package com.lannora.dictroid.merge;

import com.lannora.dictroid.dict.Dictionary;
import com.lannora.dictroid.word.Word;
import com.lannora.dictroid.word.WordSense;

/**
 * An entry that is one row of a dictionary.
 */
public interface KeyedEntry<W extends Word, S extends WordSense> extends WordEntry<W, S> {
    /**
     * @return the row's id, unique within its dictionary
     */
    long getId();

    Dictionary<W, S> getDictionary();
}
