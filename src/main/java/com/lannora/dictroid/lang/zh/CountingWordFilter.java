/*
 * Adapts ChineseFilters.apply to the SyllableVisitor interface, handing over each visited syllable
 * along with a counter the creator supplies and can read afterwards.
 */
package com.lannora.dictroid.lang.zh;

import com.lannora.dictroid.word.zh.phonetic.PhoneticSyllable;
import com.lannora.dictroid.word.zh.phonetic.SyllableVisitor;

import java.util.concurrent.atomic.AtomicInteger;

final class CountingWordFilter implements SyllableVisitor {
	private final AtomicInteger counter;

	CountingWordFilter(AtomicInteger counter) {
		this.counter = counter;
	}

	@Override
	public boolean visit(PhoneticSyllable syllable) {
		return ChineseFilters.apply(counter, syllable);
	}

}
