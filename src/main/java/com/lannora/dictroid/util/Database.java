/*
 * Wraps an open SQLite database of an add-on pack. It can set the journal mode and run a batch of
 * statements, optionally inside one transaction and stoppable through a cancellation signal. The
 * owner must call close when done.
 */
package com.lannora.dictroid.util;

import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.os.CancellationSignal;

/**
 * An open SQLite database of an add-on pack (see {@link Databases#open}).
 */
public class Database {

    private static final String TAG = "Database";

    public enum JournalMode {
        DELETE, TRUNCATE, PERSIST, MEMORY, WAL, OFF
    }

    private final SQLiteDatabase db;

    Database(SQLiteDatabase db) {
        this.db = db;
    }

    public void setJournalMode(JournalMode mode) {
        // PRAGMA journal_mode answers with the mode now in use, so it is read as a query
        try (Cursor cursor = db.rawQuery("PRAGMA journal_mode=" + mode.name(), null)) {
            cursor.moveToFirst();
        }
    }

    /**
     * Runs the statements in order, in one transaction if asked, until the signal (may be null)
     * is cancelled.
     *
     * @return false if a statement failed or the signal was cancelled; in a transaction nothing
     * is then kept
     */
    public boolean execute(String[] statements, boolean inTransaction, CancellationSignal signal) {
        if (inTransaction) {
            db.beginTransaction();
        }
        try {
            for (String sql : statements) {
                if (signal != null && signal.isCanceled()) {
                    // Returning here skips setTransactionSuccessful, so the finally block rolls
                    // back what ran. Outside a transaction, earlier statements stay.
                    return false;
                }
                db.execSQL(sql);
            }
            if (inTransaction) {
                db.setTransactionSuccessful();
            }
            return true;
        } catch (SQLException e) {
            // Only SQLException is caught. Without a transaction, if the second of three
            // statements fails, the first stays applied.
            Log.w(TAG, "Unable to execute SQL", e);
            return false;
        } finally {
            if (inTransaction) {
                db.endTransaction();
            }
        }
    }

    public void close() {
        db.close();
    }
}
