/*
 * Loads the readings pack and, after the base loader's preparation, turns a raw readings database
 * into the final one. When readings_raw.db exists in the unpacked directory, an index on hanzi is
 * built inside it, and only after that is the file moved to readings.db, so the final name is only
 * ever given to an indexed file. If no raw file is present, nothing happens beyond the base
 * preparation.
 */
package com.lannora.dictroid.lang.zh.readings;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.lannora.dictroid.util.AndroidUtils;
import com.lannora.dictroid.util.Database;
import com.lannora.dictroid.util.Databases;
import com.lannora.dictroid.util.DatabaseLoader;
import com.lannora.dictroid.util.FileUtils;
import com.lannora.dictroid.util.Log;
import com.hanpingchinese.common.plugin.PackInfo;

import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicLong;

public class ReadingsIndexer extends DatabaseLoader<ZhReadingsPlugin> {

    private static final String TAG = "ReadingsIndexer";

    public ReadingsIndexer(URL url, PackInfo unpackedDir, ZhReadingsPlugin core, Context context) {
        super(url, unpackedDir, core, true, context);
    }

    @Override
    public void prepareDatabase(File unpackedDir, AtomicLong progress) throws IOException {
        super.prepareDatabase(unpackedDir, progress);
        File finalDb = new File(unpackedDir, "readings.db");
        File rawDb = new File(unpackedDir, "readings_raw.db");
        if (rawDb.exists()) {
            createIndexes(rawDb, progress);
            FileUtils.moveFile(rawDb, finalDb);
        }
    }

    public static void createIndexes(File database, AtomicLong progress) {
        // Opened read-write because the index is written into this same file.
        Database db = Databases.open(database, null, SQLiteDatabase.OPEN_READWRITE);
        // keep the journal in memory while indexing
        db.setJournalMode(Database.JournalMode.MEMORY);
        AtomicBoolean indexing = new AtomicBoolean(true);
        try {
            Log.info(TAG, "Creating readings database indexes...");
            // Progress reporting starts only when a counter is given; it is tied to the indexing
            // flag, which the finally block clears.
            if (progress != null)
                AndroidUtils.reportProgress(database, indexing, 200L, progress);
            String[] statements = {
                    "CREATE INDEX IF NOT EXISTS readings_idx1 ON readings (hanzi ASC)"
            };
            // A false result is thrown here and then caught below, so callers receive it wrapped
            // in the read-error exception.
            if (!db.execute(statements, true, null))
                throw new IllegalStateException("Unable to create readings indexes");
            Log.info(TAG, "...finished creating indexes");
        } catch (Exception e) {
            throw new IllegalStateException("Unable to read raw readings database: " + database, e);
        } finally {
            // Closing comes before clearing the flag, and both run on success and on failure.
            db.close();
            indexing.set(false);
        }
    }
}
