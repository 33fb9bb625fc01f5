/*
 * Supplies the single English search language, built on first request. The constructor fixes its
 * name, code, stripped prefixes and Language.EN for SpaceDelimitedLang.
 */
package com.lannora.dictroid.lang.english;

import com.lannora.dictroid.lang.SpaceDelimitedLang;
import com.lannora.dictroid.util.Language;

/**
 * English queries, which search the definitions of the Chinese dictionaries. Leading "to", "a",
 * "an" and "the" are stripped as prefixes.
 */
public class EnglishSearchLang extends SpaceDelimitedLang {

    private static EnglishSearchLang instance;

    private EnglishSearchLang() {
        super("English", "en", new String[]{"to ", "a ", "an ", "the "}, Language.EN);
    }

    public static synchronized EnglishSearchLang getInstance() {
        if (instance == null) {
            instance = new EnglishSearchLang();
        }
        return instance;
    }
}
