/*
 * Exposes a readings database file as a dictionary plugin for Chinese words, adding nothing to
 * FileDictionary beyond the DictPlugin typing.
 */
package com.lannora.dictroid.lang.zh.readings;

import com.lannora.dictroid.dict.DictPlugin;
import com.lannora.dictroid.word.zh.HanziWord;
import com.lannora.dictroid.word.zh.ZhWord;
import com.hanpingchinese.common.plugin.FileDictionary;
import com.hanpingchinese.common.plugin.PackInfo;
import com.hanpingchinese.common.plugin.Plugin;

import java.io.File;

public class ReadingsStore extends FileDictionary implements DictPlugin<ZhWord, HanziWord> {
    /**
     * All three arguments go straight to FileDictionary.
     */
    public ReadingsStore(File databaseFile, PackInfo headerDir, Plugin plugin) {
        super(databaseFile, headerDir, plugin);
    }
}
