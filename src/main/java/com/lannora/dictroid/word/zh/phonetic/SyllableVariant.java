/*
 * Phonetic kept as raw text, optionally tied to a NumberedPhonetic of the same language whose tone
 * it reports. format returns rawPhonetic for every type but NONE, and
 * AbstractPhoneticSequence.insert stores the equivalent in place of the variant.
 */
package com.lannora.dictroid.word.zh.phonetic;

import com.lannora.dictroid.util.Language;

/**
 * A {@link BasePhonetic} variant that may refer to an equivalent syllable,
 * from which it takes its tone.
 */
public class SyllableVariant extends BasePhonetic {

	private final NumberedPhonetic equivalent;

	SyllableVariant(String theRawPinyin, NumberedPhonetic theEquivalent, Language language) {
		super(theRawPinyin, language);
		// Languages are compared by reference, and a mismatch throws before any field is set.
		if(theEquivalent != null && theEquivalent.language != language)
			throw new IllegalArgumentException("equivalent syllable has inconsistent lang code: " + theEquivalent);
		equivalent = theEquivalent;
	}

	@Override
	public int getTone() {
		NumberedPhonetic syllable = getEquivalent();
		if(syllable == null) return 0;
		return syllable.getTone();
	}

	@Override
	public boolean hasTone() {
		return false;
	}

	@Override
	public String format(PhoneticType thePhoneticType) {
		if(thePhoneticType == PhoneticType.NONE) return "";
		return rawPhonetic;
	}

	public NumberedPhonetic getEquivalent() {
		return equivalent;
	}

	@Override
	public String formatFor(PhoneticType thePhoneticType) {
		return rawPhonetic;
	}
}
