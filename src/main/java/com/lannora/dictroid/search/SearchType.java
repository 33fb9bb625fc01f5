/*
 * A holder that cannot be instantiated; its Mode enum chooses between looking up the word alone
 * and looking up every word the text begins with.
 */
package com.lannora.dictroid.search;

/**
 * Kinds of dictionary look-up.
 */
public final class SearchType {

    private SearchType() {
    }

    public enum Mode {
        /**
         * The entries of the word itself.
         */
        DEFAULT,
        /**
         * The entries of every word the text starts with, longest first.
         */
        INVERSE_PREFIX_DEEP
    }
}
