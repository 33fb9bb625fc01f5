/*
 * Static helpers that apply a bold StyleSpan to a Spannable: over an explicit range, from an
 * offset to the end of the text, or over text just appended to a builder.
 */
package com.lannora.dictroid.word;

import android.graphics.Typeface;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.StyleSpan;

public class StyleSpans {
	private static final String TAG = "StyleSpans";

	public static void bold(Spannable s, int start) {
		boldRange(s, start, s.length());
	}

	public static void boldRange(Spannable s, int start, int end) {
		s.setSpan(new StyleSpan(Typeface.BOLD), start, end, 0);
	}

	public static void appendBold(SpannableStringBuilder sb, CharSequence s) {
		// The length is taken before appending, so only the newly appended text is made bold.
		int start = sb.length();
		sb.append(s);
		bold(sb, start);
	}

}
