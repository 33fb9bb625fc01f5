/*
 * The search language of hanzi input, with one cached instance per ChineseVariant whose code is
 * zh-Hans, zh-Hant or plain zh. It only makes a query for text containing a hanzi, and it shapes
 * terms for search through the given wildcard mode.
 */
package com.lannora.dictroid.lang.zh;

import com.lannora.dictroid.lang.ChineseSearchOption;
import com.lannora.dictroid.lang.LangQuery;
import com.lannora.dictroid.lang.SearchLang;
import com.lannora.dictroid.lang.WildcardMode;
import com.lannora.dictroid.util.Language;

import java.util.EnumMap;
import java.util.Map;

/**
 * The search language of typed hanzi, one per script.
 */
public class ChineseConverter extends SearchLang {

    /**
     * The map is filled lazily and accessed only inside the synchronized getInstance, since an
     * EnumMap is not thread-safe.
     */
    private static final Map<ChineseSettings.ChineseVariant, ChineseConverter> instances =
            new EnumMap<>(ChineseSettings.ChineseVariant.class);

    private ChineseConverter(String code) {
        super(code, "Chinese", "zh", Language.CMN);
    }

    public static synchronized ChineseConverter getInstance(ChineseSettings.ChineseVariant variant) {
        ChineseConverter converter = instances.get(variant);
        if (converter == null) {
            String code = variant == ChineseSettings.ChineseVariant.SIMP ? "zh-Hans"
                    : variant == ChineseSettings.ChineseVariant.TRAD ? "zh-Hant" : "zh";
            converter = new ChineseConverter(code);
            instances.put(variant, converter);
        }
        return converter;
    }

    /**
     * @return the converter of a Chinese language's hanzi queries, which may be typed in either
     * script; the same instance for each call
     */
    public static ChineseConverter forLanguage(Language language) {
        // Always the SIMP_TRAD instance, whose code is "zh";
        // ChineseDictionaryRegistry.getConverter returns the same object.
        return getInstance(ChineseSettings.ChineseVariant.SIMP_TRAD);
    }

    public boolean hasSearchableText(String text) {
        return ChineseChars.containsHanzi(text);
    }

    /**
     * @return a query for text holding hanzi, else null
     */
    @Override
    public LangQuery<?> toQuery(String query) {
        if (!hasSearchableText(query)) {
            return null;
        }
        // Keeps both the raw query and its trimmed form, so that leading or trailing blanks do not
        // reach the search term.
        return new ChineseSearchOption(query, query.trim(), this);
    }

    @Override
    public boolean hasSpace(String term) {
        // Trimming first means only an inner space counts, so " 你好 " has none.
        return term.trim().contains(" ");
    }

    @Override
    public String formatForSearch(String term, boolean simplified, WildcardMode wildcardMode,
                                  boolean operatorMatch) {
        // Passes the regular expression for a run of whitespace as the separator pattern, then
        // collapses the wildcards in the formatted result.
        return WildcardMode.collapseWildcards(wildcardMode.format(term, false, "\\s+"));
    }
}
