/*
 * Wraps a ToneColors scheme and answers the colour for a tone, falling back to grey outside the
 * scheme's range.
 */
package com.lannora.dictroid.lang.zh;

import android.graphics.Color;

/**
 * A tone colour scheme: the colour each tone is drawn in.
 */
public class ChineseEntry {

	/**
	 * A set of tone colours, tone 1 first.
	 */
	public interface ToneColors {
		int[] getToneColors();
	}

	private final int[] colors;

	public ChineseEntry(ToneColors scheme) {
		// Keeps the array the scheme returns; ChineseSettings hands in a clone, so its per-tone
		// colours do not touch the scheme's own array.
		this.colors = scheme.getToneColors();
	}

	/**
	 * @param tone 1-based tone; 0 means no tone
	 * @return the colour of the tone, or grey for no tone or a tone the scheme lacks
	 */
	public int colorFor(int tone) {
		// With a six-colour scheme, tone 3 gives colors[2], while tones 0 and 7 both give grey.
		return tone >= 1 && tone <= colors.length ? colors[tone - 1] : Color.GRAY;
	}
}
