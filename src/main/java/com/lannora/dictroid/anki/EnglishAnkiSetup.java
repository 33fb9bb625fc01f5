/*
 * Fixes the language of AnkiNoteSetup to "en" and passes the field names, sort field and card
 * types through unchanged; subclasses supply the rest.
 */
package com.lannora.dictroid.anki;

import android.content.Context;

import com.lannora.dictroid.anki.api.NoteTypeRepository;
import com.lannora.dictroid.word.WordSense;

/**
 * Notes of English headwords (language "en"), kept in decks and note types of their own. The app
 * has no English note fields yet, so there is no concrete English setup.
 */
abstract class EnglishAnkiSetup<S extends WordSense> extends AnkiNoteSetup<S> {

    EnglishAnkiSetup(String[] fieldNames, String sortFieldName, CardType[] cardTypes,
                     NoteTypeRepository api, Context context) {
        super(fieldNames, sortFieldName, cardTypes, "en", api, context);
    }
}
