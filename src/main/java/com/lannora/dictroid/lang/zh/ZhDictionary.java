/*
 * A Chinese dictionary backed by a SQLite database, which is filled from its text asset on first
 * open. Queries go through find, which reads each row into a HanziWord made by the host's language
 * and then wraps it as a ZhDictionaryEntry carrying the definition and the offensive flag. open
 * makes the helper lazily and close drops it, so the next open builds a fresh one. Dictionaries
 * are ordered by rank, and getEntries chooses between an exact lookup and a prefix lookup.
 */
package com.lannora.dictroid.lang.zh;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;
import android.text.TextUtils;

import com.lannora.dictroid.dict.DictionarySource;
import com.lannora.dictroid.lang.zh.entry.ZhDictionaryEntry;
import com.lannora.dictroid.merge.Annotation;
import com.lannora.dictroid.merge.KeyedEntry;
import com.lannora.dictroid.search.SearchType;
import com.lannora.dictroid.word.zh.HanziWord;
import com.lannora.dictroid.word.zh.ZhWord;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

/**
 * A Chinese dictionary, shipped as a text asset (one entry a line: traditional, simplified,
 * numbered reading and English definitions separated by "; ", then "offensive" on a word marked
 * so, split by tabs) and loaded into SQLite on first use. The reading column holds the numbered syllables with a space at
 * both ends, the english column each definition in lower case between '|' marks, so that glob
 * patterns can match whole syllables and whole definitions.
 */
public class ZhDictionary implements DictionarySource<ZhWord, HanziWord>, Comparable<ZhDictionary> {

    /**
     * Raised when an asset changes, so that the database is loaded again.
     */
    private static final int VERSION = 3;

    /**
     * The english key column is left out of COLUMNS: it is never read back and appears only in
     * selections.
     */
    private static final String TABLE = "entries";

    /**
     * find reads these by position, from 0 (_id) through 5 (offensive), so the order must stay in
     * step with it.
     */
    private static final String[] COLUMNS = {"_id", "trad", "simp", "phonetic", "definition", "offensive"};

    /**
     * The longest word looked for at the start of a text.
     */
    private static final int MAX_WORD_LENGTH = 16;

    private final ChineseLanguageHost host;

    private final String name;

    private final int rank;

    private SQLiteOpenHelper database;

    /**
     * @param name the asset the dictionary is loaded from
     * @param rank the dictionary's place among its host's dictionaries
     */
    public ZhDictionary(ChineseLanguageHost host, String name, int rank) {
        this.host = host;
        this.name = name;
        this.rank = rank;
    }

    public ChineseLanguageHost getLanguageHost() {
        return host;
    }

    public String getName() {
        return name;
    }

    public Uri getUri() {
        return host.getKey().getDataStore().buildUri("dict", null).buildUpon()
                .appendPath(name).build();
    }

    /**
     * @return the database, loaded from the asset if this is its first use
     */
    public synchronized SQLiteDatabase open() {
        if (database == null) {
            // Creating the helper does not touch the file; the first getReadableDatabase call runs
            // onCreate, and with it the asset load, when no database exists yet.
            database = new Loader(host.getContext());
        }
        return database.getReadableDatabase();
    }

    public synchronized void close() {
        if (database != null) {
            // Setting the field to null lets a later open build a fresh helper instead of reusing
            // a closed one.
            database.close();
            database = null;
        }
    }

    /**
     * @return in DEFAULT mode the entries written as the word, in INVERSE_PREFIX_DEEP mode those of
     * every word its text starts with
     */
    public List<KeyedEntry<ZhWord, HanziWord>> getEntries(SearchType.Mode mode, HanziWord word) {
        // Each script falls back to the other, so a word that knows only one script is still
        // matched against both columns.
        String trad = word.getTraditional() != null ? word.getTraditional() : word.getSimplified();
        String simp = word.getSimplified() != null ? word.getSimplified() : trad;
        if (mode == SearchType.Mode.INVERSE_PREFIX_DEEP) {
            // Both columns are searched by prefix, so passing the simplified form still finds
            // traditional rows.
            return findPrefixes(simp);
        }
        return find("trad = ? OR simp = ?", trad, simp);
    }

    /**
     * @return the entries of the words the text starts with, longest first, in either script
     */
    public List<KeyedEntry<ZhWord, HanziWord>> findPrefixes(String text) {
        List<String> prefixes = new ArrayList<>();
        // Builds one prefix per code point, up to 16 of them: "你好嗎" gives "你", "你好", "你好嗎", and a
        // supplementary hanzi is never cut in half.
        for (int end = 0, count = 0; end < text.length() && count < MAX_WORD_LENGTH; count++) {
            end = text.offsetByCodePoints(end, 1);
            prefixes.add(text.substring(0, end));
        }
        if (prefixes.isEmpty()) {
            // Empty text returns early, which also avoids a query with an empty IN list.
            return Collections.emptyList();
        }
        String marks = TextUtils.join(",", Collections.nCopies(prefixes.size(), "?"));
        // The arguments are doubled because each IN list binds its own set of placeholders.
        List<String> args = new ArrayList<>(prefixes);
        args.addAll(prefixes);
        // SQLite's length counts characters in text, so the longest matching word comes first,
        // with ties kept in file order.
        return find("trad IN (" + marks + ") OR simp IN (" + marks + ")",
                args.toArray(new String[0]), "length(trad) DESC, _id");
    }

