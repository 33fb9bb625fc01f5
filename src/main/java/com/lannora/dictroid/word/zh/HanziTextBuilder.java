/*
 * Builds spannable hanzi display text for a Chinese word. create decides which simplified and
 * traditional outputs and which phonetic builder are needed, then has the word render itself into
 * the new builder. Rendering dispatches to addWordEntry, addWordHanzis, addSimpleHanzis or
 * addVariants, and each of these appends hanzi to every existing output with tone colors or click
 * spans while the phonetic visitor collects matching phonetic text. The getters copy an output and
 * add hanzi typeface spans that skip dashes, and buildDisplayText joins both variants as main text
 * followed by the bracketed other variant. Clicking a span re-reads the text from its offset to
 * launch a search.
 */
package com.lannora.dictroid.word.zh;

import android.graphics.Typeface;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.CharacterStyle;
import android.text.style.ForegroundColorSpan;
import android.view.View;

import com.lannora.dictroid.lang.zh.ChineseChars;
import com.lannora.dictroid.lang.zh.ChineseEntry;
import com.lannora.dictroid.lang.zh.ChineseSettings;
import com.lannora.dictroid.search.SearchType;
import com.lannora.dictroid.ui.ColorClickableSpan;
import com.lannora.dictroid.util.DataStore;
import com.lannora.dictroid.util.Language;
import com.lannora.dictroid.util.Log;
import com.lannora.dictroid.util.StringHelper;
import com.lannora.dictroid.word.zh.phonetic.Phonetic;
import com.lannora.dictroid.word.zh.phonetic.PhoneticStringBuilder;
import com.lannora.dictroid.word.zh.phonetic.PhoneticSyllable;
import com.lannora.dictroid.word.zh.phonetic.PhoneticType;
import com.lannora.dictroid.word.zh.phonetic.PhoneticUtils;
import com.lannora.dictroid.word.zh.phonetic.PhoneticVisitor;
import com.lannora.dictroid.word.zh.phonetic.SimplePhonetic;
import com.lannora.dictroid.word.zh.phonetic.SpannablePhoneticStringBuilder;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;

public class HanziTextBuilder extends AbstractWordRenderer {

	private static final String logTag = "HanziTextBuilder";

	/**
	 * Records whether the main output was empty, so that the getters may
	 * drop the wrapping parentheses
	 */
	private boolean mainEmpty = false;

	/**
	 * If we should create clickable spans for individual hanzi within a word.
	 * If false, tone spans are plain colors.
	 */
	private final boolean useClickSpans;

	/**
	 * Gives colors by tone code. It is null when hanzi stay uncolored; create passes one only for
	 * simple words in hanzi display mode.
	 */
	private final ChineseEntry hanziColorizer;

	/**
	 * Null when create found this variant unneeded, so every append path checks it before writing.
	 */
	private final SpannableStringBuilder simplifiedText;

	/**
	 * Null when create found this variant unneeded, so every append path checks it before writing.
	 */
	private final SpannableStringBuilder traditionalText;

	/**
	 * True if a variant mode was given and it is not simplified-only
	 */
	private final boolean mixedVariant;

	/**
	 * Never null: the constructor replaces null with SIMP_TRAD.
	 */
	private final ChineseSettings.ChineseVariant variantMode;

	/**
	 * Typeface for the hanzi. When it is null, no typeface spans are made and dashes get no
	 * special handling.
	 */
	private final Typeface typeface;

	/**
	 * Builds the phonetic text alongside the hanzi, if needed
	 */
	private final PhoneticVisitor spanSource;

