/*
 * A value object for one search: non-null text plus an optional language to try first. Two queries
 * are equal only when both their text and their language match.
 */
package com.lannora.dictroid.query;

import com.lannora.dictroid.lang.SearchLang;
import com.lannora.dictroid.util.AndroidUtils;

/**
 * Text typed into the search box, and the search language it is to be read in first, if any.
 */
public class SearchQuery {

    private final String text;

    private final SearchLang languageConfig;

    /**
     * @param languageConfig the search language to read the text in first, or null for the usual
     *                       order
     */
    public SearchQuery(String text, SearchLang languageConfig) {
        if (text == null) {
            throw new NullPointerException("text null");
        }
        this.text = text;
        this.languageConfig = languageConfig;
    }

    public String getText() {
        return text;
    }

    public SearchLang getLanguageConfig() {
        return languageConfig;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof SearchQuery)) {
            return false;
        }
        SearchQuery other = (SearchQuery) o;
        return text.equals(other.text) && AndroidUtils.areEqual(languageConfig, other.languageConfig);
    }

    @Override
    public int hashCode() {
        // Hashing only the text stays consistent with equals, because equal queries always have
        // equal text. Queries that differ only in language therefore share a hash code.
        return text.hashCode();
    }

    @Override
    public String toString() {
        // Without a language, the query prints as the bare text, identical to what was typed.
        return languageConfig == null ? text : text + " (" + languageConfig + ")";
    }
}
