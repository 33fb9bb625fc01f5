package com.lannora.dictroid.word.zh.phonetic;

/**
 * Matches a phonetic.
 */
public interface PhoneticMatcher {
    /**
     * Returns true when the given phonetic satisfies this matcher's condition.
     */
    boolean test(SimplePhonetic phonetic);
}