	public static HanziTextBuilder create(ZhMatchable word, ChineseSettings.ChineseVariant variantMode,
										  Typeface hanziTypeface, PhoneticType phoneticType,
										  Typeface phoneticTypeface, ChineseSettings.Source displayMode,
										  ChineseEntry hanziColorizer, boolean useClickSpans) {
		// The word is required. A null phonetic type is treated as NONE, which turns off phonetic
		// output.
		if (word == null) throw new NullPointerException("word null");
		if (phoneticType == null) phoneticType = PhoneticType.NONE;
		final Language settings = word.getLanguageKey();
		final boolean canHaveSimplified = ZhWordUtils.canHaveSimplified(word);
		final boolean canHaveTraditional = ZhWordUtils.canHaveTraditional(word);
		final boolean formsDiffer = ZhWordUtils.hasMismatch(word);
		// The simplified output is needed when the variant is simplified-only or no traditional form
		// can exist, or when both variants are shown and the forms differ.
		final boolean needSimplified = canHaveSimplified && (variantMode.isSimplified() || !canHaveTraditional
				|| (variantMode.isBoth() && formsDiffer));
		// Example: with a simplified-only mode and a word that has both forms without a mismatch,
		// needSimplified is true and needTraditional is false, so only the simplified builder
		// exists.
		final boolean needTraditional = canHaveTraditional && (!variantMode.isSimplified() || !canHaveSimplified
				|| (variantMode.isBoth() && formsDiffer));
		/**
		 * Phonetic output is only built for simple words with a phonetic type
		 */
		final boolean needPhonetic = word.isSimple() && phoneticType != PhoneticType.NONE;
		final SpannableStringBuilder simplifiedBuilder = needSimplified ? new SpannableStringBuilder() : null;
		final SpannableStringBuilder traditionalBuilder = needTraditional ? new SpannableStringBuilder() : null;
		/**
		 * Determine colorizer entries passing to contained builder
		 */
		final ChineseEntry linkColorizer = !word.isSimple()
				|| displayMode != ChineseSettings.Source.HANZI ? null : hanziColorizer;
		// Tone colors go to the phonetic text only in phonetic display mode, and to the hanzi only
		// in hanzi mode, so at most one of the two colorizers is set.
		final ChineseEntry textColorizer = displayMode == ChineseSettings.Source.PHONETIC ? hanziColorizer : null;
		final PhoneticVisitor spanSource;
		if (!needPhonetic) {
			/**
			 * No phonetic output needed
			 */
			spanSource = null;
		} else if (displayMode != ChineseSettings.Source.PHONETIC && phoneticTypeface == null) {
			// A plain string builder is enough when phonetics are not the display mode and need no
			// typeface. Otherwise the spannable builder carries the typeface and the tone colors.
			spanSource = new PhoneticStringBuilder(phoneticType, settings);
		} else {
			spanSource = new SpannablePhoneticStringBuilder(phoneticType, phoneticTypeface, textColorizer, settings);
		}
		final HanziTextBuilder rv = new HanziTextBuilder(simplifiedBuilder, traditionalBuilder, spanSource,
				variantMode, hanziTypeface, linkColorizer, settings, useClickSpans);
		// Rendering fills the outputs through the add methods before the builder is returned, so
		// callers only read from it.
		word.render(rv);
		return rv;
	}

	@Override
	public CharSequence getText() {
		// Each call rebuilds the combined text from the current outputs.
		return buildDisplayText();
	}

	/**
	 * Builds a simple concatenation of the simplified and traditional outputs
	 */
	public SpannableStringBuilder buildDisplayText() {
		final SpannableStringBuilder rv;
		// With one output, that output itself is returned and not a copy. If both outputs are
		// null, the result is null.
		if (simplifiedText == null || traditionalText == null) {
			rv = simplifiedText == null ? traditionalText : simplifiedText;
		} else {
			// The output matching the variant mode leads and the other follows in brackets; with a
			// blank alternate, the brackets are left out.
			final SpannableStringBuilder display = variantMode.isSimplified() ? simplifiedText : traditionalText;
			final SpannableStringBuilder alt = variantMode.isSimplified() ? traditionalText : simplifiedText;
			rv = new SpannableStringBuilder(display);
			if (typeface == null) {
				if (!StringHelper.isBlank(alt)) {
					rv.append('[').append(alt).append(']');
				}
			} else {
				// The typeface covers the whole main part. The alternate gets spans per character
				// through applyDashSpans, so its dashes and the brackets keep the default font.
				rv.setSpan(new com.hanpingchinese.common.text.CustomTypefaceSpan(typeface), 0, rv.length(), 0);
				if (!StringHelper.isBlank(alt)) {
					rv.append('[');
					int start = rv.length();
					rv.append(alt);
					applyDashSpans(start, rv.length(), rv);
					rv.append(']');
				}
			}

		}
		return rv;
	}

