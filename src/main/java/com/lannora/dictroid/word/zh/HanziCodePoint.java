/*
 * Represents one Chinese character as a pair of code points, simplified and traditional, where a
 * negative value marks a form as unknown. sameAs, equality and matches require each form to be
 * unknown on both sides or identical on both. contains compares only forms that both sides know.
 * isHanzi is computed once and cached, and findEntry tests only the first code point of the text.
 */
package com.lannora.dictroid.word.zh;

import com.lannora.dictroid.lang.zh.ChineseChars;
import com.lannora.dictroid.util.StringHelper;

/**
 * A single Chinese character held as simplified and traditional code points.
 *
 */
public class HanziCodePoint implements ZhSyllable {
	// negative value = unknown
	private final int traditional;
	// negative value = unknown
	private final int simplified;

	/**
	 * Filled on the first isHanzi call; null means not yet computed.
	 */
	private Boolean cachedHanzi;

	public HanziCodePoint(int simplified, int traditional) {
		this.simplified = simplified;
		this.traditional = traditional;
	}

	public int getSimplifiedCodePoint() {
		return this.simplified;
	}

	public int getTraditionalCodePoint() {
		return this.traditional;
	}

	@Override
	public boolean isHanzi() {
		// Falls back to the traditional code point when the simplified one is unknown.
		if (this.cachedHanzi == null) {
			this.cachedHanzi = ChineseChars
					.isHanzi(this.simplified < 0 ? this.traditional
							: this.simplified);
		}
		return cachedHanzi;
	}

	@Override
	public boolean hasAlternates() {
		// 12288 is the ideographic space
		return this.simplified == 12288
				|| this.traditional == 12288;
	}

	@Override
	public int getFlags() {
		// An unknown simplified form gives 2 (even if traditional is also unknown). A known
		// simplified form with unknown traditional gives 1. When both are known, the result is 3
		// if they are equal and 7 if they differ.
		if (this.simplified < 0) {
			return 2;
		}
		if (this.traditional < 0) {
			return 1;
		}
		return this.simplified == this.traditional ? 3
				: 7;
	}

	@Override
	public boolean visitSyllables(SyllableVisitor visitor) {
		return visitor.visit(0, this);
	}

	@Override
	public MatchState<?> findEntry(String text) {
		if (text.length() < 1) {
			return null;
		}
		boolean matchesTraditional = false;
		boolean matchesSimplified = false;
		int cp = text.codePointAt(0);
		if (this.simplified == cp) {
			matchesSimplified = true;
		}
		if (this.traditional == cp) {
			matchesTraditional = true;
		}
		if (!matchesSimplified && !matchesTraditional) {
			return null;
		}
		// The match consumes one code point, which is two chars for a surrogate pair; both flags
		// are set when the two forms are the same character.
		return new MatchState<>(matchesTraditional, matchesSimplified,
				Character.charCount(cp), text);
	}

	@Override
	public void appendTo(StringBuilder represented, StringBuilder pronounced) {
		// unknown characters are written as a fullwidth question mark (65311)
		if (represented != null) {
			// The represented builder receives the simplified form and the pronounced builder the
			// traditional form; a null builder is skipped.
			if (this.simplified >= 0) {
				represented.appendCodePoint(this.simplified);
			} else {
				represented.appendCodePoint(65311);
			}
		}
		if (pronounced != null) {
			if (this.traditional >= 0) {
				pronounced.appendCodePoint(this.traditional);
			} else {
				pronounced.appendCodePoint(65311);
			}
		}
	}

	@Override
	public boolean hasSimplified() {
		return this.simplified >= 0;
	}

	@Override
	public String getSimplified() {
		return this.simplified < 0 ? null : StringHelper
				.codePointToString(this.simplified);
	}

	@Override
	public boolean hasTraditional() {
		return this.traditional >= 0;
	}

	@Override
	public String getTraditional() {
		return this.traditional < 0 ? null : StringHelper
				.codePointToString(this.traditional);
	}

	@Override
	public boolean contains(ZhWordPart w) {
		// Only the first syllable of w is compared, and a form is checked only when both sides
		// know it. Any checked form that differs fails, and if no form could be checked the result
		// is false. Example: this with only simplified known against w with only traditional known
		// returns false.
		ZhSyllable first = ZhWordUtils.firstCodeUnit(w);
		if (first == null) {
			return false;
		}
		HanziCodePoint other = ZhWordUtils.asCodePoint(first);
		if (other == null) {
			return false;
		}
		boolean matched = false;
		if (this.simplified >= 0 && other.simplified >= 0) {
			if (this.simplified == other.simplified) {
				matched = true;
			} else {
				return false;
			}
		}
		if (this.traditional >= 0 && other.traditional >= 0) {
			if (this.traditional == other.traditional) {
				matched = true;
			} else {
				return false;
			}
		}
		return matched;
	}

	@Override
	public int hashCode() {
		return this.simplified >= 0 ? this.simplified
				: this.traditional >= 0 ? this.traditional : 0;
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) {
			return true;
		}
		if (o instanceof HanziCodePoint) {
			return sameAs((HanziCodePoint) o);
		}
		// Any other object equals this only if it is Sized, reduces to a single syllable, and that
		// syllable passes matches.
		if (o instanceof Sized == false) {
			return false;
		}
		ZhSyllable w = ZhWordUtils.asSingleSyllable(((Sized) o));
		if (w == null) {
			return false;
		}
		return this.matches(w);
	}

	@Override
	public boolean matches(ZhSyllable o) {
		if (o == null) {
			return false;
		}
		if (o instanceof HanziCodePoint) {
			return sameAs((HanziCodePoint) o);
		}
		return sameAs(ZhWordUtils.asCodePoint(o));
	}

	public boolean sameAs(HanziCodePoint o) {
		return o != null
				&& (this.simplified < 0 ? o.simplified < 0
				: o.simplified >= 0 && this.simplified == o.simplified)
				&& (this.traditional < 0 ? o.traditional < 0
				: o.traditional >= 0 && this.traditional == o.traditional);
	}

	@Override
	public String toString() {
		StringBuilder b = new StringBuilder();
		// Prints the traditional form, then the simplified form in brackets when it is known and
		// differs, e.g. traditional X with simplified Y prints X[Y].
		if (this.traditional >= 0) {
			b.appendCodePoint(this.traditional);
		}
		if (this.simplified >= 0 && this.simplified != this.traditional) {
			b.append('[').appendCodePoint(this.simplified).append(']');
		}
		return b.toString();
	}

	@Override
	public boolean containsText(String chinese) {
		return this.traditional >= 0 && chinese.indexOf(this.traditional) >= 0
				|| this.simplified >= 0
				&& chinese.indexOf(this.simplified) >= 0;
	}

	@Override
	public int getCodePointCount() {
		return 1;
	}

	@Override
	public int getLength() {
		return 1;
	}

}
