package com.lannora.dictroid.word.spelling;

import com.lannora.dictroid.word.Word;

/**
 * A word identified by its spelling
 */
public interface SpellingWord extends Word {
	/**
	 * @return the spelling of the word
	 */
	String getSpelling();

	/**
	 * @return an alternate spelling
	 */
	String getAlternateSpelling();
}