	public SpannableStringBuilder getSimplified(boolean dropParensIfEmptyMainSection) {
		return copyWithSpans(simplifiedText, dropParensIfEmptyMainSection);
	}

	public SpannableStringBuilder getTraditional(boolean dropParensIfEmptyMainSection) {
		return copyWithSpans(traditionalText, dropParensIfEmptyMainSection);
	}

	private SpannableStringBuilder copyWithSpans(SpannableStringBuilder source,
												 boolean dropParensIfEmptyMainSection) {
		if (source == null) return null;
		final SpannableStringBuilder rv;
		// Parentheses are stripped only when the caller asks, the main section was empty when the
		// alternates were added, and the text is one bracketed group longer than "()". For
		// example, "(X/Y)" becomes "X/Y".
		if (dropParensIfEmptyMainSection && mainEmpty && source.length() > 2 && source.charAt(0) == '('
				&& source.charAt(source.length() - 1) == ')') {
			rv = new SpannableStringBuilder(source, 1, source.length() - 1);
		} else {
			rv = new SpannableStringBuilder(source);
		}
		// Typeface spans are added to the copy only, so repeated getter calls never stack spans on
		// the stored output.
		if (typeface != null) {
			applyDashSpans(0, rv.length(), rv);
		}
		return rv;
	}

	private void applyDashSpans(int start, int end, SpannableStringBuilder inputText) {
		assert typeface != null;
		final String inputString = inputText.toString();
		/**
		 * Check if dashes within range (start to end index)
		 */
		final int firstDashIndex = inputString.indexOf('-', start);
		// indexOf gives -1 when no dash exists, which the start test catches. A dash at or past
		// end lies outside the range, so the range counts as dash-free.
		if (firstDashIndex < start || firstDashIndex >= end) {
			/**
			 * If no dash, apply span to whole thing
			 */
			inputText.setSpan(new com.hanpingchinese.common.text.CustomTypefaceSpan(typeface), start, end, 0);
		} else {
			int cpi;
			// Each non-dash code point gets its own span, so dashes keep the default font.
			// Surrogate pairs are stepped over as one unit.
			for (int i = start; i < end; i += Character.charCount(cpi)) {
				cpi = inputString.codePointAt(i);
				if (cpi == '-') continue;
				inputText.setSpan(new com.hanpingchinese.common.text.CustomTypefaceSpan(typeface), i,
						i + Character.charCount(cpi), 0);
			}
		}
	}

	public CharSequence getAltText(boolean simplified) {
		// Null when create decided that no phonetic output is needed.
		if (spanSource == null) return null;
		return spanSource.getText(simplified);
	}

	/**
	 * Click span for one appended hanzi or dash. It remembers the hanzi, which output it belongs
	 * to, and the offset where it was appended.
	 */
	private class DashClickableSpan extends ColorClickableSpan {

		/**
		 * The hanzi this span stands for; when the span covers a dash, extractHanzi reads the
		 * hanzi back from here.
		 */
		private final int hanziCodePoint;

		/**
		 * Offset of the span's start in the stored output. Outputs are only ever appended to, so
		 * the offset stays valid in copies whose parentheses are not stripped.
		 */
		private final int position;

		public DashClickableSpan(int hanziCodePoint, int colorIndex, boolean simplified,
				int position) {
			// A missing colorizer gives color 0.
			super(hanziColorizer != null ? hanziColorizer.colorFor(colorIndex) : 0);
			this.hanziCodePoint = hanziCodePoint;
			this.position = position;
			this.simplified = simplified;
		}

		private final boolean simplified;

