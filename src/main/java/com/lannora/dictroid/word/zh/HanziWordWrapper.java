/*
 * Presents a wrapped HanziWord through the HanziWord and MatchableZhWord interfaces, forwarding
 * nearly every call to it. Where lookup or combineWith would hand back the wrapped word itself,
 * the wrapper is returned in its place.
 */
package com.lannora.dictroid.word.zh;

import com.lannora.dictroid.lang.zh.ChineseLanguage;
import com.lannora.dictroid.word.zh.phonetic.SimplePhonetic;

public class HanziWordWrapper extends WordWrapper<HanziWord> implements
		HanziWord, MatchableZhWord {

	@Override
	public ZhMatchable filter(HanziWord in, boolean last) {
		// Filtering is the same as extending, and the result comes straight from the wrapped
		// word's extendWith, so it is not wrapped.
		return extendWith(in, last);
	}

	@Override
	public ChineseLanguage getLanguage() {
		return wrapped.getLanguage();
	}

	@SuppressWarnings("unchecked")
	@Override
	public MatchState lookup(String chinese, boolean last) {
		MatchState ms = wrapped.lookup(chinese, last);
		if (ms == null) {
			return null;
		}
		// Only a match whose word is the wrapped object itself is rewritten; the match returned by
		// the wrapped word is modified in place.
		if (ms.word == wrapped) {
			ms.word = this;
		}
		return ms;
	}

	@Override
	public HanziWord extendWith(HanziWord word, boolean last) {
		return wrapped.extendWith(word, last);
	}

	@Override
	public int getLength() {
		return wrapped.getLength();
	}

	@Override
	public boolean hasSimplified() {
		return wrapped.hasSimplified();
	}

	@Override
	public String getSimplified() {
		return wrapped.getSimplified();
	}

	@Override
	public boolean hasTraditional() {
		return wrapped.hasTraditional();
	}

	@Override
	public String getTraditional() {
		return wrapped.getTraditional();
	}

	@Override
	public boolean visitSyllables(SyllableVisitor visitor) {
		return wrapped.visitSyllables(visitor);
	}

	@Override
	public boolean forEachHanzi(HanziVisitor visitor) {
		return wrapped.forEachHanzi(visitor);
	}

	@Override
	public SimplePhonetic getPhonetic() {
		return wrapped.getPhonetic();
	}

	@Override
	public boolean contains(HanziWord word) {
		return wrapped.contains(word);
	}

	@Override
	public ZhMatchable combineWith(HanziWord word) {
		ZhMatchable combined = wrapped.combineWith(word);
		if (combined == wrapped) {
			return this;
		}
		return combined;
	}

	@Override
	public boolean matchesPattern(SimpleWordVisitor visitor) {
		// Patterns are checked by walking the wrapped word's fundamental words rather than the
		// wrapper itself.
		return ZhWordUtils.forEachFundamentalWord(wrapped, visitor);
	}

	@Override
	public boolean isSimple() {
		return wrapped.isSimple();
	}

	@Override
	public boolean isEmpty() {
		return wrapped.isEmpty();
	}

	@Override
	public boolean containsText(String string) {
		return wrapped.containsText(string);
	}
}
