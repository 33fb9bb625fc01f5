package com.lannora.dictroid.word;

/**
 * Gathers words one at a time into a combined word.
 */
public interface Accumulator<W extends Word, S extends WordSense> {

	/**
	 * @param word the next word to take in
	 * @return true if the accumulated word changed
	 */
	boolean accept(W word);
}
