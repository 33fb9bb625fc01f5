package com.lannora.dictroid.lang.zh;

import com.lannora.dictroid.word.zh.phonetic.PhoneticType;

/**
 * The final part of a syllable (vowel and coda), formatted in the given phonetic type.
 */
public interface Rime<PT extends PhoneticType> extends WordFormatter<PT> {
}
