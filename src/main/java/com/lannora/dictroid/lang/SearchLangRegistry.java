package com.lannora.dictroid.lang;

import com.lannora.dictroid.util.Log;
import com.lannora.dictroid.util.StringHelper;

import java.util.HashMap;
import java.util.Map;

public class SearchLangRegistry {

    private static final String TAG = "SearchLangRegistry";
    /**
     * Guarded by the class lock of the synchronized methods.
     */
    private static final Map<String, SearchLang> languagesByCode = new HashMap<>();

    /**
     * @param searchLang the {@link SearchLang} to register under its code,
     *                   replacing any already registered with that code
     */
    static synchronized <SL extends SearchLang> SL register(SL searchLang) {
        // The last registration for a code wins. The earlier instance is only logged.
        String langCode = searchLang.getLangCode();
        SearchLang replace = languagesByCode.get(langCode);
        if (replace != null) {
            Log.d(TAG, "searchLangFactory already has code: " + langCode);
        }
        languagesByCode.put(langCode, searchLang);
        return searchLang;
    }

    /**
     * @param searchLangCode
     * @return the SearchLang registered under the given code, or null if
     * none found
     */
    public static synchronized SearchLang forCode(String searchLangCode) {
        // Blank or unknown codes give null, never an exception.
        if (StringHelper.isBlank(searchLangCode)) {
            return null;
        }
        searchLangCode = searchLangCode.trim();

        // A trailing "_p" is dropped before lookup, so "abc_p" finds "abc".
        if (searchLangCode.endsWith("_p")) {
            Log.d(TAG, "Fixed old style searchLangCode: " + searchLangCode);
            searchLangCode = searchLangCode.substring(0,
                    searchLangCode.length() - 2);
        }
        SearchLang searchLang = languagesByCode.get(searchLangCode);
        if (searchLang != null) {
            return searchLang;
        }
        Log.d(TAG, "Unknown searchLangCode so ignoring: " + searchLangCode);
        return null;
    }
}
