package com.lannora.dictroid.lang.zh.entry;

import com.lannora.dictroid.merge.WordEntry2;
import com.lannora.dictroid.word.zh.HanziWord;
import com.lannora.dictroid.word.zh.ZhWord;

/**
 * Combines WordEntry2 with EntryHeader so a view can be stored wherever a header is expected.
 */
public interface ZhEntryView extends WordEntry2<ZhWord, HanziWord>, EntryHeader {

}
