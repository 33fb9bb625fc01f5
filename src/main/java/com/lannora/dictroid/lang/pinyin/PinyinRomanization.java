/*
 * Singleton search language for pinyin typed by the user. It hands the text to
 * PinyinQueryBase.romanize and gives it MandarinLanguage's splitPinyinSets as the reading
 * splitter, so the query it returns (possibly null) is built from that singleton's syllable table.
 */
package com.lannora.dictroid.lang.pinyin;

import com.lannora.dictroid.lang.TermSetQuery;
import com.lannora.dictroid.lang.LangQuery;

public class PinyinRomanization extends PinyinQueryBase {
    private PinyinRomanization() {
        super("zh-Latn-pinyin", "pinyin", "py");
    }

    private static PinyinRomanization instance;

    public static PinyinRomanization getInstance() {
        if (instance == null) {
            synchronized (PinyinRomanization.class) {
                if (instance == null)
                    instance = new PinyinRomanization();
            }
        }
        return instance;
    }

    public TermSetQuery<PinyinQueryBase> romanize(String expr) {
        // The lambda fetches the MandarinLanguage singleton on each call instead of holding it in
        // a field.
        return romanize(expr, e -> MandarinLanguage.getInstance().splitPinyinSets(e));
    }

    @Override
    public LangQuery toQuery(String expr) {
        // Gives null whenever romanize rejects the input.
        return romanize(expr);
    }
}
