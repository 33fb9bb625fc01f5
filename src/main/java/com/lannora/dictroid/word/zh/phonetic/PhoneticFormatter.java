package com.lannora.dictroid.word.zh.phonetic;

/**
 * Defines the interface of a phonetic formatter, which potentially knows how to format a given
 * phonetic in multiple ways.
 */
public interface PhoneticFormatter {
    /**
     * Returns this phonetic rendered in the style of the given type.
     */
    String format(PhoneticType type);
}
