/*
 * Phonetic for one Chinese character: the character mapped through ChineseChars.mapChar is passed
 * to BasePhonetic as raw text. It has no tone, and format returns rawPhonetic for every type but
 * NONE. The parse helpers in PhoneticUtils try it first and fall back to text parsing when it
 * gives null.
 */
package com.lannora.dictroid.word.zh.phonetic;

import com.lannora.dictroid.lang.zh.ChineseChars;
import com.lannora.dictroid.util.Language;
import com.lannora.dictroid.util.StringHelper;
import com.lannora.dictroid.word.zh.ZhSyllable;

public class SingleCharPhonetic extends BasePhonetic {

	private SingleCharPhonetic(String theRawPhonetic, Language language) {
		super(theRawPhonetic, language);
	}

	public static SingleCharPhonetic fromWord(ZhSyllable theWord, Language language) {
		// Tries the simplified form first and the traditional form only when simplified is null;
		// if both are null, the result is null.
		String s = theWord.getSimplified();
		if (s == null) {
			s = theWord.getTraditional();
			if (s == null) {
				return null;
			}
		}
		return fromString(s, language);
	}

	public static SingleCharPhonetic fromString(String thePhonetic, Language language) {
		if(thePhonetic == null) return null;
		SingleCharPhonetic retVal = null;
		// Only a single non-blank char qualifies, and a mapChar result equal to the (char) 0
		// default passed in gives null.
		if (thePhonetic.length() == 1 && !StringHelper.isBlank(thePhonetic)) {
			char c = ChineseChars.mapChar(thePhonetic.charAt(0), (char) 0);
			if (c != 0) {
				retVal = new SingleCharPhonetic(String.valueOf(c), language);
			}
		}
		return retVal;
	}

	@Override
	public String format(PhoneticType thePhoneticType) {
		if(thePhoneticType == PhoneticType.NONE) return "";
		return rawPhonetic;
	}

	@Override
	public boolean hasTone() {
		return false;
	}

	@Override
	public int getTone() {
		return 0;
	}

	@Override
	public String formatFor(PhoneticType thePhoneticType) {
		return rawPhonetic;
	}
}
