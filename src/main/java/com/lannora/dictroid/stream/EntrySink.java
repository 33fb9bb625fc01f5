package com.lannora.dictroid.stream;

import com.lannora.dictroid.merge.WordEntry;
import com.lannora.dictroid.word.Word;
import com.lannora.dictroid.word.WordSense;

import java.util.Collection;

/**
 * Receives the entries a language finds for a query.
 */
public interface EntrySink<W extends Word, S extends WordSense> {
    /**
     * @return false if the search should stop
     */
    boolean addEntry(WordEntry<W, S> entry);

    /**
     * @return false if the search should stop
     */
    boolean addEntries(Collection<? extends WordEntry<W, S>> entries);
}
