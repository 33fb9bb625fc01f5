package com.lannora.dictroid.word.zh.phonetic;

/**
 * Base for objects that adapt phonetics; it declares no members of its own.
 */
public interface PhoneticAdapter {
}
