package com.lannora.dictroid.lang.pinyin;

import android.util.Pair;

import com.lannora.dictroid.lang.TermSetQuery;
import com.lannora.dictroid.lang.LangQuery;
import com.lannora.dictroid.lang.zh.ChineseLanguage;
import com.lannora.dictroid.util.StringHelper;

import java.util.Set;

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
        // Returns null for input with no Latin letters, input over 100 characters, or input where
        // both pinyin sets come out empty.
        if (!StringHelper.containsLatin(expr))
            return null;
        if (expr.length() > 100)
            return null;
        Pair<Set<String>, Set<String>> tonelessTonePinyinPair =
                MandarinLanguage.getInstance().splitPinyinSets(expr);
        if (tonelessTonePinyinPair.first.isEmpty() &&
                tonelessTonePinyinPair.second.isEmpty()) {
            return null;
        }
        // Takes the shortest toneless form, falling back to the toned set when the toneless set is
        // empty.
        String shortenedToneless = ChineseLanguage.shortestOf(
                tonelessTonePinyinPair.first.isEmpty() ?
                        tonelessTonePinyinPair.second :
                        tonelessTonePinyinPair.first);
        return new TermSetQuery<PinyinQueryBase>(
                expr, shortenedToneless, tonelessTonePinyinPair.first,
                tonelessTonePinyinPair.second, this);
    }

    @Override
    public LangQuery toQuery(String expr) {
        return romanize(expr);
    }
}
