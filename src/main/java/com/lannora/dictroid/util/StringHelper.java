/*
 * Static text helpers for the dictionary code: code-point-aware counting, slicing, iteration and
 * paired walking; joining and splitting of key lists delimited by U+001F; full-width and accent
 * folding; and hex, charset and HTML conversion. Many methods map null input to null, empty or
 * true instead of throwing. Two pieces of shared state exist. One is a lazily created alphanumeric
 * Matcher guarded by the class lock. The other is defaultCharset, fixed once at class
 * initialisation and read by toBytes and fromBytes.
 */
package com.lannora.dictroid.util;

import android.annotation.TargetApi;
import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;

import com.lannora.dictroid.lang.WildcardMode;
import com.hanpingchinese.common.report.ErrorReporter;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Collection;
import java.util.Iterator;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * String manipulation helper methods
 */
public class StringHelper {
	private static final String LOG_TAG = "StringHelper";

	public static final String[] EMPTY_STRINGS = new String[0];

	/**
	 * Matches full-width Latin capitals, small letters and digits (U+FF21–FF3A, U+FF41–FF5A,
	 * U+FF10–FF19), the ranges toHalfWidth converts.
	 */
	private static final Pattern fullWidthPattern = Pattern.compile("[\uff21-\uff3a\uff41-\uff5a\uff10-\uff19]");

	/**
	 * Returns the input object itself when it is blank or has no full-width match, so a new buffer
	 * is built only when something changes.
	 */
	public static CharSequence toHalfWidth(CharSequence str) {
		if (StringHelper.isBlank(str)) {
			return str;
		}
		final Matcher matcher = fullWidthPattern.matcher(str);
		StringBuffer halfWidth = null;
		while (matcher.find()) {
			if (halfWidth == null) {
				halfWidth = new StringBuffer();
			}
			final String fullWidthStr = matcher.group();
			final char fullWidth = fullWidthStr.charAt(0);
			// Shifts the char from the U+FF00 block down to ASCII: U+FF21 gives 0xFF21 - 0xFF00 +
			// 32 = 0x41, which is 'A'.
			final int halfWidthCodePoint = fullWidth - '\uff00' + 32;
			matcher.appendReplacement(halfWidth, String.valueOf((char) halfWidthCodePoint));
		}
		if (halfWidth == null) {
			return str;
		}
		matcher.appendTail(halfWidth);
		return halfWidth;
	}

	/**
	 * count must not be negative, since array creation throws NegativeArraySizeException
	 * otherwise.
	 */
	public static String repeat(char ch, int count) {
		final char[] chars = new char[count];
		Arrays.fill(chars, ch);
		return String.valueOf(chars);
	}

	public static boolean isBlank(CharSequence str) {
		final int strLen;
		if (str == null || (strLen = str.length()) == 0) {
			return true;
		}
		for (int i = 0; i < strLen; i++) {
			if (!Character.isWhitespace(str.charAt(i))) {
				return false;
			}
		}
		return true;
	}

	public static boolean isEmpty(CharSequence str) {
		return str == null || str.length() == 0;
	}

	/**
	 * Joins the items with delim, and a blank item still takes its slot, so ("a", " ", "b") with
	 * ',' gives "a,,b". When acceptEmptyStrings is true, non-blank items are trimmed; when encode
	 * is true, they are URI-encoded. Any delim left inside an item is escaped by escapeDelimiter.
	 * A null array gives null and an empty one gives "".
	 */
	public static String join(final char delim, final boolean encode, final boolean acceptEmptyStrings,
			final String... strArray) {
		if (strArray == null) {
			return null;
		}
		if (strArray.length == 0) {
			return "";
		}
		// A single item skips the builder, and if it is blank the result is "" with no delimiter.
		if (strArray.length == 1) {
			String str = strArray[0];
			if (isBlank(str)) {
				return "";
			}
			if (acceptEmptyStrings) {
				str = str.trim();
			}
			return escapeDelimiter(delim, encode ? Uri.encode(str) : str);
		}
		StringBuilder builder = null;
		for (String str : strArray) {
			// The delimiter goes before every item except the first, so n items produce n-1
			// delimiters.
			if (builder == null) {
				builder = new StringBuilder();
			} else {
				builder.append(delim);
			}
			if (isBlank(str)) {
				// - intentionally empty - //
			} else {
				if (acceptEmptyStrings) {
					str = str.trim();
				}
				if (encode) {
					str = Uri.encode(str);
				}
				builder.append(escapeDelimiter(delim, str));
			}
		}
		return builder.toString();
	}

