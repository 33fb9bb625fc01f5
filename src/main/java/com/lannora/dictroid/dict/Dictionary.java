package com.lannora.dictroid.dict;

import com.lannora.dictroid.word.Word;
import com.lannora.dictroid.word.WordSense;

/**
 * A dictionary of a language, whose entries carry its identity.
 */
public interface Dictionary<W extends Word, S extends WordSense> {
}
