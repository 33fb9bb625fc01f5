package com.lannora.dictroid.dict;

import com.lannora.dictroid.word.Word;
import com.lannora.dictroid.word.WordSense;

/**
 * Entries a language keeps at hand between searches.
 */
public interface DictionaryCache<W extends Word, S extends WordSense> {
}
