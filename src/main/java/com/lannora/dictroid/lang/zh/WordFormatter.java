package com.lannora.dictroid.lang.zh;

import com.lannora.dictroid.word.zh.phonetic.PhoneticType;

/**
 * Generic over the phonetic type, so each formatter accepts only the type it declares.
 */
public interface WordFormatter<PT extends PhoneticType> {
	/**
	 * Formats text for the given phonetic type
	 */
	String format(PT phonetic);
}