	/**
	 * Replaces each delim inside str with its URI-encoded form: with ',' the replacement is "%2C",
	 * so "a,b" becomes "a%2Cb".
	 */
	private static String escapeDelimiter(char delim, String str) {
		if (str.indexOf(delim) < 0) {
			return str;
		}
		// '%' is refused because every encoded replacement itself begins with '%'.
		if (delim == '%') {
			throw new IllegalStateException("% used as delimiter");
		}
		// EXP: Is this the best/safest way to escape delimiter when
		// string encoding fails?
		String escapedReplacement = Uri.encode(String.valueOf(delim));
		// Uri.encode leaves some characters, such as '-', unchanged; the delimiter is then deleted
		// from the text instead of being kept.
		if (escapedReplacement.equals(String.valueOf(delim))) {
			escapedReplacement = "";
		}
		Log.debug(LOG_TAG, String.format("Encoding delimiter '%s' in text as: %s", delim, escapedReplacement));
		// \Q...\E quotes delim inside the character class, so regex metacharacters match
		// literally.
		return str.replaceAll("[\\Q" + delim + "\\E]", escapedReplacement);
	}

	/**
	 * Splits on U+001F unless the string has none and contains '+', in which case '+' is the
	 * delimiter. So "a+b" gives {"a","b"}, while "a+b" followed by U+001F and "c" gives
	 * {"a+b","c"}. Blank pieces become null, as in split.
	 */
	public static String[] splitKeys(String keysStr) {
		if (keysStr == null) {
			return null;
		}
		final String regex;
		if (keysStr.indexOf('\u001f') < 0 && keysStr.indexOf('+') >= 0) {
			// NOTE: legacy '+' key delimiter
			Log.info(LOG_TAG, "Legacy keysStr using '+' delimiter: " + keysStr);
			regex = "[+]";
		} else {
			regex = "[\u001f]";
		}
		return StringHelper.split(keysStr, regex);
	}

	/**
	 * Builds the U+001F-delimited form that splitKeys reads, with items neither trimmed nor
	 * encoded.
	 */
	public static String joinKeys(String... keys) {
		return join('\u001f', false, false, keys);
	}

	/**
	 * Encodes the joined string as a whole, so the U+001F separators are percent-encoded along
	 * with the text.
	 */
	public static String joinKeysEncoded(String... keys) {
		return Uri.encode(join('\u001f', false, false, keys));
	}

	/**
	 * delim is a regular expression handed to TextUtils.split. Blank pieces are set to null in
	 * place. Null input, or an exception thrown by TextUtils.split (which is logged), yields null.
	 */
	public static String[] split(String str, String delim) {
		String[] result = null;
		if (str != null) {
			try {
				result = TextUtils.split(str, delim);
				if (result == null || result.length == 0) {
					return result;
				}
				for (int i = 0; i < result.length; ++i) {
					if (isBlank(result[i])) {
						result[i] = null;
					}
				}
			} catch (Exception e) {
				Log.error(LOG_TAG, "Unable to split text: " + str);
			}
		}
		return result;
	}

	/**
	 * Counts code points, not chars. When the text is too long, it keeps maxCodePoints-1 code
	 * points, trims them and appends '…', so "abcdef" with 4 becomes "abc…".
	 */
	public static String ellipsize(String str, int maxCodePoints) {
		final int strLen = codePointCount(str);
		if (strLen <= maxCodePoints) {
			return str;
		}
		return substringByCodePoints(str, 0, maxCodePoints - 1).trim() + "…";
	}

	public static String toHex(byte[] bytes) {
		return toHex(bytes, 0, bytes.length);
	}

