package com.lannora.dictroid.word.zh;

/**
 * Callback for forEach and forEachWord; returning false stops iteration and makes the caller
 * return false.
 */
public interface HanziWordPredicate {
	/**
	 * @param word the word to test
	 * @return true to continue, false to halt
	 */
	boolean test(HanziWord word);
}