		@Override
		public void onClick(View widget) {
			// The parentheses are kept, so position still indexes the same character as in the
			// stored output.
			final SpannableStringBuilder fullHanzi = simplified ? HanziTextBuilder.this.getSimplified(false)
					: HanziTextBuilder.this.getTraditional(false);
			// Without an output for this variant, the click is reported and then ignored.
			if (fullHanzi == null) {
				try {
					com.hanpingchinese.common.report.ErrorReporter.report("fullHanziNull",
							HanziTextBuilder.this.buildDisplayText());
				} catch (Exception e) {
					Log.w(logTag, "Unable to report fullHanziNull", e);
				}
				return;
			}
			// Collects the run of hanzi starting at the click, expanding dashes back to their
			// hanzi and skipping the one-size spacers.
			final String searchText = extractHanzi(fullHanzi, position, true);
			String searchWord;
			final SearchType.Mode searchMode;
			// If nothing was extracted, or the run does not begin with the clicked hanzi, only
			// that hanzi is searched in default mode. Otherwise the whole run from the click on is
			// searched as an inverse prefix.
			if (StringHelper.isBlank(searchText) || searchText.codePointAt(0) != hanziCodePoint) {
				searchWord = StringHelper.codePointToString(hanziCodePoint);
				Log.d(logTag,
						"Hanzi does not start with expected char '" + searchWord + "': " + searchText);
				searchMode = SearchType.Mode.DEFAULT;
			} else {
				searchMode = SearchType.Mode.INVERSE_PREFIX_DEEP;
				searchWord = searchText;
			}
			/**
			 * If a click on the first hanzi extracted the whole word, drop its
			 * last character
			 */
			if (position == 0 && StringHelper.codePointCount(searchWord) > 1
					&& searchWord.equals(extractHanzi(fullHanzi, 0, false))) {
				// For example, a click on the first hanzi of a three-hanzi output searches only
				// its first two.
				searchWord = StringHelper.substringByCodePoints(searchWord, 0,
						StringHelper.codePointCount(searchWord) - 1);
			}
			// Slot 0 carries a simplified search and slot 1 a traditional one; the third slot
			// stays null.
			final String[] hanziArgs = new String[3];
			if (simplified) {
				hanziArgs[0] = searchWord;
			} else {
				hanziArgs[1] = searchWord;
			}
			DataStore.launch(settings.getDataStore().buildSearchIntent(searchMode, null, hanziArgs),
					widget.getContext());
		}
	}

	private String extractHanzi(SpannableStringBuilder spannable, int position, boolean includeOnlyPositive) {
		// A position outside the text gives an empty string, which onClick treats as a mismatch.
		if (position < 0 || position >= spannable.length()) return "";
		final boolean isClickable = useClickSpans;
		final StringBuilder rv = new StringBuilder();
		int nextCp;
		for (int i = position; i < spannable.length(); i += Character.charCount(nextCp)) {
			nextCp = Character.codePointAt(spannable, i);
			// With click spans, applyToneSpan puts a one-size space after each spanned hanzi, and
			// it is skipped here so the result holds bare hanzi.
			if (isClickable && nextCp == ' ') continue;
			if (nextCp == '-') {
				// a dash stands for a hanzi, which its click span holds
				final DashClickableSpan[] iSpans = spannable.getSpans(i, i + 1, DashClickableSpan.class);
				// A dash without a click span is a literal dash: in positive mode it ends the run,
				// otherwise it is kept as is.
				if (iSpans == null || iSpans.length == 0) {
					Log.d(logTag, "Could not find span for dash, so probably not a hanzi dash");
					if (includeOnlyPositive) break;
					rv.appendCodePoint(nextCp);
				} else {
					rv.appendCodePoint(iSpans[0].hanziCodePoint);
				}
			} else {
				// In positive mode the run ends at the first non-hanzi, such as the '/' or ')'
				// between alternates.
				if (includeOnlyPositive && !ChineseChars.isHanzi(nextCp)) {
					break;
				}
				rv.appendCodePoint(nextCp);
			}
		}
		return rv.toString();
	}

