/*
 * Asks the first info for a definition and falls back to the second only when the first gives
 * null. first is called unchecked, so it must not be null.
 */
package com.lannora.dictroid.merge;

/**
 * What is known of an entry from two places, the first preferred.
 */
public class MergedEntryInfo implements EntryInfo {

    protected final EntryInfo first;

    protected final EntryInfo second;

    public MergedEntryInfo(EntryInfo first, EntryInfo second) {
        this.first = first;
        this.second = second;
    }

    @Override
    public Annotation getSense() {
        Annotation sense = first.getSense();
        return sense != null ? sense : second.getSense();
    }
}
