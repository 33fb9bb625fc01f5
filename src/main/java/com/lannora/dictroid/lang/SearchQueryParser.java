/*
 * Normalizes free-text queries into lowercase, space-joined tokens of letters, digits and the
 * wildcard chars '#' and '*', then optionally peels listed prefixes off the front. parseQuery
 * calls normalize first and returns a ParsedQuery holding the raw text, the stripped prefix and
 * the remaining normalized text.
 */
package com.lannora.dictroid.lang;

import com.lannora.dictroid.util.StringHelper;

import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Space-delimited DB agnostic search query parser
 */
public class SearchQueryParser {

	private static final Pattern WORD_PATTERN = Pattern
			.compile("\\b[a-z0-9]+\\b");

	private static final Pattern WILDCARD_TOKEN_PATTERN = Pattern
			.compile("(?:[a-z0-9]|[\\#\\*])+");

	public static String normalize(String query) {
		if (query == null) {
			return null;
		}
		// Apostrophes are removed before tokenizing so a contraction stays one token, e.g. "Don't"
		// becomes "dont".
		String str = query.trim().toLowerCase(Locale.US).replaceAll("'", "");
		if (str.length() == 0) {
			return str;
		}
		str = StringHelper.normalizeChars(str);
		final Matcher matcher = WILDCARD_TOKEN_PATTERN.matcher(str);
		// When no token survives, the normalized result is empty.
		if (!matcher.find()) {
			return "";
		}
		final StringBuilder builder = new StringBuilder();
		do {
			final String token = matcher.group();
			if (builder.length() > 0) {
				builder.append(' ');
			}
			builder.append(token);
		} while (matcher.find());
		final String normalizedStr = builder.toString().trim();
		// keep a trailing space of the original query
		return query.endsWith(" ") ? (normalizedStr + " ") : normalizedStr;
	}

	/**
	 * Parses the given query string, stripping any of the given prefixes
	 * from the start of the normalized query
	 * 
	 * @param queryStr
	 * @param prefixes
	 * @param searchLang
	 * @return the resulting {@link ParsedQuery}
	 */
	public static ParsedQuery parseQuery(String queryStr,
			String[] prefixes, SearchLang searchLang) {
		// Blank input skips normalization and yields an empty normalized string with no prefix.
		if (StringHelper.isBlank(queryStr)) {
			return new ParsedQuery(queryStr, null, "", searchLang);
		}
		String normalizedStr = normalize(queryStr);
		if ((normalizedStr.equals("")) || (prefixes == null)
				|| (prefixes.length == 0)) {
			return new ParsedQuery(queryStr, null, normalizedStr, searchLang);
		}
		String prefix = null;
		int firstSpaceIdx = normalizedStr.indexOf(" ");
		// Prefixes are only stripped when a space sits strictly inside the text, so "to " with its
		// kept trailing space has its space at the last index and is never reduced to an empty
		// query.
		if ((firstSpaceIdx > 0)
				&& (firstSpaceIdx < normalizedStr.length() - 1)) {
			for (String tmpPrefix : prefixes) {
				// Each listed prefix is tried in order against the already shortened text, e.g.
				// prefix "to" on "to be" leaves "be".
				if (normalizedStr.startsWith(tmpPrefix)) {
					normalizedStr = normalizedStr
							.substring(tmpPrefix.length()).trim();
					// Matched prefixes are joined with single spaces: prefixes "a" and "b" on "a b
					// c" leave "c" with prefix "a b".
					if (prefix == null) {
						prefix = "";
					} else if (!prefix.endsWith(" ")) {
						prefix += " ";
					}
					prefix += tmpPrefix;
				}
			}
		}
		return new ParsedQuery(queryStr, prefix, normalizedStr,
				searchLang);
	}
}
