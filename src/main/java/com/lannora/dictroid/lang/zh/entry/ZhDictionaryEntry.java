/*
 * Wraps one row of a ZhDictionary as a keyed entry. It adds an offensive flag, a reading formatted
 * by the language's features, and a tag URI built from the dictionary's URI and the row id.
 */
package com.lannora.dictroid.lang.zh.entry;

import android.net.Uri;
import android.util.Pair;

import com.lannora.dictroid.lang.zh.ZhDictionary;
import com.lannora.dictroid.merge.Annotation;
import com.lannora.dictroid.merge.KeyedEntry;
import com.lannora.dictroid.util.DataStore;
import com.lannora.dictroid.word.zh.HanziWord;
import com.lannora.dictroid.word.zh.ZhWord;

/**
 * The entry of one dictionary row: a word with its reading and definition.
 */
public class ZhDictionaryEntry extends WordEntryBase implements KeyedEntry<ZhWord, HanziWord> {

    private final boolean offensive;

    /**
     * @param offensive whether the dictionary marks the word offensive
     */
    public ZhDictionaryEntry(ZhDictionary dictionary, long rowId, HanziWord word, Annotation meta,
                             boolean offensive) {
        super(dictionary, rowId, word, meta);
        this.offensive = offensive;
    }

    @Override
    public boolean isOffensive() {
        return offensive;
    }

    @Override
    public Pair<CharSequence, Boolean> getDisplayAndFlag() {
        // The flag is always false; the reading is formatted from the headword in the phonetic
        // system the language's settings choose.
        return Pair.create(getZhLanguage().getFeatures().formatReading(getHeadword()), false);
    }

    @Override
    public Uri getTagUri() {
        // The dictionary given to the constructor must be a ZhDictionary for this cast to hold;
        // appending the row id gives each row its own URI.
        return DataStore.appendId(((ZhDictionary) dictionary).getUri(), rowId);
    }
}
