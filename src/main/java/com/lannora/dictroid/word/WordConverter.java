package com.lannora.dictroid.word;

/**
 * Converts a word into a sense.
 */
public interface WordConverter<W extends Word, S extends WordSense> {
	/**
	 * @param word the word to convert
	 * @return the sense
	 */
	S convert(W word);
}