    /**
     * @param selection over the columns trad, simp, phonetic and english
     * @return the entries selected, in the dictionary's order
     */
    public List<KeyedEntry<ZhWord, HanziWord>> find(String selection, String... args) {
        return find(selection, args, "_id");
    }

    private List<KeyedEntry<ZhWord, HanziWord>> find(String selection, String[] args,
                                                    String orderBy) {
        List<KeyedEntry<ZhWord, HanziWord>> entries = new ArrayList<>();
        // try-with-resources closes the cursor even when building a word throws; the database
        // itself stays open for reuse.
        try (Cursor cursor = open().query(TABLE, COLUMNS, selection, args, null, null, orderBy)) {
            while (cursor.moveToNext()) {
                HanziWord word = host.getLanguage().createWord(cursor.getString(1),
                        cursor.getString(2), cursor.getString(3).trim());
                entries.add(new ZhDictionaryEntry(this, cursor.getLong(0), word,
                        Annotation.create(cursor.getString(4), name), cursor.getInt(5) != 0));
            }
        }
        return entries;
    }

    @Override
    public int compareTo(ZhDictionary other) {
        // Integer.compare avoids the overflow that subtracting the ranks could cause; a lower rank
        // sorts first.
        return Integer.compare(rank, other.rank);
    }

    /**
     * Makes the database from the asset when it does not exist yet.
     */
    private class Loader extends SQLiteOpenHelper {

        Loader(Context context) {
            // Each dictionary has its own database file, named after its asset.
            super(context, name + ".db", null, VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            db.execSQL("CREATE TABLE " + TABLE + " (_id INTEGER PRIMARY KEY, trad TEXT NOT NULL,"
                    + " simp TEXT NOT NULL, phonetic TEXT NOT NULL, definition TEXT NOT NULL,"
                    + " english TEXT NOT NULL, offensive INTEGER NOT NULL)");
            // The english column has no index, so patterns on it scan the table.
            for (String column : new String[]{"trad", "simp", "phonetic"}) {
                db.execSQL("CREATE INDEX " + TABLE + "_" + column + " ON " + TABLE + " (" + column
                        + ")");
            }
            // SQLiteOpenHelper runs onCreate inside a transaction, so a failure part way rolls the
            // table back and the next open tries again.
            try (BufferedReader reader = new BufferedReader(new InputStreamReader(
                    host.getContext().getAssets().open(name), StandardCharsets.UTF_8))) {
                String line;
                while ((line = reader.readLine()) != null) {
                    // split drops trailing empty strings, so a line that ends in a tab before an
                    // empty fifth field counts as four fields.
                    String[] fields = line.split("\t");
                    // Blank or malformed lines are skipped silently instead of failing the load.
                    if (fields.length != 4 && fields.length != 5) {
                        continue;
                    }
                    HanziWord word = host.getLanguage().createWord(fields[0], fields[1], fields[2]);
                    ContentValues values = host.getKey().toValues(word, false);
                    values.put("definition", fields[3]);
                    values.put("english", toEnglishKey(fields[3]));
                    // Only a fifth field exactly equal to "offensive" sets the flag; ContentValues
                    // stores the Boolean as 1 or 0, which find reads back through getInt.
                    values.put("offensive", fields.length == 5 && fields[4].equals("offensive"));
                    db.insertOrThrow(TABLE, null, values);
                }
            } catch (IOException e) {
                throw new IllegalStateException("cannot read dictionary " + name, e);
            }
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            // Any version change throws the old table away and reloads the whole asset, so nothing
            // from the old data is carried over.
            db.execSQL("DROP TABLE IF EXISTS " + TABLE);
            onCreate(db);
        }
    }

    /**
     * "To thank; Thanks" gives "|to thank|thanks|".
     */
    static String toEnglishKey(String definitions) {
        // An empty definition string still gives "||", because split returns one empty piece;
        // "a;;b" gives "|a||b|".
        StringBuilder key = new StringBuilder("|");
        for (String definition : definitions.split(";")) {
            // Locale.ROOT keeps lowercasing independent of the device language, which could
            // otherwise turn 'I' into a dotless i.
            key.append(definition.trim().toLowerCase(Locale.ROOT)).append('|');
        }
        return key.toString();
    }
}