	public HanziTextBuilder(SpannableStringBuilder simplifiedPartial, SpannableStringBuilder traditionalPartial,
							PhoneticVisitor spanSource, ChineseSettings.ChineseVariant variantMode,
							Typeface hanziTypeface, ChineseEntry hanziColorizer,
							Language language, boolean useClickSpans) {
		super(language);
		this.hanziColorizer = hanziColorizer;
		this.simplifiedText = simplifiedPartial;
		this.traditionalText = traditionalPartial;
		// This is computed from the raw mode before the default is applied, so a null mode gives
		// false while variantMode becomes SIMP_TRAD.
		this.mixedVariant = variantMode != null && !variantMode.isSimplified();
		this.variantMode = variantMode == null ? ChineseSettings.ChineseVariant.SIMP_TRAD : variantMode;
		this.typeface = hanziTypeface;
		this.spanSource = spanSource;
		this.useClickSpans = useClickSpans;
	}

	@Override
	public HanziTextBuilder addWordHanzis(final ZhWordPart word, Phonetic lexeme) {
		// Tones come from the phonetic reduced to simple form. Syllables beyond the codes, or any
		// syllable when there are no codes, get tone 0 and stay plain.
		final int[] toneCodes = PhoneticUtils.toCodeArray(PhoneticUtils.asSimple(lexeme));
		word.visitSyllables(new SyllableVisitor() {
			@Override
			public boolean visit(int index, ZhSyllable syllable) {
				final int tone = toneCodes == null || index >= toneCodes.length ? 0 : toneCodes[index];
				appendEntry(syllable, tone);
				return true;
			}
		});
		// The phonetic is appended once for the part, after all its syllables.
		if (spanSource != null) spanSource.appendPhonetic(lexeme);
		return this;
	}

	@Override
	public HanziTextBuilder addSimpleHanzis(List<ZhWordPart> simpleHanzis, SimplePhonetic lexeme) {
		if (simpleHanzis == null) throw new NullPointerException("simpleHanzis null");
		return addHanzis(simpleHanzis, lexeme, true);
	}

	private HanziTextBuilder addHanzis(List<ZhWordPart> simpleHanzis, SimplePhonetic lexeme, boolean requireSimple) {
		final int numHanzi = simpleHanzis.size();
		if (numHanzi == 0) return this;
		final int[] toneCodes = PhoneticUtils.toCodeArray(lexeme);
		// A single part is appended syllable by syllable, so it gets code-point pairs and dashes.
		// Several parts become bracketed alternates in each output.
		if (numHanzi == 1) {
			appendHanzis(simpleHanzis.get(0), toneCodes);
			if (spanSource != null) spanSource.appendPhonetic(lexeme);
			return this;
		} else {
			// Measured before the alternates are appended, as in addVariants.
			final SpannableStringBuilder checker = simplifiedText == null ? traditionalText : simplifiedText;
			boolean mainEmpty = checker.length() == 0;
			/**
			 * Append to simplified output
			 */
			appendHanziList(simpleHanzis, toneCodes, true);
			/**
			 * Repeat to traditional output
			 */
			appendHanziList(simpleHanzis, toneCodes, false);
			if (spanSource != null) spanSource.appendPhonetic(lexeme);
			// Each multi-part block overwrites the flag, so only the latest alternates block
			// decides whether the getters may strip parentheses.
			this.mainEmpty = mainEmpty;
			return this;
		}
	}

	/**
	 * Appends the distinct simplified or traditional strings of the parts,
	 * as alternates if there is more than one.
	 */
	private void appendHanziList(List<ZhWordPart> hanziList, int[] toneCodes, boolean simplified) {
		// A null output means this variant is not being built.
		final SpannableStringBuilder out = simplified ? simplifiedText : traditionalText;
		if (out == null) return;
		if (hanziList.isEmpty()) return;
		/**
		 * Used for alternates if needed
		 */
		final LinkedHashSet<String> altStrings = new LinkedHashSet<>();
		// The set keeps first-seen order and merges duplicates. For example, forms "A", "B", "A"
		// give "(A/B)".
		for (ZhWordPart zw : hanziList) {
			final String str = simplified ? zw.getSimplified() : zw.getTraditional();
			if (str == null) {
				// A missing form becomes full-width question marks as long as the first part. For
				// example, a first part of length 2 gives "？？".
				String padStr = StringHelper.repeat('？', hanziList.get(0).getLength());
				altStrings.add(padStr);
			} else {
				altStrings.add(str);
			}
		}
		appendAlternates(altStrings, toneCodes, simplified, out);
	}

