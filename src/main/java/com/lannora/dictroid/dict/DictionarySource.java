package com.lannora.dictroid.dict;

import com.lannora.dictroid.word.Word;
import com.lannora.dictroid.word.WordSense;

/**
 * A dictionary a language searches.
 */
public interface DictionarySource<W extends Word, S extends WordSense> extends Dictionary<W, S> {
}
