package com.lannora.dictroid.merge;

import com.lannora.dictroid.word.Word;
import com.lannora.dictroid.word.WordSense;

import java.util.List;

/**
 * An entry made of the entries of several dictionaries.
 */
public interface MergedEntry<W extends Word, S extends WordSense> extends WordEntry<W, S> {
    /**
     * @return the merged entries, in the order they were added
     */
    List<? extends WordEntry<W, S>> getHeaders();
}
