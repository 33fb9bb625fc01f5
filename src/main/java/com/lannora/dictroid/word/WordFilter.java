package com.lannora.dictroid.word;

/**
 * A filter for word senses.
 */
public interface WordFilter {
	/**
	 * @param sense
	 *            the sense to check
	 * @return true if this filter matches the sense, false otherwise
	 */
	boolean matches(WordSense sense);
}
