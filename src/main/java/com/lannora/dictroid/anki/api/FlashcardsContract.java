/*
 * Defines the content URIs and column lists for the AnkiDroid flashcards provider. Each nested
 * class pairs one or more provider paths with the columns requested from them.
 */
package com.lannora.dictroid.anki.api;

import android.net.Uri;
import android.provider.BaseColumns;

/**
 * Uris and column projections of the AnkiDroid flashcards content provider.
 */
public class FlashcardsContract {

    /**
     * The uri that should be used to access the API.
     */
    public static final Uri CONTENT_URI = Uri.parse("content://" + "com.ichi2.anki.flashcards");

    public static class Models {
        public static final Uri MODELS_URI = Uri.withAppendedPath(CONTENT_URI, "models");
        /**
         * When passed as a query projection, this order sets the cursor's column indexes, so
         * reordering changes which index holds each column.
         */
        public static final String[] MODEL_PROJECTION = {
                BaseColumns._ID,
                "name",
                "field_names",
                "num_cards",
                "css",
                "deck_id",
                "sort_field_index",
                "type", "latex_post", "latex_pre",
        };
    }

    public static class Notes {
        public static final Uri NOTES_URI = Uri.withAppendedPath(CONTENT_URI, "notes");
        /**
         * A second notes path beside NOTES_URI; both share NOTE_PROJECTION.
         */
        public static final Uri NOTES_V2_URI = Uri.withAppendedPath(CONTENT_URI, "notes_v2");
        public static final String[] NOTE_PROJECTION = {
                BaseColumns._ID,
                "guid",
                "mid",
                "mod",
                "usn",
                "tags",
                "flds",
                "sfld",
                "csum",
                "flags",
                "data",
        };
    }

    public static class Decks {
        public static final Uri DECKS_URI = Uri.withAppendedPath(CONTENT_URI, "decks");
        public static final Uri SELECTED_DECK_URI = Uri.withAppendedPath(CONTENT_URI, "selected_deck");

        /**
         * Unlike the other projections, there is no BaseColumns._ID here, so the deck id comes
         * from the "deck_id" column.
         */
        public static final String[] DECK_PROJECTION = {
                "deck_name",
                "deck_id",
                "deck_count",
                "options",
                "deck_dyn",
                "deck_desc",
        };
    }

}
