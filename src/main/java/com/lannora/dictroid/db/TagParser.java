/*
 * Holds static conversions between stored values and word keys or tag sets; the private
 * constructor means the class cannot be instantiated.
 */
package com.lannora.dictroid.db;

import android.content.ContentValues;

import java.util.LinkedHashSet;
import java.util.Set;

/**
 * Converts word keys and tags to and from stored values.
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

    /**
     * @param tags tags as stored: separated by commas, e.g. "food, hsk1"; may be null
     * @return the tags, trimmed, without blanks, in their stored order
     */
    public static Set<String> parse(String tags) {
        Set<String> parsed = new LinkedHashSet<>();
        // A null string yields no tags; otherwise the text is split at every comma.
        for (String tag : tags == null ? new String[0] : tags.split(",")) {
            // Blank pieces are skipped, and the LinkedHashSet drops repeats while keeping
            // first-seen order, e.g. "food, ,hsk1,food" gives food, hsk1.
            if (!tag.trim().isEmpty()) {
                parsed.add(tag.trim());
            }
        }
        return parsed;
    }
}