	private void appendAlternates(Collection<String> altStrings, int[] toneCodes,
								  boolean simplified, SpannableStringBuilder out) {
		boolean first = true;
		// One distinct string is appended bare, and several are wrapped as "(a/b/c)". Every
		// alternate gets the same tone codes.
		if (altStrings.size() == 1) {
			appendHanziColored(altStrings.iterator().next(), toneCodes, simplified, out);
		} else {
			for (String alt : altStrings) {
				if (first) {
					out.append('(');
					first = false;
				} else {
					out.append('/');
				}
				appendHanziColored(alt, toneCodes, simplified, out);
			}
			out.append(')');
		}
	}

	/**
	 * Works like appendAlternates, except that each alternate carries its own tone codes.
	 */
	private void appendAltMap(LinkedHashMap<String, int[]> alternates, boolean simplified, SpannableStringBuilder out) {
		switch (alternates.size()) {
			case 0:
				// An empty map appends nothing, not even parentheses.
				Log.d(logTag, "empty alt hanzis");
				return;
			case 1:
				final Map.Entry<String, int[]> first = alternates.entrySet().iterator().next();
				appendHanziColored(first.getKey(), first.getValue(), simplified, out);
				break;
			default:
				boolean firstLoop = true;
				for (Map.Entry<String, int[]> altEntry : alternates.entrySet()) {
					if (firstLoop) {
						out.append('(');
						firstLoop = false;
					} else {
						out.append('/');
					}
					appendHanziColored(altEntry.getKey(), altEntry.getValue(), simplified, out);
				}
				out.append(')');
		}
	}

	private void appendHanzis(final ZhWordPart word, final int[] toneCodes) {
		// A null part is ignored, so nothing is appended to either output.
		if (word == null) return;
		word.visitSyllables(new SyllableVisitor() {
			@Override
			public boolean visit(int index, ZhSyllable syllable) {
				// Uses the same tone indexing as addWordHanzis, so syllables without a tone code
				// stay uncolored.
				final int tone = toneCodes == null || index >= toneCodes.length ? 0 : toneCodes[index];
				appendEntry(syllable, tone);
				return true;
			}
		});
	}

	/**
	 * Appends each code point of the string to the given output, with the
	 * tone code at its index.
	 */
	private void appendHanziColored(String s, final int[] toneCodes, final boolean simplified,
									final SpannableStringBuilder out) {
		StringHelper.walkCodePoints(s, new StringHelper.CodePointWalker() {
			@Override
			public boolean walk(int index, int codePoint) {
				final int toneCode = toneCodes == null || index >= toneCodes.length ? 0 : toneCodes[index];
				// A disambiguator of -1 never equals a real code point, so alternates are always
				// appended as hanzi, never as dashes.
				appendHanziSpan(codePoint, -1, toneCode, simplified, out);
				return true;
			}
		});
	}

	@Override
	public HanziTextBuilder addWordEntry(ZhSyllable syllable, PhoneticSyllable lexeme) {
		// A missing phonetic is parsed from the syllable using the language settings, so the tone
		// is always known here.
		if (lexeme == null) lexeme = PhoneticUtils.parseEntry(syllable, settings);
		appendEntry(syllable, lexeme.getTone());
		if (spanSource != null) spanSource.appendSyllable(lexeme, syllable);
		return this;
	}

