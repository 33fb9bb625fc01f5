package com.lannora.dictroid.merge;

import com.lannora.dictroid.word.Word;
import com.lannora.dictroid.word.WordSense;

public interface WordEntry2<W extends Word, S extends WordSense> extends
        WordEntry<W, S> {

    S getSimplifiedWord();

    W getTraditionalWord();

    boolean isPrimary();

    /**
     * May return the same instance; TaggedWordBase compares by identity to detect a change.
     */
    WordEntry2<W, S> unwrap();

    boolean isWrapper();
}
