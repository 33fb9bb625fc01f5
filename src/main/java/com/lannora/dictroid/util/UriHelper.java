package com.lannora.dictroid.util;

import android.net.Uri;

/**
 * Reads the word keys carried by the app's URIs.
 */
public final class UriHelper {

    private UriHelper() {
    }

    /**
     * @return the keys of the URI in the order of its language's field names (for Chinese:
     * traditional, simplified, phonetic), or null if the URI names no language or has no keys
     */
    public static String[] parseKeys(Uri uri) {
        Language language = Language.fromUri(uri);
        return language == null ? null : language.getKeysFromUri(uri);
    }
}
