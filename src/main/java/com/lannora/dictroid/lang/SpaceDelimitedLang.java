package com.lannora.dictroid.lang;

import com.lannora.dictroid.lang.zh.ChineseChars;
import com.lannora.dictroid.util.Language;
import com.lannora.dictroid.util.StringHelper;

import java.util.regex.Pattern;

public class SpaceDelimitedLang extends SearchLang {

    /**
     * The raw query must contain at least one ASCII letter or digit.
     */
    private final Pattern alnumPattern = Pattern.compile("[a-zA-Z0-9]");

    /**
     * Prefixes stripped from the start of a query
     */
    public final String[] prefixes;

    public SpaceDelimitedLang(String displayName, String label,
                              String[] prefixes, Language config) {
        super(config.getCode(), displayName, label, config);
        this.prefixes = prefixes;
    }

    public ParsedQuery createParsedQuery(String queryStr) {
        // Blank input, any Chinese character, or no ASCII letter or digit gives null, so this
        // language produces no query for it.
        if (StringHelper.isBlank(queryStr)
                || ChineseChars.containsHanzi(queryStr)
                || !alnumPattern.matcher(queryStr).find()) {
            return null;
        }

        ParsedQuery parsedQuery = SearchQueryParser.parseQuery(
                queryStr, prefixes, this);
        if (parsedQuery.normalizedStr != null) {
            return parsedQuery;
        }
        return null;
    }

    @Override
    public LangQuery<?> toQuery(String queryStr) {
        return createParsedQuery(queryStr);
    }

    @Override
    public String formatForSearch(String term, boolean simplified,
                                  WildcardMode wildcardMode, boolean operatorMatch) {
        // apply the wildcards, words being separated by spaces and punctuation
        term = wildcardMode.format(term, simplified, "[ ,;:.\\-?'\"\\[\\](){}<>*_]+");
        // merge any sets of wildcards
        term = WildcardMode.collapseWildcards(term);
        return term;
    }

    /**
     * @param str
     * @return true iff str contains a space character (trimmed for whitespace)
     */
    @Override
    public boolean hasSpace(String str) {
        // Leading and trailing spaces don't count, so "go " has no space.
        return str.trim().contains(" ");
    }

}
