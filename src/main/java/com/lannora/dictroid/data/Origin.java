/*
 * Tells where a stream's entries come from; each constant passes its indexed flag to the
 * constructor, and isIndexed returns that flag.
 */
package com.lannora.dictroid.data;

import java.util.Locale;

/**
 * Where a stream's entries come from.
 */
public enum Origin {
    /**
     * The dictionaries, searched by pattern.
     */
    DICTIONARY(false),
    /**
     * The user's own lists.
     */
    USER(false);

    private final boolean indexed;

    Origin(boolean indexed) {
        this.indexed = indexed;
    }

    /**
     * @return true if entries are found by their exact keys only, so only exact matches are looked
     * for
     */
    public boolean isIndexed() {
        return indexed;
    }

    public String getName() {
        // Locale.US keeps the lower-casing the same on every device locale, so USER always gives
        // user.
        return name().toLowerCase(Locale.US);
    }
}
