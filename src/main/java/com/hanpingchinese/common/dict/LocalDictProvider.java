/*
 * Holds the one registered local dictionary in a static field. setInstance registers or clears it,
 * and getInstance returns whatever is registered, which is null before the first registration.
 */
package com.hanpingchinese.common.dict;

import android.content.Context;
import android.util.Pair;

import com.lannora.dictroid.word.zh.HanziWord;

import java.util.List;

/**
 * Looks up the readings of characters in a dictionary installed on the device.
 */
public abstract class LocalDictProvider {

    /**
     * Both accessors lock the class, so a provider set on one thread is seen by getInstance on any
     * other.
     */
    private static LocalDictProvider instance;

    /**
     * @return the installed dictionary, or null if there is none
     */
    public static synchronized LocalDictProvider getInstance(Context context) {
        return instance;
    }

    /**
     * @return each entry for the text with its definition, or null
     */
    public abstract List<Pair<HanziWord, String>> lookup(String text);

    /**
     * Registers the installed dictionary (null when it goes).
     */
    public static synchronized void setInstance(LocalDictProvider provider) {
        instance = provider;
    }
}
