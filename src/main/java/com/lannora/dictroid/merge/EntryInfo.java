package com.lannora.dictroid.merge;

/**
 * What is known of an entry besides its word.
 */
public interface EntryInfo {
    /**
     * @return the definition, or null
     */
    Annotation getSense();
}
