/*
 * Holds a query whose leading prefix words were split off by the parser; the prefix affects
 * searchability, display and equality.
 */
package com.lannora.dictroid.lang;

import com.lannora.dictroid.util.AndroidUtils;

/**
 * A {@link SearchLang} search query that should be parsed for prefixes
 */
public class ParsedQuery extends LangQuery<SearchLang> {

	/**
	 * The prefixes, or null if none
	 */
	public final String prefix;

	public ParsedQuery(String queryStr, String prefix,
			String normalizedStr, SearchLang searchLang) {
		super(queryStr, normalizedStr, searchLang);
		this.prefix = prefix;
	}

	@Override
	public boolean isSearchable() {
		// A non-empty prefix alone makes the query searchable, whatever remains.
		return (prefix != null && !"".equals(prefix))
				|| SearchTerms.isSearchable(normalizedStr);
	}

	@Override
	public String toString() {
		String str = normalizedStr;
		if (prefix != null) {
			// For example, "cat" with prefix "to" prints as cat(to).
			str += "(" + prefix + ")";
		}
		return str;
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) {
			return true;
		}
		// The parent check already covers query text, normalized text and language.
		if (!super.equals(o)) {
			return false;
		}
		if (!(o instanceof ParsedQuery)) {
			return false;
		}
		ParsedQuery other = (ParsedQuery) o;
		if (!AndroidUtils.areEqual(prefix, other.prefix)) {
			return false;
		}
		return true;
	}
}
