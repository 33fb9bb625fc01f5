/*
 * Declares what a result list needs from one entry: the word and its heading sense, the definition
 * as an annotation and as display text, the reading, formatted text, language, both URIs, a label
 * and display flags. The label is the one piece a caller sets after construction, through
 * setLabel. isSingleEntry separates one dictionary row from merged or grouped entries.
 */
package com.lannora.dictroid.merge;

import android.content.Intent;
import android.net.Uri;
import android.util.Pair;

import com.lannora.dictroid.lang.LanguageSupport;
import com.lannora.dictroid.word.Word;
import com.lannora.dictroid.word.WordConverter;
import com.lannora.dictroid.word.WordSense;

/**
 * An entry of a result list: a word of a language with its definition.
 */
public interface WordEntry<W extends Word, S extends WordSense> {

    W getWord();

    /**
     * @return the sense the entry is headed by
     */
    S getDefaultWord();

    /**
     * @return the definition, or null
     */
    Annotation getSense();

    /**
     * @return the definition as text, or null
     */
    CharSequence getDisplayText(boolean html);

    /**
     * @return the reading as text, and whether that text is HTML
     */
    Pair<CharSequence, Boolean> getDisplayAndFlag();

    /**
     * @param converter picks the part of the word to show, or null for the whole word
     * @return the word as text, with its reading if annotate
     */
    CharSequence getFormattedText(boolean html, boolean annotate, WordConverter converter);

    LanguageSupport<W, S> getLanguage();

    /**
     * @return the URI that opens the entry
     */
    Uri getUri();

    /**
     * @return the URI naming this entry's row
     */
    Uri getTagUri();

    /**
     * In the abstract entry classes here, the label starts null and is returned exactly as stored.
     */
    void setLabel(String label);

    String getLabel();

    boolean isRemovable();

    /**
     * @return an intent to open instead of the URI, or null
     */
    Intent getIntent();

    boolean isOffensive();

    /**
     * @return true if the entry stands for one dictionary entry, false for a merged or grouped one
     */
    boolean isSingleEntry();
}
