/*
 * Opens the pack's database at construction and keeps it until close; getDatabase returns that one
 * connection, which cannot be used after close.
 */
package com.hanpingchinese.common.plugin;

import android.database.sqlite.SQLiteDatabase;

import java.io.File;

/**
 * A dictionary read from the SQLite database file of an installed pack, opened read-only.
 */
public class FileDictionary implements PluginDictionary {

    private final PackInfo info;

    private final Plugin plugin;

    private final SQLiteDatabase database;

    public FileDictionary(File file, PackInfo info, Plugin plugin) {
        this.info = info;
        this.plugin = plugin;
        // An unreadable or missing file makes openDatabase throw here, so no FileDictionary exists
        // without an open database.
        this.database = SQLiteDatabase.openDatabase(file.getPath(), null,
                SQLiteDatabase.OPEN_READONLY);
    }

    public PackInfo getInfo() {
        return info;
    }

    public SQLiteDatabase getDatabase() {
        return database;
    }

    @Override
    public void close() {
        database.close();
    }
}
