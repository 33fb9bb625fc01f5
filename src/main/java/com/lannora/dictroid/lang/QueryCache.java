/*
 * Memoizes each language's parse of one query string, so toQuery runs at most once per language.
 */
package com.lannora.dictroid.lang;

import java.util.HashMap;
import java.util.Map;

/**
 * So queryStr not parsed for every lang multiple times
 */
public class QueryCache {

	private final Map<SearchLang, LangQuery<?>> queryCache = new HashMap<>();
	private final String queryStr;

	public QueryCache(String queryStr) {
		this.queryStr = queryStr;
	}

	public LangQuery<?> getQuery(SearchLang searchLang) {
		// Using containsKey rather than checking get for null means a null parse result is cached
		// too.
		if (queryCache.containsKey(searchLang)) {
			return queryCache.get(searchLang);
		}
		LangQuery<?> query = searchLang.toQuery(queryStr);
		queryCache.put(searchLang, query);
		return query;
	}
}
