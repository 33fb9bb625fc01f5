/*
 * Accepts a HanziWord exactly when ChineseFilters.apply, given the stored syllable string and the
 * word, returns true.
 */
package com.lannora.dictroid.lang.zh;

import com.lannora.dictroid.word.zh.HanziWord;
import com.lannora.dictroid.word.zh.ZhWordUtils;

final class StringWordFilter implements ZhWordUtils.SimpleWordFilter {
	private final String syllable;

	StringWordFilter(String syllable) {
		this.syllable = syllable;
	}

	@Override
	public boolean accept(HanziWord word) {
		return ChineseFilters.apply(syllable, word);
	}

}
