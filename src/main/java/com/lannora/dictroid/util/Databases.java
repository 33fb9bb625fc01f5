package com.lannora.dictroid.util;

import android.database.sqlite.SQLiteDatabase;

import java.io.File;

/**
 * Opens the SQLite databases of add-on packs.
 */
public final class Databases {

    private Databases() {
    }

    /**
     * @param flags SQLiteDatabase open flags; 0 opens for reading and writing
     */
    public static Database open(File file, SQLiteDatabase.CursorFactory factory, int flags) {
        return new Database(SQLiteDatabase.openDatabase(file.getPath(), factory, flags));
    }
}