	public static String toHex(byte[] bytes, int offset, int length) {
		if (bytes == null) {
			return null;
		}
		char[] hexArray = "0123456789ABCDEF".toCharArray();
		StringBuilder builder = new StringBuilder(length * 2);
		for (int j = offset; j < offset + length; j++) {
			// Masking with 0xFF turns a negative byte into 0–255 before it is split into high and
			// low nibbles, so (byte) -1 gives "FF" and 10 gives "0A".
			int v = bytes[j] & 0xFF;
			builder.append(hexArray[v >>> 4]);
			builder.append(hexArray[v & 0x0F]);
		}
		return builder.toString();
	}

	/**
	 * Created on first use and reused by every call; because a Matcher holds state, it is reset
	 * and matched only while the StringHelper class lock is held.
	 */
	private static Matcher alnumMatcher;

	/**
	 * Null or empty strings count as alphanumeric; otherwise every char must be an ASCII letter or
	 * digit.
	 */
	public static boolean isAlphanumeric(String str) {
		if (isEmpty(str)) {
			return true;
		}
		synchronized (StringHelper.class) {
			if (alnumMatcher == null) {
				alnumMatcher = Pattern.compile("[0-9a-zA-Z]*").matcher("");
			}
			alnumMatcher.reset(str);
			return alnumMatcher.matches();
		}
	}

	public static String nullIfBlank(CharSequence str) {
		if (isBlank(str)) {
			return null;
		}
		return String.valueOf(str);
	}

	public static String toStringOrEmpty(CharSequence str) {
		if (str == null) {
			return "";
		}
		return str.toString();
	}

	/**
	 * Changes the caller's array in place, so the array itself must not be null.
	 */
	public static void replaceNullsWithEmpty(String... strArray) {
		for (int i = 0; i < strArray.length; i++) {
			if (strArray[i] == null) {
				strArray[i] = "";
			}
		}
	}

	/**
	 * Left-justifies through a %-Ns format, padding with spaces up to maxLength; longer strings
	 * come back unchanged, and null is treated as "".
	 */
	public static String padRight(String stringToPad, int maxLength) {
		if (stringToPad == null) {
			stringToPad = "";
		}
		return String.format("%1$-" + maxLength + "s", stringToPad);
	}

