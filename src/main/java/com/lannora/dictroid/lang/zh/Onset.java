package com.lannora.dictroid.lang.zh;

import com.lannora.dictroid.word.zh.phonetic.PhoneticType;

/**
 * The initial sound of a syllable, formatted in the given phonetic type.
 */
public interface Onset<PT extends PhoneticType> extends WordFormatter<PT> {
}
