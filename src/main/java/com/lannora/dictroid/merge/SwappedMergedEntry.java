/*
 * Only fixes the argument order: dictionary info is asked first, vocabulary info second.
 */
package com.lannora.dictroid.merge;

/**
 * A merge of a dictionary entry and a vocabulary entry where the dictionary comes first.
 */
public class SwappedMergedEntry extends MergedEntryInfo {

    public SwappedMergedEntry(EntryInfo dict, EntryInfo vocab) {
        super(dict, vocab);
    }
}
