package com.lannora.dictroid.lang.yue;

import android.util.Pair;

import com.lannora.dictroid.lang.LangQuery;
import com.lannora.dictroid.lang.TermSetQuery;
import com.lannora.dictroid.lang.pinyin.PinyinQueryBase;
import com.lannora.dictroid.lang.zh.ChineseLanguage;
import com.lannora.dictroid.util.Language;
import com.lannora.dictroid.util.StringHelper;

import java.util.Set;

/**
 * Typed Jyutping, read into the readings it may stand for (the counterpart of
 * PinyinRomanization).
 */
public class CantoneseLanguage extends PinyinQueryBase {

    private static CantoneseLanguage instance;

    private CantoneseLanguage() {
        super("yue-Latn-jyutping", "jyutping", "jp", Language.YUE);
    }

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
    public TermSetQuery<CantoneseLanguage> romanize(String expr) {
        if (!StringHelper.containsLatin(expr) || expr.length() > 100) {
            return null;
        }
        Pair<Set<String>, Set<String>> sets = CantoneseAudioSource.getInstance()
                .splitJyutpingSets(expr);
        if (sets.first.isEmpty() && sets.second.isEmpty()) {
            return null;
        }
        String shortest = ChineseLanguage.shortestOf(sets.first.isEmpty() ? sets.second
                : sets.first);
        return new TermSetQuery<>(expr, shortest, sets.first, sets.second, this);
    }

    @Override
    public LangQuery<?> toQuery(String expr) {
        return romanize(expr);
    }
}
