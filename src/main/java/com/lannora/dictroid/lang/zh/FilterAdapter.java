/*
 * Lets a SimpleWordFilter act as a WordConverter: each word is cast to ZhWord, throwing
 * ClassCastException for other types, and passed with the filter to ChineseFilters.apply.
 */
package com.lannora.dictroid.lang.zh;

import com.lannora.dictroid.word.Word;
import com.lannora.dictroid.word.WordConverter;
import com.lannora.dictroid.word.WordSense;
import com.lannora.dictroid.word.zh.ZhWord;
import com.lannora.dictroid.word.zh.ZhWordUtils;

final class FilterAdapter implements WordConverter {
	private final ZhWordUtils.SimpleWordFilter filter;

	FilterAdapter(ZhWordUtils.SimpleWordFilter filter) {
		this.filter = filter;
	}

	@Override
	public WordSense convert(Word word) {
		return ChineseFilters.apply(filter, (ZhWord) word);
	}

}
