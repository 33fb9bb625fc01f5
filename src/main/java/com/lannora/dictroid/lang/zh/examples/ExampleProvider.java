/*
 * Describes a source of example sentences for an entry: its text in plain or HTML form, optionally
 * annotated, its title and count, and calls to prepare and to open the source.
 */
package com.lannora.dictroid.lang.zh.examples;

import android.content.Context;
import android.util.Pair;

import com.lannora.dictroid.word.WordConverter;

/**
 * The example sentences of an entry, as one block of text.
 */
public interface ExampleProvider {

    /**
     * @return the examples' text, and true if it is complete
     */
    Pair<CharSequence, Boolean> getDisplayText();

    CharSequence getText(boolean html, boolean annotate, WordConverter converter);

    /**
     * @return the name of the examples' source
     */
    String getTitle();

    /**
     * @return how many examples the source holds
     */
    int getCount();

    /**
     * Opens the examples' source.
     */
    void openDictionary(Context context);

    /**
     * Makes the examples' source ready.
     */
    void prepare(Context context);

    boolean isExpandable();
}
