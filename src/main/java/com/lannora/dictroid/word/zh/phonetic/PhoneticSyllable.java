package com.lannora.dictroid.word.zh.phonetic;

/**
 * A single syllable of a phonetic.
 */
public interface PhoneticSyllable extends SimplePhonetic, PhoneticFormatter, TonedPhonetic {

	String formatFor(PhoneticType thePhoneticType);

	/**
	 * PhoneticStringBuilder uses this text when no PhoneticType is given.
	 */
	String getRawPhonetic();

	/**
	 * @return true if this is a real syllable with a tone
	 */
	boolean isValid();

}
