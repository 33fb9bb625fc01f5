package com.lannora.dictroid.lang.zh.entry;

import com.lannora.dictroid.merge.ResolvableEntry;
import com.lannora.dictroid.word.zh.HanziWord;
import com.lannora.dictroid.word.zh.ZhWord;

/**
 * Combines ResolvableEntry with EntryHeader so a view can be stored wherever a header is expected.
 */
public interface ZhEntryView extends ResolvableEntry<ZhWord, HanziWord>, EntryHeader {

}
