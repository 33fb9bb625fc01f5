/*
 * Adds to a word entry its simplified form, typed as a sense, and its traditional form, typed as a
 * word, plus the wrapping state that unwrap and isWrapper report.
 */
package com.lannora.dictroid.merge;

import com.lannora.dictroid.word.Word;
import com.lannora.dictroid.word.WordSense;

/**
 * An entry that may stand for a fuller one: unwrap gives the entry to show in full, and
 * isPrimary tells whether this one already is.
 */
public interface ResolvableEntry<W extends Word, S extends WordSense> extends
        WordEntry<W, S> {

    S getSimplifiedWord();

    W getTraditionalWord();

    boolean isPrimary();

    /**
     * May return the same instance; TaggedWordBase compares by identity to detect a change.
     */
    ResolvableEntry<W, S> unwrap();

    boolean isWrapper();
}
