package com.lannora.dictroid.lang;

import com.lannora.dictroid.lang.zh.ChineseLanguage;

import java.util.LinkedHashSet;
import java.util.Set;

/**
 * A {@link SearchLang} query where the normalized version is a set of terms
 *
 */
public class TermSetQuery<SL extends SearchLang> extends LangQuery<SL> {
	/**
	 * Cached value for {@link #isSearchable()}
	 */
	private Boolean searchableCache;

	/**
	 * The normalized terms to search dictionaries.
	 */
	public final Set<String> primaryTerms, secondaryTerms;
	private boolean noTerms;

	public TermSetQuery(String queryStr, String normalizedStr,
			Set<String> primaryTerms, Set<String> secondaryTerms, SL searchLang) {
		super(queryStr, normalizedStr, searchLang);
		this.primaryTerms = primaryTerms;
		this.secondaryTerms = secondaryTerms;
		// Computed once here, so both sets must be non-null.
		this.noTerms = this.primaryTerms.isEmpty()
				&& this.secondaryTerms.isEmpty();
	}

	/**
	 * @return true iff both the primary and the secondary terms are empty
	 */
	public boolean isNoTerms() {
		return noTerms;
	}

	@Override
	public boolean isSearchable() {
		// Computed on the first call and never reset, so later changes to the term sets are not
		// reflected.
		if (searchableCache == null) {
			searchableCache = computeSearchable();
		}
		return searchableCache;
	}

	/**
	 * True as soon as any primary or secondary term is searchable. With no terms it is false.
	 */
	private boolean computeSearchable() {
		for (String term : primaryTerms) {
			if (SearchTerms.isSearchable(term)) {
				return true;
			}
		}
		for (String term : secondaryTerms) {
			if (SearchTerms.isSearchable(term)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * @param getPrimaryTerms
	 *            whether to use {@link #primaryTerms} or {@link #secondaryTerms}
	 * @param isTraditional
	 *            passed on when formatting each term
	 * @param wildcardMode
	 *            if null, the terms are returned unformatted
	 */
	public Set<String> getTerms(boolean getPrimaryTerms, boolean isTraditional,
			WildcardMode wildcardMode) {
		Set<String> terms = getPrimaryTerms ? primaryTerms : secondaryTerms;
		if (wildcardMode == null) {
			// Returns the field's own set, not a copy.
			return terms;
		} else {
			// LinkedHashSet keeps the input order and merges terms that format to the same
			// pattern.
			Set<String> outputTerms = new LinkedHashSet<String>();
			for (String term : terms) {
				outputTerms.add(ChineseLanguage.formatSearchPattern(term,
						isTraditional, wildcardMode));
			}
			return outputTerms;
		}
	}
}
