/*
 * Jyutping input typed into search, turned into a term-set query by the inherited romanize step.
 * The splitting itself is handed to CantoneseAudioSource, whose reading sets feed the query.
 */
package com.lannora.dictroid.lang.yue;

import com.lannora.dictroid.lang.LangQuery;
import com.lannora.dictroid.lang.TermSetQuery;
import com.lannora.dictroid.lang.pinyin.PinyinQueryBase;
import com.lannora.dictroid.util.Language;

/**
 * Typed Jyutping, read into the readings it may stand for (the counterpart of
 * PinyinRomanization).
 */
public class CantoneseLanguage extends PinyinQueryBase {

    private static CantoneseLanguage instance;

    private CantoneseLanguage() {
        super("yue-Latn-jyutping", "jyutping", "jp", Language.YUE);
    }

    /**
     * Lazily made under the class lock; the sample query map of CantoneseAudioSource points here
     * for "pangjau".
     */
    public static synchronized CantoneseLanguage getInstance() {
        if (instance == null) {
            instance = new CantoneseLanguage();
        }
        return instance;
    }

    /**
     * @return the query, or null for input without Latin letters, over 100 characters or with no
     * reading
     */
    public TermSetQuery<PinyinQueryBase> romanize(String expr) {
        // The lambda fetches the CantoneseAudioSource singleton on each call rather than holding
        // it, so that singleton is only made once a query needs splitting.
        return romanize(expr, e -> CantoneseAudioSource.getInstance().splitJyutpingSets(e));
    }

    @Override
    public LangQuery<?> toQuery(String expr) {
        // Any input that romanize rejects comes back as null, meaning this language offers no
        // query for it.
        return romanize(expr);
    }
}
