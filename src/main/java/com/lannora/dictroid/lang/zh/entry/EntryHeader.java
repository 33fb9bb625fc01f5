package com.lannora.dictroid.lang.zh.entry;

import com.lannora.dictroid.merge.WordEntry;
import com.lannora.dictroid.word.zh.HanziWord;
import com.lannora.dictroid.word.zh.ZhWord;

/**
 * Header for an entry that might be combined with pronunciations or
 * as the headword of an entry containing a definition group.
 */
public interface EntryHeader extends WordEntry<ZhWord, HanziWord> {

}
