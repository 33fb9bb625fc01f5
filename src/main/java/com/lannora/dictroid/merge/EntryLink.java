package com.lannora.dictroid.merge;

import com.lannora.dictroid.word.Word;
import com.lannora.dictroid.word.WordSense;

/**
 * An entry named by a URI.
 */
public interface EntryLink<W extends Word, S extends WordSense> {
}