	/**
	 * Appends a syllable to both outputs, as a code point pair if it has one
	 */
	private void appendEntry(ZhSyllable syllable, int toneCode) {
		// A syllable without a single code-point pair is appended as text: the simplified form is
		// preferred and the traditional form is the fallback, and both outputs get the same
		// string.
		final HanziCodePoint cpSyllable = ZhWordUtils.asCodePoint(syllable);
		if (cpSyllable == null) {
			final String simplified = syllable.getSimplified();
			final String str = simplified == null ? syllable.getTraditional() : simplified;
			appendColored(str, toneCode);
		} else {
			appendPair(cpSyllable.getSimplifiedCodePoint(), cpSyllable.getTraditionalCodePoint(), toneCode);
		}
	}

	/*
	 * Appends the text to both outputs, colored by tone if a colorizer is set
	 */
	private void appendColored(String s, int toneCode) {
		if (simplifiedText != null) {
			simplifiedText.append(s);
			if (hanziColorizer != null) {
				final ForegroundColorSpan span = new ForegroundColorSpan(hanziColorizer.colorFor(toneCode));
				// The color span covers exactly the string just appended, ending at the new
				// length.
				simplifiedText.setSpan(span, simplifiedText.length() - s.length(), simplifiedText.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			}
		}
		if (traditionalText != null) {
			traditionalText.append(s);
			if (hanziColorizer != null) {
				final ForegroundColorSpan span = new ForegroundColorSpan(hanziColorizer.colorFor(toneCode));
				traditionalText.setSpan(span, traditionalText.length() - s.length(), traditionalText.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			}
		}
	}

	/**
	 * Appends the simplified code point to the simplified output and the
	 * traditional one to the traditional output.
	 */
	private void appendPair(int rawSimplified, int rawTraditional, int toneCode) {
		if (simplifiedText != null) {
			// The disambiguator goes to only one side: the simplified output in mixed modes, and
			// the traditional output otherwise. Only that side turns hanzi with identical forms
			// into dashes. For example, in simplified-only mode a toned 中學 gives 中学 in the
			// simplified output and a dash followed by 學 in the traditional output.
			appendHanziSpan(rawSimplified, mixedVariant ? rawTraditional : -1, toneCode, true, simplifiedText);
		}
		if (traditionalText != null) {
			appendHanziSpan(rawTraditional, !mixedVariant ? rawSimplified : -1, toneCode, false, traditionalText);
		}
	}

	/**
	 * @param main          hanzi to append, -1 if unknown
	 * @param disambiguator hanzi of the other variant, -1 if none
	 * @param toneCode      0 if tone undefined
	 * @param output        TRUE for simplified, FALSE for traditional
	 * @param out           output hanzis
	 */
	private void appendHanziSpan(int main, int disambiguator, int toneCode, boolean output,
								 SpannableStringBuilder out) {
		// An unknown hanzi shows as a full-width question mark with no span.
		if (main == -1) {
			out.append('？');
		} else if (toneCode == 0) {
			// With tone 0 the hanzi is appended plain, without span or dash, even if both forms
			// match.
			out.append(StringHelper.codePointToString(main));
		} else {
			final boolean useBoth = (main == disambiguator);
			if (useBoth) {
				appendDash(main, toneCode, output, out);
			} else {
				appendHanzi(main, toneCode, output, out);
			}
		}
	}

	/**
	 * @param main     hanzi to append
	 * @param toneCode tone to make hanzi colored
	 * @param isSimple TRUE for simplified, FALSE for traditional
	 * @param output   output hanzis
	 */
	private void appendHanzi(int main, int toneCode, boolean isSimple,
							 SpannableStringBuilder output) {
		if (output == null) return;
		final int pos = output.length();
		final String strOut = StringHelper.codePointToString(main);
		output.append(strOut);
		applyToneSpan(main, toneCode, isSimple, pos, output);
	}

	/**
	 * Appends a dash in place of a hanzi identical in both variants
	 */
	private void appendDash(int main, int toneCode, boolean isSimple, SpannableStringBuilder output) {
		if (output == null) return;
		final int pos = output.length();
		// The dash carries the hanzi's span, so clicking it still searches that hanzi;
		// extractHanzi depends on this.
		output.append('-');
		applyToneSpan(main, toneCode, isSimple, pos, output);
	}

	/**
	 * Spans the text from pos to the end with a click span or a tone color
	 */
	private void applyToneSpan(int dashed, int toneCode, boolean isSimplified, int pos,
							   SpannableStringBuilder output) {
		// Tone codes of 0 or below add no span.
		if (toneCode > 0) {
			final CharacterStyle span;
			if (useClickSpans) {
				// The tone code also serves as the color index of the click span.
				span = new DashClickableSpan(dashed, toneCode, isSimplified, pos);
			} else {
				span = hanziColorizer == null ? null : new ForegroundColorSpan(hanziColorizer.colorFor(toneCode));
			}
			if (span != null) {
				final int end = output.length();
				output.setSpan(span, pos, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
				if (useClickSpans) {
					// After each click-spanned character, a one-size space sits outside the span;
					// extractHanzi skips these spaces.
					output.append(' ');
					output.setSpan(new AbsoluteSizeSpan(1), end, end + 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
				}
			}
		}
	}

	/**
	 * Adds alternative words. A single word renders itself, several are
	 * appended as alternates.
	 *
	 * @param wl words to output
	 * @return this object
	 */
	@Override
	public AbstractWordRenderer addVariants(List<HanziWord> wl) {
		switch (wl.size()) {
			case 0:
				break;
			case 1:
				// A single word renders itself fully, with pairs, dashes and its own phonetic.
				wl.get(0).render(this);
				break;
			default:
				// A map is built only for an output that exists, and the same goes for phonetics.
				final LinkedHashMap<String, int[]> altSimplifieds = simplifiedText == null ? null : new LinkedHashMap<String, int[]>();
				final LinkedHashMap<String, int[]> altTraditionals = traditionalText == null ? null : new LinkedHashMap<String, int[]>();
				final LinkedHashSet<SimplePhonetic> altLexemes = spanSource == null ? null : new LinkedHashSet<SimplePhonetic>();
				String temp;
				for (final HanziWord word : wl) {
					final SimplePhonetic lexeme = word.getPhonetic();
					final int[] toneCodes = PhoneticUtils.toCodeArray(lexeme);
					if (altSimplifieds != null) {
						temp = word.getSimplified();
						if (temp == null) {
							// A missing form always overwrites, so a later word without that form
							// replaces the tone codes of an earlier placeholder while keeping its
							// place.
							altSimplifieds.put(StringHelper.repeat('？', word.getLength()), toneCodes);
						} else if (!altSimplifieds.containsKey(temp)) {
							// The first word with a given form keeps its tone codes; later
							// duplicates are dropped.
							altSimplifieds.put(temp, toneCodes);
						}
					}
					if (altTraditionals != null) {
						temp = word.getTraditional();
						if (temp == null) {
							altTraditionals.put(StringHelper.repeat('？', word.getLength()), toneCodes);
						} else if (!altTraditionals.containsKey(temp)) {
							altTraditionals.put(temp, toneCodes);
						}
					}
					if (altLexemes != null) {
						// Null phonetics are dropped, and equal ones are merged in first-seen
						// order.
						if (lexeme != null) altLexemes.add(lexeme);
					}
				}
				final SpannableStringBuilder checker = simplifiedText == null ? traditionalText : simplifiedText;
				// Measured before any alternates are appended, so it tells whether this block is
				// the whole output.
				boolean mainEmpty = checker.length() == 0;
				if (altSimplifieds != null) {
					appendAltMap(altSimplifieds, true, simplifiedText);
				}
				if (altTraditionals != null) {
					appendAltMap(altTraditionals, false, traditionalText);
				}
				if (altLexemes != null) {
					// The collected phonetics are appended once, as a single list matching the
					// alternates.
					spanSource.appendList(new ArrayList<SimplePhonetic>(altLexemes));
				}
				this.mainEmpty = mainEmpty;
				break;
		}
		return this;
	}
}
