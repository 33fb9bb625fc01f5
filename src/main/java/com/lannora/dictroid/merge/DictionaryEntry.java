/*
 * Gives one dictionary row's fields, all fixed at construction: dictionary, row id, word,
 * definition and language host. It also supplies defaults for the rest of the entry API: not
 * removable, no intent, not offensive, and always a single entry. Display text and the detail URI
 * both go through getDefaultWord, which each subclass supplies.
 */
package com.lannora.dictroid.merge;

import android.content.Intent;
import android.net.Uri;

import com.lannora.dictroid.dict.Dictionary;
import com.lannora.dictroid.lang.LanguageSupport;
import com.lannora.dictroid.word.Word;
import com.lannora.dictroid.word.WordSense;
import com.lannora.dictroid.word.WordUris;

/**
 * An entry that is one row of a dictionary, with the members of {@link KeyedEntry} and
 * {@link WordEntry} that such a row answers alike in every language.
 */
public abstract class DictionaryEntry {

    protected final Dictionary dictionary;

    protected final long rowId;

    protected final Word word;

    protected final Annotation meta;

    protected final LanguageSupport host;

    /**
     * This is the only mutable field, and it stays null until setLabel is called.
     */
    private String label;

    protected DictionaryEntry(Dictionary dictionary, long rowId, Word word, Annotation meta,
                              LanguageSupport host) {
        this.dictionary = dictionary;
        this.rowId = rowId;
        this.word = word;
        this.meta = meta;
        this.host = host;
    }

    public abstract WordSense getDefaultWord();

    public long getId() {
        return rowId;
    }

    public Dictionary getDictionary() {
        return dictionary;
    }

    public Annotation getSense() {
        return meta;
    }

    public CharSequence getDisplayText(boolean html) {
        // A row without a definition gives null display text rather than an empty string.
        return meta == null ? null : meta.getDisplayText(getDefaultWord(), html);
    }

    public Uri getUri() {
        // The URI is built from the headword sense that getDefaultWord returns, not from rowId.
        return WordUris.getDetailUri(getDefaultWord());
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public String getLabel() {
        return label;
    }

    /**
     * Dictionary rows stay; only the user's own entries can be removed.
     */
    public boolean isRemovable() {
        return false;
    }

    public Intent getIntent() {
        return null;
    }

    /**
     * @return false unless the row's dictionary marks it offensive
     */
    public boolean isOffensive() {
        return false;
    }

    public boolean isSingleEntry() {
        return true;
    }
}
