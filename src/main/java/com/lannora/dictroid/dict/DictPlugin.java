package com.lannora.dictroid.dict;

import com.lannora.dictroid.word.Word;
import com.lannora.dictroid.word.WordSense;

/**
 * An add-on pack holding a dictionary.
 */
public interface DictPlugin<W extends Word, S extends WordSense> {
}
