/*
 * Supplies the "?" placeholder syllable for an unknown reading, keeping one shared instance per
 * language that is created on first request and cached in a map. It reports no tone, so the
 * isValid it inherits returns false.
 */
package com.lannora.dictroid.word.zh.phonetic;

import com.lannora.dictroid.util.Language;

import java.util.HashMap;
import java.util.Map;

/**
 * Placeholder syllable "?" for an unknown reading, one instance per language.
 */
public class UnknownPhonetic extends BasePhonetic {

    private static final Map<Language, UnknownPhonetic> cache = new HashMap<>();

    private UnknownPhonetic(Language language) {
        super("?", language);
    }

    public static UnknownPhonetic of(Language language) {
        UnknownPhonetic rv = cache.get(language);
        if (rv != null) {
            return rv;
        }
        rv = new UnknownPhonetic(language);
        cache.put(language, rv);
        return rv;
    }

    @Override
    public boolean hasTone() {
        return false;
    }

    @Override
    public int getTone() {
        return 0;
    }

    @Override
    public String format(PhoneticType type) {
        // Type NONE formats to an empty string, while formatFor below returns "?" for every type.
        return type == PhoneticType.NONE ? "" : rawPhonetic;
    }

    @Override
    public String formatFor(PhoneticType type) {
        return rawPhonetic;
    }
}
