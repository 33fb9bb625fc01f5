package com.lannora.dictroid.lang.zh;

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
        return ChineseConverter.getInstance(ChineseSettings.ChineseVariant.SIMP_TRAD);
    }
}
