/*
 * Static checks on Chinese text: Han script by code point, punctuation by Unicode category, and
 * whether text fits Big5 or GB2312 to tell traditional writing from simplified. A helper maps
 * punctuation and full-width forms to plain ASCII, and another reads the device's preferred script
 * from its locale.
 */
package com.lannora.dictroid.lang.zh;

import android.content.Context;

import java.nio.charset.Charset;
import java.util.Locale;

/**
 * Tests on Chinese characters and text.
 */
public final class ChineseChars {

	private ChineseChars() {
	}

	/**
	 * @return true if the code point is a Han character (hanzi); false for negative values
	 */
	public static boolean isHanzi(int cp) {
		// UnicodeScript.of throws for values outside the code point range, so the bounds check
		// turns those into false.
		return cp >= 0 && cp <= Character.MAX_CODE_POINT
				&& Character.UnicodeScript.of(cp) == Character.UnicodeScript.HAN;
	}

	/**
	 * @return true if the code point is a punctuation mark, ASCII or CJK
	 */
	public static boolean isPunctuation(int cp) {
		if (cp < 0) {
			return false;
		}
		// Goes by Unicode general category, so symbols such as '+' or '$' are math or currency
		// symbols and do not count.
		switch (Character.getType(cp)) {
			case Character.CONNECTOR_PUNCTUATION:
			case Character.DASH_PUNCTUATION:
			case Character.START_PUNCTUATION:
			case Character.END_PUNCTUATION:
			case Character.INITIAL_QUOTE_PUNCTUATION:
			case Character.FINAL_QUOTE_PUNCTUATION:
			case Character.OTHER_PUNCTUATION:
				return true;
			default:
				return false;
		}
	}

	/**
	 * Maps a non-hanzi character to the character that stands for its reading: full-width forms
	 * become their half-width counterparts, the ideographic full stop and comma become '.' and ',',
	 * and other characters stay as they are.
	 *
	 * @return the mapped character, or dflt for a hanzi or a blank
	 */
	public static char mapChar(char c, char dflt) {
		if (isHanzi(c) || Character.isWhitespace(c)) {
			return dflt;
		}
		if (c >= '\uff01' && c <= '\uff5e') {
			// Full-width forms FF01 to FF5E sit 0xFEE0 above ASCII 21 to 7E, so full-width 'A'
			// (FF21) becomes 'A' (41).
			return (char) (c - 0xfee0);
		}
		if (c == '\u3002') {
			return '.';
		}
		if (c == '\u3001') {
			return ',';
		}
		return c;
	}

	/**
	 * @return true if the text contains at least one hanzi; false for null
	 */
	public static boolean containsHanzi(CharSequence text) {
		if (text == null) {
			return false;
		}
		for (int i = 0; i < text.length(); ) {
			// Steps by whole code points, so hanzi outside the Basic Multilingual Plane are tested
			// as one unit rather than as two surrogates.
			int cp = Character.codePointAt(text, i);
			if (isHanzi(cp)) {
				return true;
			}
			i += Character.charCount(cp);
		}
		return false;
	}

	/**
	 * @return true if the device locale is one that writes traditional characters (Taiwan, Hong
	 * Kong, Macau or the Hant script)
	 */
	public static boolean isTraditionalPreferred(Context context) {
		// Only the first entry of the device's locale list, the user's top choice, is consulted.
		Locale locale = context.getResources().getConfiguration().getLocales().get(0);
		// The script test needs no language match, so any locale with the Hant script counts,
		// while a bare country code counts only for zh.
		if ("Hant".equals(locale.getScript())) {
			return true;
		}
		String country = locale.getCountry();
		return "zh".equals(locale.getLanguage())
				&& ("TW".equals(country) || "HK".equals(country) || "MO".equals(country));
	}

	/**
	 * @return true if the text holds hanzi and is written in traditional characters only: Big5
	 * (traditional) holds all of it, GB2312 (simplified) does not
	 */
	public static boolean isTraditionalText(String text) {
		// Characters that both charsets hold make both tests true, so text in shared characters
		// only is neither traditional nor simplified; so is a mix of traditional-only and
		// simplified-only characters, or text with characters neither charset holds.
		return containsHanzi(text) && canEncode("Big5", text) && !canEncode("GB2312", text);
	}

	/**
	 * @return true if the text holds hanzi and is written in simplified characters only: GB2312
	 * holds all of it, Big5 does not
	 */
	public static boolean isSimplifiedText(String text) {
		return containsHanzi(text) && canEncode("GB2312", text) && !canEncode("Big5", text);
	}

	private static boolean canEncode(String charset, String text) {
		// A new encoder per call, since CharsetEncoder instances hold state and are not safe to
		// share between threads.
		return Charset.forName(charset).newEncoder().canEncode(text);
	}
}
