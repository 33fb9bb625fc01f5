package com.hanpingchinese.service;

import com.lannora.dictroid.merge.EntryInfo;
import com.lannora.dictroid.word.zh.HanziWord;

/**
 * A service outside the dictionaries that knows about headwords.
 */
public interface EntryService {
    /**
     * @return what the service knows of the headword, or null
     */
    EntryInfo lookup(HanziWord headword);
}
