package com.lannora.dictroid.word.zh.phonetic;

/**
 * Marker interface.
 */
public interface PhoneticTag {
}
