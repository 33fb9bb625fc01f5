package com.lannora.dictroid.word;

import com.lannora.dictroid.util.Language;

/**
 * A word in a dictionary
 */
public interface Word {
	/**
	 * @return the language settings associated with this word
	 */
	Language getLanguageKey();
}