	/**
	 * Decodes with the platform default charset and appends '\n' after every line, including the
	 * last. The stream is closed in finally, and on an IOException the text read so far is
	 * returned.
	 */
	public static String readAll(InputStream inputStream) {
		BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream));
		StringBuilder sb = new StringBuilder();
		try {
			String line;
			while ((line = reader.readLine()) != null) {
				sb.append(line + "\n");
			}
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			try {
				inputStream.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return sb.toString();
	}

	/**
	 * @param keys
	 * @return the longest common prefix, or empty string if a key starts with
	 *         a wildcard. null if keys is null or empty
	 */
	public static String commonPrefix(Collection<String> keys) {
		// Cuts each key at the index from WildcardMode.indexOfStar, takes the common prefix of the
		// cut keys, then pads it with '#' up to the smallest expansion length seen. For keys with
		// a negative star index, the expansion length is the plain length: "abcd" and "abxyz"
		// share "ab", the smallest length is 4, and the result is "ab##".
		if (keys == null || keys.isEmpty()) {
			return null;
		}
		String prefix = null;
		int actualExpansionLength = -1;
		for (String key : keys) {
			final int starIndex = WildcardMode.indexOfStar(key);
			if (starIndex == 0) {
				return "";
			}
			final int expansionLength;
			if (starIndex > 0) {
				expansionLength = WildcardMode.lengthWithoutStars(key);
				key = key.substring(0, starIndex);
			} else {
				expansionLength = key.length();
			}
			if (prefix == null) {
				actualExpansionLength = expansionLength;
				prefix = key;
			} else {
				prefix = commonPrefixOf(key, prefix);
				actualExpansionLength = Math.min(actualExpansionLength, expansionLength);
			}
		}
		while (actualExpansionLength > prefix.length()) {
			// pad with '#' up to the shortest expansion length
			prefix += '#';
		}
		return prefix;
	}

	/**
	 * Compares char by char up to the shorter length; when one string is a prefix of the other,
	 * the shorter one is returned whole.
	 */
	private static String commonPrefixOf(String str1, String str2) {
		// always make first string the shortest (loop optimization)
		if (str1.length() > str2.length()) {
			String tmp = str1;
			str1 = str2;
			str2 = tmp;
		}
		for (int i = 0; i < str1.length(); i++) {
			if (str1.charAt(i) != str2.charAt(i)) {
				return str1.substring(0, i);
			}
		}
		return str1;
	}

	/**
	 * Folds full-width letters and digits to ASCII and accented letters to plain ones, as
	 * {@link #toHalfWidth} and {@link #foldAccents} do.
	 */
	public static String normalizeChars(String str) {
		return str == null ? null : foldAccents(toHalfWidth(str).toString());
	}

	/**
	 * Trims, then maps each listed lowercase accented letter to a plain form, some to two letters:
	 * "Müller" becomes "Mueller" and "straße" becomes "strasse". Characters not listed, uppercase
	 * accented letters included, pass through unchanged.
	 */
	public static String foldAccents(String word) {
		if (word == null) {
			return null;
		}
		word = word.trim();
		if (word.equals("")) {
			return "";
		}
		word = word.replaceAll("[áàâ]", "a");
		word = word.replaceAll("[äæ]", "ae");
		word = word.replaceAll("[éèêëę]", "e");
		word = word.replaceAll("[íîï]", "i");
		word = word.replaceAll("[óōô]", "o");
		word = word.replaceAll("[öø]", "oe");
		word = word.replaceAll("[ūúùû]", "u");
		word = word.replaceAll("[ü]", "ue");
		word = word.replaceAll("[çć]", "c");
		word = word.replaceAll("[ß]", "ss");
		return word;
	}

	/**
	 * @param str
	 * @return str with leading whitespace removed
	 */
	public static String trimLeading(String str) {
		if (str == null) {
			return null;
		}
		// Steps by code points so supplementary whitespace is skipped whole; returns the same
		// instance when nothing leads, and "" when every code point is whitespace.
		for (int i = 0; i < str.length();) {
			int codePoint = str.codePointAt(i);
			if (Character.isWhitespace(codePoint)) {
				i += Character.charCount(codePoint);
			} else if (i == 0) {
				return str;
			} else {
				return str.substring(i);
			}
		}
		return "";
	}

	public static final Pattern digitPattern = Pattern.compile("\\d");
	public static final Pattern latinLetterPattern = Pattern.compile("[a-zA-Z]");
	public static final Pattern latinAlnumPattern = Pattern.compile("[a-zA-Z0-9]");

	public static boolean containsLatin(String str) {
		if (str == null) {
			return false;
		}
		return latinLetterPattern.matcher(str).find();
	}

	/**
	 * @param codePoint
	 * @return String for code point. will be more than 1 char if above U+FFFF
	 */
	public static String codePointToString(int codePoint) {
		if (Character.charCount(codePoint) == 1) {
			return String.valueOf((char) codePoint);
		}
		return new String(Character.toChars(codePoint));
	}

	/**
	 * A surrogate pair counts once, so "a😀" has length 3 but gives 2; null gives 0.
	 */
	public static int codePointCount(CharSequence charSequence) {
		if (charSequence == null) {
			return 0;
		}
		int codePointCount = 0;
		for (int i = 0, length = charSequence.length(); i < length;) {
			int codePoint = Character.codePointAt(charSequence, i);
			codePointCount++;
			i += Character.charCount(codePoint);
		}
		return codePointCount;
	}

	/**
	 * Decides from length alone: any length above 2 counts as several code points, as does exactly
	 * 2 chars unless the first is a high surrogate, which marks one supplementary code point.
	 * Null, empty and single-char text give false.
	 */
	public static boolean isMultiCodePoint(CharSequence charSequence) {
		final int length;
		return charSequence != null && ((length = charSequence.length()) >= 2)
				&& (length > 2 || !Character.isHighSurrogate(charSequence.charAt(0)));
	}

	/**
	 * A one-char sequence is returned as is; longer text yields one char, or two when it starts
	 * with a surrogate pair; null or empty gives null.
	 */
	public static String firstCodePoint(CharSequence charSequence) {
		if (charSequence == null) {
			return null;
		}
		switch (charSequence.length()) {
		case 0:
			return null;
		case 1:
			return charSequence.toString();
		default:
			int codePoint = Character.codePointAt(charSequence, 0);
			return new String(Character.toChars(codePoint));
		}
	}

	/**
	 * @param str
	 * @param beginIndex
	 *            (inclusive)
	 * @param endIndex
	 *            (exclusive)
	 * @return string from code points beginIndex to endIndex
	 */
	public static String substringByCodePoints(String str, int beginIndex, int endIndex) {
		if (beginIndex > endIndex) {
			throw new IllegalArgumentException("start: " + beginIndex + " bigger than end: " + endIndex);
		}
		if (beginIndex == endIndex) {
			return "";
		}
		final int strLen = str.length();
		// -1 marks that beginIndex has not been reached yet; begin 0 is set up front because the
		// loop records positions only after each code point.
		int charBeginIndex = beginIndex == 0 ? 0 : -1;
		int charPos = 0;
		int codePointPos = 0;
		// Trace for "a😀b" with 1 and 3: after 'a' charPos is 1 and matches begin; after 😀 charPos
		// is 3; after 'b' charPos is 4 and matches end, giving substring(1, 4) = "😀b".
		while (charPos < strLen) {
			int codePoint = str.codePointAt(charPos);
			codePointPos++;
			charPos += Character.charCount(codePoint);
			if (codePointPos == beginIndex) {
				charBeginIndex = charPos;
			} else if (codePointPos == endIndex) {
				return str.substring(charBeginIndex, charPos);
			}
		}
		// The loop ran out before endIndex: a begin past the end gives "", and otherwise the rest
		// from begin is returned.
		if (charBeginIndex < 0) {
			return "";
		}
		if (charBeginIndex == 0) {
			return str;
		}
		return str.substring(charBeginIndex);
	}

	/**
	 * Yields boxed code points, advancing by one or two chars; hasNext rereads the sequence length
	 * on each call, and remove is unsupported.
	 */
	public static Iterator<Integer> codePointIterator(final CharSequence sequence) {
		if (sequence == null) {
			return null;
		}
		return new Iterator<Integer>() {
			int index = 0;

			@Override
			public boolean hasNext() {
				return index < sequence.length();
			}

			@Override
			public Integer next() {
				int codePoint = Character.codePointAt(sequence, index);
				index += Character.charCount(codePoint);
				return codePoint;
			}

			@Override
			public void remove() {
				throw new UnsupportedOperationException();
			}
		};
	}

	/**
	 * <p>
	 * Walk the code points (instead of chars) of the two CharSequence at the
	 * same time, passing in two code points.
	 * </p>
	 * <p>
	 * If the sequences are not the same length, the shorter one is padded (at
	 * the end) with the padding code point.
	 * </p>
	 *
	 * @param first
	 * @param second
	 * @param padding
	 * @param walker
	 * @return true if walked whole sequence, false if walk stopped early
	 */
	public static boolean walkCodePointPairs(final CharSequence first, final CharSequence second, final int padding,
			final CodePointTripleWalker walker) {
		if (walker == null) {
			throw new NullPointerException("walker null");
		}
		// A null sequence is treated as all padding, so the walk runs over the other sequence
		// alone.
		if (first == null) {
			if (second == null) {
				return true;
			} else {
				return StringHelper.walkCodePoints(second, new CodePointWalker() {
					@Override
					public boolean walk(int index, int secondCodePoint) {
						return walker.walk(index, padding, secondCodePoint);
					}
				});
			}
		}
		if (second == null) {
			return StringHelper.walkCodePoints(first, new CodePointWalker() {
				@Override
				public boolean walk(int index, int firstCodePoint) {
					return walker.walk(index, firstCodePoint, padding);
				}
			});
		}
		// Separate char offsets are needed because a surrogate pair advances one side by two chars
		// while index counts each pair once: "a😀" against "xyz" with padding 0 calls walk with
		// (0,a,x), (1,😀,y), (2,0,z).
		int firstPlace = 0;
		int secondPlace = 0;
		int index = 0;
		while (true) {
			boolean empty1 = firstPlace >= first.length();
			boolean empty2 = secondPlace >= second.length();
			if (empty1 || empty2) {
				if (empty1 && empty2) {
					// done
					break;
				}
			}
			final int firstCodePoint;
			if (empty1) {
				firstCodePoint = padding;
			} else {
				firstCodePoint = Character.codePointAt(first, firstPlace);
				firstPlace += Character.charCount(firstCodePoint);
			}
			final int secondCodePoint;
			if (empty2) {
				secondCodePoint = padding;
			} else {
				secondCodePoint = Character.codePointAt(second, secondPlace);
				secondPlace += Character.charCount(secondCodePoint);
			}
			if (!walker.walk(index, firstCodePoint, secondCodePoint)) {
				return false;
			}
			index++;
		}
		return true;
	}

	/**
	 * @param str
	 * @param walker
	 * @return true if walked whole sequence, false if walk stopped early
	 */
	public static boolean walkCodePoints(CharSequence str, CodePointWalker walker) {
		if (walker == null) {
			throw new NullPointerException("walker null");
		}
		if (str == null) {
			return true;
		}
		// index counts code points for the walker, separately from the char offset i.
		int index = 0;
		for (int i = 0, length = str.length(); i < length;) {
			final int codePoint = Character.codePointAt(str, i);
			if (!walker.walk(index, codePoint)) {
				// return false if walker said to stop walking
				return false;
			}
			i += Character.charCount(codePoint);
			index++;
		}
		return true;
	}

	public interface CodePointTripleWalker {
		/**
		 * @param index
		 * @param firstCodePoint
		 * @param secondCodePoint
		 * @return true to continue walking, false to stop walking
		 */
		boolean walk(int index, int firstCodePoint, int secondCodePoint);
	}

	public interface CodePointWalker {
		/**
		 * @param index
		 *            [0,length)
		 * @param codePoint
		 * @return true to continue walking, false to stop walking
		 */
		boolean walk(int index, int codePoint);
	}

	/**
	 * Fixed at class initialisation; it is null if both name lookups fail, and then toBytes and
	 * fromBytes use the platform default charset.
	 */
	public static final Charset defaultCharset = chooseCharset();

	/**
	 * StandardCharsets needs API 19; keeping the reference in this nested class means it loads
	 * only when chooseCharset takes the KitKat-or-later branch.
	 */
	@TargetApi(Build.VERSION_CODES.KITKAT)
	private static class Utf8Holder {
		private static Charset getUtf8() {
			return StandardCharsets.UTF_8;
		}
	}

	private static Charset chooseCharset() {
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
			return lookupCharset("UTF-8");
		}
		return Utf8Holder.getUtf8();
	}

	/**
	 * Retries once with "utf8" when the first name fails, and returns null if that fails too.
	 */
	private static Charset lookupCharset(String charsetStr) {
		try {
			return Charset.forName(charsetStr);
		} catch (Exception e) {
			Log.error(LOG_TAG, "Could not get charset for name: " + charsetStr);
			if (!"utf8".equals(charsetStr)) {
				return lookupCharset("utf8");
			}
			return null;
		}
	}

	public static byte[] toBytes(String source) {
		if (defaultCharset == null) {
			return source.getBytes();
		}
		return source.getBytes(defaultCharset);
	}

	public static String fromBytes(byte[] bytes) {
		if (defaultCharset == null) {
			return new String(bytes);
		}
		return new String(bytes, defaultCharset);
	}

	/**
	 * args fill the string resource's format placeholders before the result is parsed as HTML.
	 */
	public static CharSequence formatHtmlResource(Context context, int resId, Object... args) {
		return fromHtml(context.getString(resId, args));
	}

	public static CharSequence formatHtml(String format, Object... args) {
		return fromHtml(String.format(format, args));
	}

	/**
	 * Uses the flagged fromHtml overload from Android N on, and the one-argument form before it.
	 * If parsing throws, the exception is reported with the input under "entryFormatter" and the
	 * raw string is returned; null input comes back as null.
	 */
	public static CharSequence fromHtml(String str) {
		Spanned spanned;
		try {
			spanned = Build.VERSION.SDK_INT < Build.VERSION_CODES.N ? Html.fromHtml(str)
					: Html.fromHtml(str, Html.FROM_HTML_MODE_LEGACY);
		} catch (Exception e) {
			ErrorReporter.reportException("entryFormatter", e, str);
			return str;
		}
		if (str == null) {
			return str;
		}
		return spanned;
	}
}
