package com.lannora.dictroid.util;

import java.util.Locale;

/**
 * Keys of audio clips.
 */
public final class KeyUtils {

    private KeyUtils() {
    }

    /**
     * @return the key in lower case with 'v' for 'ü' and without anything but letters and digits,
     * e.g. "Bu2_Shi4" gives "bu2shi4"
     */
    public static String normalize(String audioKey) {
        return audioKey.toLowerCase(Locale.US).replace('\u00fc', 'v').replaceAll("[^a-z0-9]", "");
    }
}
