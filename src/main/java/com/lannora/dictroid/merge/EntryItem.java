/*
 * Holds a word built into an entry, with an optional definition of its own and a fallback
 * definition from the entry service kept in resolved. getSense looks up the entry's own definition
 * first. Display text and the reading both come from the headword that subclasses return from
 * getDefaultWord, and the host's features format the reading. The remaining entry methods answer
 * with fixed defaults.
 */
package com.lannora.dictroid.merge;

import android.content.Intent;
import android.net.Uri;
import android.util.Pair;

import com.lannora.dictroid.lang.zh.ChineseLanguageHost;
import com.lannora.dictroid.word.zh.HanziWord;
import com.lannora.dictroid.word.zh.ZhWord;

/**
 * An entry built from a word rather than read from one dictionary row, such as a merge of the
 * entries of several dictionaries.
 */
public abstract class EntryItem {

    protected final ZhWord word;

    /**
     * Unlike word and host, this field is not final, so a subclass may replace the entry's own
     * definition after construction.
     */
    protected Annotation meta;

    protected final ChineseLanguageHost host;

    /**
     * What the host's entry service knows of the headword, or null.
     */
    protected EntryInfo resolved;

    private String label;

    protected EntryItem(ZhWord word, Annotation meta, ChineseLanguageHost host) {
        this.word = word;
        this.meta = meta;
        this.host = host;
    }

    public abstract HanziWord getDefaultWord();

    public ZhWord getWord() {
        return word;
    }

    /**
     * @return the entry's own definition, else the one the entry service knows
     */
    public Annotation getSense() {
        // An own definition always wins, even when resolved has one too; resolved is read only
        // when meta is null.
        if (meta == null && resolved != null) {
            return resolved.getSense();
        }
        return meta;
    }

    public CharSequence getDisplayText(boolean html) {
        Annotation sense = getSense();
        return sense == null ? null : sense.getDisplayText(getDefaultWord(), html);
    }

    public Pair<CharSequence, Boolean> getDisplayAndFlag() {
        HanziWord headword = getDefaultWord();
        // A null headword, or a null reading from formatReading, yields null instead of a pair.
        // The flag is always false, marking the reading as plain text rather than HTML.
        CharSequence reading = headword == null ? null : host.getFeatures().formatReading(headword);
        return reading == null ? null : Pair.create(reading, false);
    }

    /**
     * @return null: the entry is no row of its own
     */
    public Uri getTagUri() {
        return null;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public String getLabel() {
        return label;
    }

    public boolean isRemovable() {
        return false;
    }

    public Intent getIntent() {
        return null;
    }

    public boolean isOffensive() {
        return false;
    }

    /**
     * @return false: an entry built from a word may gather several rows
     */
    public boolean isSingleEntry() {
        return false;
    }
}
