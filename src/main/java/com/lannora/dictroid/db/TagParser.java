package com.lannora.dictroid.db;

import android.content.ContentValues;

/**
 * Converts word keys to and from stored values.
 */
public final class TagParser {

    private TagParser() {
    }

    /**
     * @return the three keys under the generic columns key1, key2 and key3 (null keys included)
     */
    public static ContentValues toContentValues(String key1, String key2, String key3) {
        ContentValues values = new ContentValues();
        values.put("key1", key1);
        values.put("key2", key2);
        values.put("key3", key3);
        return values;
    }
}
