package com.lannora.dictroid.stubs;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import com.lannora.dictroid.anki.api.FlashcardsContract;

import java.util.Arrays;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stands in for the flashcard app's content provider (the authority of FlashcardsContract): decks,
 * note types ("models") with their card templates, notes and the cards they generate, in an
 * in-memory SQLite database. Register it with
 * {@code Robolectric.setupContentProvider(FlashcardProvider.class, FlashcardProvider.AUTHORITY)}.
 * While {@link #permissionDenied} is set it refuses every call with a SecurityException, as the
 * flashcard app does for a caller without its READ_WRITE_DATABASE permission.
 */
public class FlashcardProvider extends ContentProvider {

    public static final String AUTHORITY = FlashcardsContract.CONTENT_URI.getAuthority();
    public static volatile boolean permissionDenied;

    private static final String FIELD_SEPARATOR = "\u001f";
    /** A front template that starts with a {{#Field}} section makes a card only when Field is filled. */
    private static final Pattern REQUIRED_FIELD = Pattern.compile("^\\s*\\{\\{#([^}]+)\\}\\}");
    private static final int DECKS = 1, DECK = 2, MODELS = 3, MODEL = 4, TEMPLATES = 5, TEMPLATE = 6,
            NOTES = 7, NOTE = 8, NOTES_V2 = 9;
    private static final UriMatcher MATCHER = new UriMatcher(UriMatcher.NO_MATCH);

    static {
        MATCHER.addURI(AUTHORITY, "decks", DECKS);
        MATCHER.addURI(AUTHORITY, "decks/#", DECK);
        MATCHER.addURI(AUTHORITY, "models", MODELS);
        MATCHER.addURI(AUTHORITY, "models/#", MODEL);
        MATCHER.addURI(AUTHORITY, "models/#/templates", TEMPLATES);
        MATCHER.addURI(AUTHORITY, "models/#/templates/#", TEMPLATE);
        MATCHER.addURI(AUTHORITY, "notes", NOTES);
        MATCHER.addURI(AUTHORITY, "notes/#", NOTE);
        MATCHER.addURI(AUTHORITY, "notes_v2", NOTES_V2);
    }

    private SQLiteDatabase db;

    @Override
    public boolean onCreate() {
        db = SQLiteDatabase.create(null);
        db.execSQL("CREATE TABLE decks (deck_id INTEGER PRIMARY KEY, deck_name TEXT UNIQUE COLLATE NOCASE,"
                + " deck_desc TEXT)");
        db.execSQL("CREATE TABLE models (_id INTEGER PRIMARY KEY, name TEXT, field_names TEXT, num_cards INTEGER,"
                + " css TEXT, deck_id INTEGER, sort_field_index INTEGER, type INTEGER DEFAULT 0,"
                + " latex_post TEXT DEFAULT '', latex_pre TEXT DEFAULT '')");
        db.execSQL("CREATE TABLE templates (mid INTEGER, ord INTEGER, name TEXT, question_format TEXT DEFAULT '',"
                + " answer_format TEXT DEFAULT '', PRIMARY KEY (mid, ord))");
        db.execSQL("CREATE TABLE notes (_id INTEGER PRIMARY KEY, mid INTEGER, flds TEXT, tags TEXT DEFAULT '')");
        db.execSQL("CREATE TABLE cards (nid INTEGER, ord INTEGER, deck_id INTEGER, PRIMARY KEY (nid, ord))");
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        checkPermission();
        List<String> path = uri.getPathSegments();
        switch (MATCHER.match(uri)) {
            case DECKS:
                return db.query("decks", projection, null, null, null, null, "deck_id");
            case DECK:
                return db.query("decks", projection, "deck_id=?", new String[] {path.get(1)}, null, null, null);
            case MODELS:
                return db.query("models", projection, null, null, null, null, "_id");
            case MODEL:
                return db.query("models", projection, "_id=?", new String[] {path.get(1)}, null, null, null);
            case TEMPLATES:
                return db.query("(SELECT t.*, (SELECT COUNT(*) FROM cards c JOIN notes n ON c.nid = n._id"
                        + " WHERE n.mid = t.mid AND c.ord = t.ord) AS card_count FROM templates t)",
                        projection, "mid=?", new String[] {path.get(1)}, null, null, "ord");
            case NOTES_V2:
                // as in the flashcard app, selection is SQL on the notes table
                return db.query("notes", projection, selection, selectionArgs, null, null, sortOrder);
            // Only decks, note types, templates and notes_v2 can be queried here; the flashcard
            // app's provider also answers other URIs, such as notes with an Anki search as
            // selection and the schedule, which throw here.
            default:
                throw new IllegalArgumentException("uri not supported: " + uri);
        }
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        checkPermission();
        long id;
        switch (MATCHER.match(uri)) {
            case DECKS:
                id = db.insert("decks", null, values);
                break;
            case MODELS:
                id = db.insert("models", null, values);
                for (int i = 0; id >= 0 && i < values.getAsInteger("num_cards"); i++) {
                    db.execSQL("INSERT INTO templates (mid, ord, name) VALUES (?, ?, ?)",
                            new Object[] {id, i, "Card " + (i + 1)});
                }
                break;
            case NOTES:
                long deckId = values.getAsLong("deck_id");
                values.remove("deck_id");
                id = db.insert("notes", null, values);
                addCards(id, deckId);
                break;
            default:
                throw new IllegalArgumentException("uri not supported: " + uri);
        }
        return id < 0 ? null : ContentUris.withAppendedId(uri, id);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        checkPermission();
        List<String> path = uri.getPathSegments();
        switch (MATCHER.match(uri)) {
            case MODEL:
                if (values.containsKey("field_names")) {
                    addEmptyFields(path.get(1), values.getAsString("field_names").split(FIELD_SEPARATOR, -1).length);
                }
                return db.update("models", values, "_id=?", new String[] {path.get(1)});
            case TEMPLATE:
                return db.update("templates", values, "mid=? AND ord=?", new String[] {path.get(1), path.get(3)});
            case NOTE:
                int count = db.update("notes", values, "_id=?", new String[] {path.get(1)});
                if (count > 0 && values.containsKey("flds")) {
                    addCards(Long.parseLong(path.get(1)), -1);
                }
                return count;
            default:
                throw new IllegalArgumentException("uri not supported: " + uri);
        }
    }

    /** Adds the note's missing cards, to deckId or, if negative, to its note type's deck. */
    private void addCards(long noteId, long deckId) {
        try (Cursor note = db.rawQuery("SELECT n.flds, m.field_names, m.deck_id, m._id FROM notes n"
                + " JOIN models m ON n.mid = m._id WHERE n._id = ?", new String[] {String.valueOf(noteId)})) {
            if (!note.moveToFirst()) {
                return;
            }
            String[] fields = note.getString(0).split(FIELD_SEPARATOR, -1);
            List<String> names = Arrays.asList(note.getString(1).split(FIELD_SEPARATOR, -1));
            try (Cursor template = db.rawQuery("SELECT ord, question_format FROM templates WHERE mid = ?",
                    new String[] {note.getString(3)})) {
                while (template.moveToNext()) {
                    Matcher m = REQUIRED_FIELD.matcher(template.getString(1));
                    boolean required = m.find();
                    int i = required ? names.indexOf(m.group(1)) : -1;
                    if (!required || i >= 0 && i < fields.length && !fields[i].isEmpty()) {
                        db.execSQL("INSERT OR IGNORE INTO cards (nid, ord, deck_id) VALUES (?, ?, ?)",
                                new Object[] {noteId, template.getInt(0), deckId >= 0 ? deckId : note.getLong(2)});
                    }
                }
            }
        }
    }

    /** Gives the note type's notes an empty value for each field added to it. */
    private void addEmptyFields(String modelId, int fieldCount) {
        try (Cursor c = db.rawQuery("SELECT _id, flds FROM notes WHERE mid = ?", new String[] {modelId})) {
            while (c.moveToNext()) {
                int missing = fieldCount - c.getString(1).split(FIELD_SEPARATOR, -1).length;
                if (missing > 0) {
                    db.execSQL("UPDATE notes SET flds = flds || ? WHERE _id = ?",
                            new Object[] {FIELD_SEPARATOR.repeat(missing), c.getLong(0)});
                }
            }
        }
    }

    private static void checkPermission() {
        if (permissionDenied) {
            throw new SecurityException("Permission denial: requires com.ichi2.anki.permission.READ_WRITE_DATABASE");
        }
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        checkPermission();
        if (MATCHER.match(uri) != NOTES) {
            throw new IllegalArgumentException("uri not supported: " + uri);
        }
        // as for a query, selection is SQL on the notes table; the notes' cards go with them
        db.execSQL("DELETE FROM cards WHERE nid IN (SELECT _id FROM notes WHERE " + selection + ")", selectionArgs);
        return db.delete("notes", selection, selectionArgs);
    }

    @Override
    public String getType(Uri uri) {
        // Gives null for every URI, where the flashcard app's provider gives a MIME type for each
        // URI it supports.
        return null;
    }
}
