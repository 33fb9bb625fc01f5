/*
 * A single eager instance that gives Chinese dictionaries their common hanzi search language and
 * tells whether an audio entry's voice pack is installed. The pack check asks the entry's plugin
 * to find it under each AppConfig value in turn.
 */
package com.lannora.dictroid.lang.zh;

import com.lannora.dictroid.lang.zh.audio.ZhAudioEntry;
import com.lannora.dictroid.util.AppConfig;

/**
 * What the Chinese dictionaries share.
 */
public final class ChineseDictionaryRegistry {

    private static final ChineseDictionaryRegistry instance = new ChineseDictionaryRegistry();

    private ChineseDictionaryRegistry() {
    }

    public static ChineseDictionaryRegistry getInstance() {
        return instance;
    }

    /**
     * @return the search language of typed hanzi, which every Chinese dictionary is searched with
     */
    public ChineseConverter getConverter() {
        // The same cached SIMP_TRAD converter as ChineseConverter.forLanguage, so every dictionary
        // shares one instance.
        return ChineseConverter.getInstance(ChineseSettings.ChineseVariant.SIMP_TRAD);
    }

    /**
     * @return true if the entry's voice pack is installed (in the storage folder of an edition)
     */
    public boolean contains(ZhAudioEntry entry) {
        for (AppConfig config : AppConfig.values()) {
            // Returns on the first config where the pack is found; if no AppConfig value has it,
            // or there are none, the answer is false.
            if (entry.getPlugin().findPack(config) != null) {
                return true;
            }
        }
        return false;
    }
}
