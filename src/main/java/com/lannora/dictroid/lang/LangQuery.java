package com.lannora.dictroid.lang;

/**
 * Object representing the search query in a particular {@link SearchLang}
 */
public abstract class LangQuery<SL extends SearchLang> {

    /**
     * The RAW original query string. That is what the user
     * originally input.
     */
    public final String queryStr;

    /**
     * The normalized user query.
     */
    public final String normalizedStr;

    /**
     * The SearchLang for this LangQuery instance
     */
    public final SL searchLang;

    /**
     * @param queryStr      The RAW original query string. That is what the user
     *                      originally input.
     * @param normalizedStr The normalized user query.
     */
    protected LangQuery(String queryStr, String normalizedStr, SL searchLang) {
        // All three are required. Parsers must pass "" rather than null for an empty normalized
        // string.
        if (queryStr == null) {
            throw new NullPointerException("queryStr null");
        }
        if (normalizedStr == null) {
            throw new NullPointerException("normalizedStr null");
        }
        if (searchLang == null) {
            throw new NullPointerException("searchLang null");
        }
        this.queryStr = queryStr;
        this.normalizedStr = normalizedStr;
        this.searchLang = searchLang;
    }

    public abstract boolean isSearchable();

    public String formatQuery(boolean simplified,
                              WildcardMode wildcardMode,
                              boolean operatorMatch) {
        // Always formats the normalized string, never the raw query.
        return searchLang.formatForSearch(normalizedStr,
                simplified, wildcardMode, operatorMatch);
    }

    /**
     * Compares the raw string too, so queries that differ only in case or spacing are not equal
     * even when they normalize alike.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof LangQuery)) {
            return false;
        }
        LangQuery<?> other = (LangQuery<?>) o;
        if (!queryStr.equals(other.queryStr)) {
            return false;
        }
        if (!normalizedStr.equals(other.normalizedStr)) {
            return false;
        }
        if (!searchLang.equals(other.searchLang)) {
            return false;
        }
        return true;
    }

    @Override
    public int hashCode() {
        return (queryStr.hashCode() * 31 + normalizedStr.hashCode()) * 31 + searchLang.hashCode();
    }
}
