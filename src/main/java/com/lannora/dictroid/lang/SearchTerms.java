/*
 * A static holder with no instances; isSearchable combines a blankness test, applied first, with a
 * wildcard-only test.
 */
package com.lannora.dictroid.lang;

import com.lannora.dictroid.util.StringHelper;

/**
 * Tests on search terms.
 */
public final class SearchTerms {

    private SearchTerms() {
    }

    /**
     * @return true if the term has content other than blanks and wildcards
     */
    public static boolean isSearchable(String term) {
        return !StringHelper.isBlank(term) && !WildcardMode.isWildcardOnly(term);
    }
}
