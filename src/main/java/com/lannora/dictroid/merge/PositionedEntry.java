package com.lannora.dictroid.merge;

import android.util.Pair;

import com.lannora.dictroid.dict.Dictionary;
import com.lannora.dictroid.word.Word;
import com.lannora.dictroid.word.WordSense;

/**
 * An entry which knows about its position.
 */
public interface PositionedEntry<W extends Word, S extends WordSense> extends
        ResolvableEntry<W, S> {

    /**
     * Position of this entry; the source pair separately carries an index together with its
     * dictionary.
     */
    int getIndex();

    /**
     * Return source information associated with the position
     *
     * @return Pair with first element the index and second element the dict
     */
    Pair<Integer, Dictionary> getSourcePair();
}
