/*
 * Stores the user's word list in its own SQLite database and reads it back. The static add and
 * remove each open a fresh helper on the application context and close it in finally, so callers
 * need no instance for them. query instead uses this instance's readable database and returns the
 * open cursor to the caller. The UNIQUE constraint created in onCreate is what makes add refuse a
 * word already listed.
 */
package com.lannora.dictroid.data;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;

import com.lannora.dictroid.merge.Annotation;
import com.lannora.dictroid.merge.WordEntry;
import com.lannora.dictroid.util.DataStore;
import com.lannora.dictroid.util.Language;
import com.lannora.dictroid.word.zh.HanziWord;
import com.lannora.dictroid.word.zh.ZhWord;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * The user's word list, kept in the app's database (table vocab of vocab.db): a row per word of a
 * language, under the column names VocabStream reads. A word's keys are stored as
 * Language.toValues gives them (trad, simp, phonetic, each under vocab_), like the dictionaries'.
 */
public class VocabList extends SQLiteOpenHelper implements DictSource {

    /**
     * Passed to SQLiteOpenHelper; raising it makes the helper call onUpgrade on an existing
     * database.
     */
    private static final int VERSION = 1;

    private static final String TABLE = "vocab";

    /**
     * The list's URI; a row's URI appends its id.
     */
    public static final Uri URI = new Uri.Builder().scheme(DataStore.SCHEME)
            .authority(DataStore.AUTHORITY).appendPath(TABLE).build();

    public VocabList(Context context) {
        // Keeps the application context so that the helper holds no activity; the database file is
        // vocab.db.
        super(context.getApplicationContext(), TABLE + ".db", null, VERSION);
    }

    /**
     * Adds the entry's word to the list, with the entry's definition and the tags.
     *
     * @param entry the entry shown, e.g. a group of ZhEntryGroup.getGroups() (a ZhEntryGroup
     *              itself has no definition: the list then shows the dictionary's)
     * @param tags  separated by commas, or null
     * @return false if the word is on the list already
     */
    public static boolean add(WordEntry<ZhWord, HanziWord> entry, String tags, Context context) {
        HanziWord word = entry.getDefaultWord();
        Language language = entry.getLanguage().getKey();
        ContentValues values = new ContentValues();
        // Copies each key that Language.toValues gives under the same name with vocab_ in front,
        // e.g. trad becomes vocab_trad; the cast expects every value to be a string.
        for (Map.Entry<String, Object> key : language.toValues(word, false).valueSet()) {
            values.put("vocab_" + key.getKey(), (String) key.getValue());
        }
        values.put("vocab_lang", language.getCode());
        Annotation sense = entry.getSense();
        if (sense != null) {
            // The definition text and its label are stored only when the entry has a sense;
            // otherwise both columns stay null.
            values.put("vocab_description", String.valueOf(sense.getDisplayText(word, false)));
            values.put("vocab_description_source", sense.getLabel());
        }
        // The time added is what query sorts by, newest first.
        values.put("vocab_timestamp", System.currentTimeMillis());
        values.put("vocab_user_tags", tags);
        VocabList list = new VocabList(context);
        try {
            // With CONFLICT_IGNORE, a row that clashes with the UNIQUE key (language, trad, simp,
            // phonetic) is skipped and insertWithOnConflict returns -1, so a word already listed
            // gives false.
            return list.getWritableDatabase().insertWithOnConflict(TABLE, null, values,
                    SQLiteDatabase.CONFLICT_IGNORE) != -1;
        } finally {
            list.close();
        }
    }

    /**
     * Removes the entry's row from the list.
     *
     * @param entry an entry of the list, whose tag URI names its row
     * @return false if the row was gone already
     */
    public static boolean remove(WordEntry<?, ?> entry, Context context) {
        VocabList list = new VocabList(context);
        try {
            // The row id is the last path segment of the entry's tag URI, as ContentUris.parseId
            // reads it; a count above zero means a row was deleted.
            return list.getWritableDatabase().delete(TABLE, "_id = ?",
                    new String[]{String.valueOf(ContentUris.parseId(entry.getTagUri()))}) > 0;
        } finally {
            list.close();
        }
    }

    /**
     * @param sorted newest first
     * @param text   the word (in either script) the rows are limited to, or null for all
     * @param limit  the number of rows at most, or -1 for all
     * @return the rows of the language's words, with the columns VocabStream reads
     */
    public Cursor query(Language language, boolean sorted, String text, int offset, int limit) {
        List<String> args = new ArrayList<>();
        args.add(language.getCode());
        // _id is also returned as vocab_id, the name VocabStream reads.
        String sql = "SELECT *, _id AS vocab_id FROM " + TABLE + " WHERE vocab_lang = ?";
        if (text != null) {
            // ?2 numbers the text parameter so that one argument serves both columns. SQLite gives
            // each later plain ? the number one past the highest used so far, so the args list
            // must stay in the order language, text, limit, offset.
            sql += " AND (vocab_trad = ?2 OR vocab_simp = ?2)";
            args.add(text);
        }
        if (sorted) {
            // _id breaks ties between rows added in the same millisecond, which keeps the order
            // stable for offset paging.
            sql += " ORDER BY vocab_timestamp DESC, _id DESC";
        }
        // Example: with text, args are [lang, text, limit, offset], bound as ?1 to ?4; without
        // text they are [lang, limit, offset], bound as ?1 to ?3. A limit of -1 means no limit in
        // SQLite.
        args.add(String.valueOf(limit));
        args.add(String.valueOf(offset));
        // The CASTs turn the string arguments that rawQuery binds into integers for LIMIT and
        // OFFSET.
        return getReadableDatabase().rawQuery(sql + " LIMIT CAST(? AS INTEGER) OFFSET CAST(? AS INTEGER)",
                args.toArray(new String[0]));
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // The UNIQUE key spans the language and all three keys, so the same characters with
        // another phonetic make a separate row.
        db.execSQL("CREATE TABLE " + TABLE + " (_id INTEGER PRIMARY KEY, vocab_lang TEXT NOT NULL,"
                + " vocab_trad TEXT, vocab_simp TEXT, vocab_phonetic TEXT, vocab_alt_phonetic TEXT,"
                + " vocab_description TEXT, vocab_description_source TEXT, vocab_notes TEXT,"
                + " vocab_timestamp INTEGER NOT NULL, vocab_user_tags TEXT, vocab_core_tags TEXT,"
                + " UNIQUE (vocab_lang, vocab_trad, vocab_simp, vocab_phonetic))");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    @Override
    public Uri getUri() {
        return URI;
    }

    @Override
    public Uri getContentUri() {
        return URI;
    }

    @Override
    public Origin getOrigin() {
        return Origin.USER;
    }
}
