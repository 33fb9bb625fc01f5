/*
 * Describes one Chinese language variant: its phonetic types, tone count, tone colour schemes and
 * a SyllableTable that the parsing and lookup methods read. Raw key arrays (traditional,
 * simplified, phonetic) become HanziWord objects through parsePhonetic, which resolves each
 * syllable against the table; createWord retries with spaced-out commas when the syllable count
 * does not match the characters. Search input is split by expandPattern, which walks a CharTrie of
 * syllables and forks a candidate wherever a syllable could either end or go on. buildPatternSets
 * then sorts those candidates by whether they end mid-syllable, and static helpers format wildcard
 * patterns, pick display hanzi and map tones to marked letters.
 */
package com.lannora.dictroid.lang.zh;

import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;
import android.util.Pair;

import com.lannora.dictroid.lang.LanguageDefinition;
import com.lannora.dictroid.lang.SearchLang;
import com.lannora.dictroid.lang.WildcardMode;
import com.lannora.dictroid.util.AppConfig;
import com.lannora.dictroid.util.Language;
import com.lannora.dictroid.util.Log;
import com.lannora.dictroid.util.StringHelper;
import com.lannora.dictroid.util.UriHelper;
import com.lannora.dictroid.word.WordSense;
import com.lannora.dictroid.word.zh.HanziWord;
import com.lannora.dictroid.word.zh.ZhSyllableEntry;
import com.lannora.dictroid.word.zh.ZhWordUtils;
import com.lannora.dictroid.word.zh.phonetic.EmptyPhonetic;
import com.lannora.dictroid.word.zh.phonetic.PhoneticBuilder;
import com.lannora.dictroid.word.zh.phonetic.PhoneticSyllable;
import com.lannora.dictroid.word.zh.phonetic.PhoneticType;
import com.lannora.dictroid.word.zh.phonetic.PhoneticUtils;
import com.lannora.dictroid.word.zh.phonetic.SimplePhonetic;

import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;

/**
 * Represents the language and normalization performed upon Phonetic for a
 * specific type of Chinese.
 */
public abstract class ChineseLanguage<S extends PhoneticSyllable> extends
        LanguageDefinition {

	private static final String TAG = "ChineseLanguage";

	/**
	 * Highest tone number; expandPattern turns any larger typed digit into tone 0.
	 */
	protected final int toneCount;
	/**
	 * getFirstPhoneticType reads index 0, so the array must hold at least one entry.
	 */
	private final PhoneticType[] phoneticTypes;

	/**
	 * getFirstToneScheme likewise reads index 0.
	 */
	private final ChineseEntry.ToneColors[] toneSchemes;

	protected final SyllableTable<S> table;

	/**
	 * Trie node keyed by the next character; a null key, mapped to null, marks that a word may end
	 * at this node.
	 */
	public static class CharTrie extends HashMap<Character, CharTrie> {
		protected CharTrie() {
		}
	}

	private ZhSyllableEntry cache = null;

	/**
	 * The converter from getConverter doubles as this language's search language.
	 */
	@Override
	public SearchLang getSearchLang() {
		return getConverter();
	}

	@Override
	public WordSense createWord(String... keys) {
		return createWordFromKeys(keys);
	}

	protected ChineseLanguage(Language language, PhoneticType[] phoneticTypes,
			int toneCount, ChineseEntry.ToneColors[] toneSchemes,
			SyllableTable<S> table) {

		super(language);

		this.phoneticTypes = phoneticTypes;
		this.toneCount = toneCount;
		this.toneSchemes = toneSchemes;
		this.table = table;
	}

	public abstract ChineseSettings.ChineseVariant getDefaultVariant(Context context);

	/**
	 * Maps keys by position to "trad", "simp" and "phonetic"; keys past the third are ignored, and
	 * a missing key leaves its column absent rather than null.
	 */
	public ContentValues toContentValues(String... keys) {
		if (keys == null || keys.length == 0) {
			throw new IllegalArgumentException("invalid keys: " + keys);
		}
		ContentValues values = new ContentValues();
		values.put("trad", keys[0]);
		if (keys.length > 1) {
			values.put("simp", keys[1]);
			if (keys.length > 2) {
				values.put("phonetic", keys[2]);
			}
		}
		return values;
	}

	public ChineseConverter getConverter() {
		return ChineseConverter.forLanguage(key);
	}

	public ChineseSettings getSettings(Context context) {
		return ChineseSettings.create(this, context);
	}

	public abstract Map<String, SearchLang> buildEntryMap(
			ChineseSettings.ChineseVariant variant, PhoneticType phoneticType);

	/**
	 * Renders pinyin through PhoneticUtils whatever phonetic types the language lists.
	 */
	public String formatWord(HanziWord word) {
		return PhoneticUtils.toPinyin(word.getPhonetic());
	}

	/**
	 * Assumes phoneticTypes is non-empty.
	 */
	public PhoneticType getFirstPhoneticType() {
		return phoneticTypes[0];
	}

	public PhoneticType[] getPhoneticTypes() {
		return phoneticTypes;
	}

	/**
	 * Exact, case-sensitive key match on the sorted map; parsePhonetic lowercases before calling.
	 */
	public PhoneticSyllable lookupSyllable(String syllable) {
		return table.getSortedMap().get(syllable);
	}

	/**
	 * wordFromHanziAndPhonetic receives simplified first, then traditional.
	 */
	public HanziWord createWordEntry(String traditional, String simplified,
			String phonetic) {
		return ZhWordUtils.wordFromHanziAndPhonetic(simplified, traditional,
				parsePhonetic(phonetic), key);
	}

	public SimplePhonetic parsePhonetic(String phonetic) {
		// Null maps to null so createWord skips its syllable-count check, while blank text gives
		// the language's empty phonetic.
		if (phonetic == null)
			return null;
		if (StringHelper.isBlank(phonetic))
			return EmptyPhonetic.getInstance(key);
		// Only a leading space triggers the trim, after which indexOf(' ') is either -1 or past
		// position 0.
		if (phonetic.charAt(0) == ' ') {
			phonetic = phonetic.trim();
		}
		SimplePhonetic finalPhonetic;
		// With no inner space the whole text is tried as one syllable, e.g. "Ma" looked up as
		// "ma"; text the table lacks goes to PhoneticUtils.parseText.
		if (phonetic.indexOf(' ') <= 0) {
			PhoneticSyllable singleSyllable = lookupSyllable(phonetic
					.toLowerCase(Locale.US));
			if (singleSyllable != null) {
				finalPhonetic = singleSyllable;
			} else {
				finalPhonetic = PhoneticUtils.parseText(phonetic, key);
			}
		} else {
			PhoneticBuilder builder = new PhoneticBuilder(key);
			// Each match yields one syllable: group 1 with its tone in group 2 for a
			// letters-plus-tone token, otherwise group 3 taken as raw text.
			Matcher matcher = PhoneticUtils.SYLLABLE_PATTERN.matcher(phonetic);
			PhoneticSyllable syllable;
			while (matcher.find()) {
				String letters = matcher.group(1);
				if (letters != null) {
					String toneDigit = matcher.group(2);
					// Only the first character of group 2 counts, as an offset from '0'; "hao3"
					// gives letters "hao" and tone 3.
					int tone = toneDigit.charAt(0) - '0';
					// A tone outside the table's range makes getByTone return null, so such a
					// token also falls back to parseText.
					syllable = getSyllableByTone(letters.toLowerCase(Locale.US), tone);
					if (syllable == null) {
						// unknown syllable: keep its original text
						String text = letters + toneDigit;
						syllable = PhoneticUtils.parseText(text, key);
					}
				} else {
					String text = matcher.group(3);
					syllable = PhoneticUtils.parseText(text, key);
				}
				builder.add(syllable);
			}
			finalPhonetic = builder.build();
		}
		return finalPhonetic;
	}

	/**
	 * Keys are positional: traditional, then optional simplified, then optional phonetic, e.g.
	 * ["中國", "中国", "zhong1 guo2"]; more than three throws.
	 */
	public HanziWord createWordFromKeys(String... keys) {
		if (keys == null || keys.length == 0 || keys.length > 3) {
			throw new IllegalArgumentException("invalid keys: "
					+ Arrays.toString(keys));
		}
		String traditional = keys[0];
		String simplified = null;
		String phonetic = null;
		if (keys.length > 1) {
			simplified = keys[1];
			if (keys.length > 2) {
				phonetic = keys[2];
			}
		}
		return createWord(traditional, simplified, phonetic);
	}

	public HanziWord createWord(String traditional, String simplified,
			String phonetic) {
		// Three spaces in a row become " ? ", so "ni3   hao3" becomes "ni3 ? hao3" and the gap
		// parses as a syllable of its own.
		if (phonetic != null && phonetic.indexOf("   ") >= 0) {
			phonetic = phonetic.replaceAll("   ", " ? ");
		}

		// Counts code points of traditional, or of simplified when traditional is null, so a
		// character outside the BMP counts once.
		int expectedSyllables = StringHelper.codePointCount(
				traditional == null ? simplified : traditional);
		SimplePhonetic finalPhonetic = parsePhonetic(phonetic);
		if (finalPhonetic != null) {
			// On mismatch, commas get padded with spaces and the text is parsed again, e.g.
			// "ni3,hao3" becomes "ni3 , hao3"; the retry replaces the first result only if its
			// count matches.
			if (finalPhonetic.getSyllableCount() != expectedSyllables) {
				String altPhonetic = phonetic.replaceAll("\\s*,\\s*", " , ");
				SimplePhonetic altParsed = parsePhonetic(altPhonetic);
				if (altParsed != null
						&& altParsed.getSyllableCount() == expectedSyllables) {
					Log.i(TAG, "Corrected raw phonetic from : " + phonetic
							+ " to: " + altPhonetic);
					finalPhonetic = altParsed;
				}
			}
		}
		return ZhWordUtils.wordFromHanziAndPhonetic(simplified, traditional,
				finalPhonetic, key);
	}

	public int getToneCount() {
		return toneCount;
	}

	public ChineseEntry.ToneColors getFirstToneScheme() {
		return toneSchemes[0];
	}

	public ChineseEntry.ToneColors[] getToneSchemes() {
		return toneSchemes;
	}

	public abstract HanziWord createDefaultWord();

	/**
	 * Finds the app configuration by package name; returns null when there is none or when its
	 * language is not a ChineseLanguage.
	 */
	public static ChineseLanguage<?> fromAppName(String name) {
		AppConfig cfg = AppConfig.fromPackageName(name);
		if (cfg == null)
			return null;

		LanguageDefinition langDef = cfg.getLanguageDefinition();
		if (langDef instanceof ChineseLanguage<?>) {
			return (ChineseLanguage<?>) langDef;
		} else {
			Log.w(TAG, "Not a chinese app: " + name);
			return null;
		}
	}

	public static ChineseLanguage<?> fromContext(Context context) {
		return fromAppName(context.getPackageName());
	}

	abstract protected boolean isRejectedSplit(String text);

	abstract public PhoneticType parsePhoneticType(String name);

	/**
	 * Returns null for a tone outside the table's range; see SyllableTable.getByTone.
	 */
	public S getSyllableByTone(String syllable, int tone) {
		return table.getByTone(syllable, tone);
	}

	public abstract SyllableTable<?> getTable();

	/**
	 * Words "ma" and "man" give m → a → {end, n → {end}}, where end is the null key.
	 */
	protected static CharTrie buildCharTrie(Iterable<String> words) {
		CharTrie trie = new CharTrie();
		for (String word : words) {
			addToCharTrie(word, trie);
		}
		return trie;
	}

	/**
	 * A null or empty word marks the current node as an end; otherwise the first character's child
	 * is reused or created and the rest of the word recurses into it.
	 */
	private static void addToCharTrie(String word, CharTrie trie) {
		Character c = (word == null || word.length() == 0) ? null : word
				.charAt(0);
		CharTrie next;
		if (trie.containsKey(c)) {
			next = trie.get(c);
		} else {
			next = (c == null) ? null : new CharTrie();
			trie.put(c, next);
		}
		if (c != null) {
			addToCharTrie(word.substring(1), next);
		}
	}

	public Collection<String> getKeys() {
		return table.getSyllableMap().keySet();
	}

	public boolean isKnown(String syllable) {
		return table.isKnownSyllable(syllable);
	}

	/**
	 * Counts parts as whitespace characters plus one, so "ni3 hao3" counts 2; ties keep whichever
	 * comes first in the set's iteration order, and an empty set gives null.
	 */
	public static String shortestOf(Set<String> set) {
		String shortest = null;
		int shortestLength = -1;
		for (String s : set) {
			// number of space-separated parts
			int parts = s.trim().replaceAll("\\S", "").length() + 1;
			if (shortestLength == -1 || parts < shortestLength) {
				shortest = s;
				shortestLength = parts;
			}
		}
		return shortest;
	}

	public static String formatSearchPattern(String pattern,
			boolean aggressiveInfix, WildcardMode wildcardMode) {
		// Checked before the rewrites below change the pattern.
		boolean wildcardAtEnd = WildcardMode.endsWithWildcard(pattern);
		// A letter directly followed by '#' gains "#*", so "a#" becomes "a##*"; then each '0'
		// becomes '#'.
		pattern = pattern.replaceAll("[a-z][\\#]", "$0#*");
		pattern = pattern.replaceAll("0", String.valueOf('#'));
		StringBuilder builder = new StringBuilder();
		// SPREAD turns each comma into "* " and frames the result, e.g. "ma1,ni3" gives "* ma1*
		// ni3 *".
		if (WildcardMode.SPREAD == wildcardMode) {
			return builder.append('*').append(" ")
					.append(pattern.replaceAll("\\,", "* "))
					.append(" ").append('*').toString();
		} else if (WildcardMode.SUFFIX == wildcardMode
				|| WildcardMode.INFIX == wildcardMode) {
			// SUFFIX and INFIX open with "* ", twice with aggressiveInfix; other modes open with a
			// space unless the pattern already starts with '*'.
			builder.append('*');
			builder.append(" ");
			if (aggressiveInfix) {
				builder.append('*');
				builder.append(" ");
			}
		} else {
			if (!pattern.startsWith(String.valueOf('*'))) {
				builder.append(' ');
			}
		}

		// A '#' at the start or right after a comma also gains "#*", then commas become spaces.
		builder.append(pattern.replaceAll("(?:\\,|^)[\\#]", "$0#*")
				.replaceAll("\\,", " "));

		// PREFIX adds " *" unless the original pattern ended in a wildcard, e.g. "ma1,ni3" gives "
		// ma1 ni3 *"; INFIX adds " *" or " * *"; SUFFIX and other modes add a space unless the
		// pattern ends in '*'.
		if (WildcardMode.PREFIX == wildcardMode) {
			if (!wildcardAtEnd) {
				builder.append(" ");
				builder.append('*');
				if (aggressiveInfix) {
					builder.append(" ");
				}
			}
		} else if (WildcardMode.INFIX == wildcardMode) {
			builder.append(" ");
			builder.append('*');
			if (aggressiveInfix) {
				builder.append(" ");
				builder.append('*');
			}
		} else if (!pattern.endsWith(String.valueOf('*'))) {
			builder.append(' ');
		}
		return builder.toString();
	}

	/**
	 * Returns (normals, suffixed), and an empty pattern gives two empty sets. Only strings that
	 * isRejectedSplit does not reject are kept. One ending in a letter gets '#' appended and goes to
	 * suffixed.
	 */
	protected Pair<Set<String>, Set<String>> buildPatternSets(String pattern,
			CharTrie trie) {

		Set<String> normals = new HashSet<String>();
		Set<String> suffixed = new HashSet<String>();
		Pair<Set<String>, Set<String>> pair = new Pair<Set<String>, Set<String>>(
				normals, suffixed);

		if ("".equals(pattern))
			return pair;

		Set<StringBuilder> builders = new HashSet<StringBuilder>();

		// Starts with previous null so the walk begins at the trie root; toneCount caps tone
		// digits.
		ChineseLanguage.expandPattern(pattern, builders, null, trie,
				WildcardMode.containsWildcard(pattern), toneCount);

		for (StringBuilder builder : builders) {
			// ignore empties
			if (WildcardMode.isWildcardOnly(builder.toString()))
				continue;
			boolean suffix = false;
			if (Character.isLetter(builder.charAt(builder.length() - 1))) {
				builder.append('#');
				suffix = true;
			}
			String finished = builder.toString();
			// isRejectedSplit sees the finished string, including any appended '#'.
			if (!isRejectedSplit(finished)) {
				if (suffix) {
					suffixed.add(finished);
				} else {
					normals.add(finished);
				}
			}
		}
		return pair;
	}

	/**
	 * Walks remainder one character at a time; current holds every candidate split so far and is
	 * changed in place, previous is the trie node inside the syllable being read (null at a
	 * syllable start), and an empty set afterwards means no split fits.
	 */
	protected static void expandPattern(String remainder,
			Set<StringBuilder> current, CharTrie previous, CharTrie root,
			boolean queryHasWildcard, int toneCount) {
		boolean isFirstLetter = previous == null;
		CharTrie preftrie = (previous == null) ? root : previous;
		// True when a syllable may end at this node, i.e. it holds the null end key.
		boolean noMoreInCurrentBranch = preftrie.containsKey(null);
		if (remainder.length() == 0) {
			// With a wildcard, finished candidates get tone 0 and an unfinished syllable empties
			// the set, unless input ended at a syllable start, which leaves the set as is.
			if (queryHasWildcard) {
				if (preftrie == root)
					return;
				if (noMoreInCurrentBranch) {
					appendDigit(0, current);
				} else {
					current.clear();
				}
			} else if (noMoreInCurrentBranch) {
				// Without a wildcard, a node that can both end and continue keeps each candidate
				// open and adds a copy closed with '0'; a node that cannot end leaves candidates
				// open for the suffixed set.
				if (preftrie.size() > 1) {
					// if more letters, make this branch
					Set<StringBuilder> isolated = new HashSet<StringBuilder>();
					for (StringBuilder builder : current) {
						isolated.add(new StringBuilder(builder.toString())
								.append('0'));
					}
					current.addAll(isolated);
				} else {
					appendDigit(0, current);
				}
			}
			return;
		}

		Character nextChar = remainder.charAt(0);

		if (!Character.isLetter(nextChar)) {
			if (Character.isDigit(nextChar)) {
				// A digit is a tone; one above toneCount becomes 0, e.g. 7 with four tones.
				int tone = Integer.parseInt(String.valueOf(nextChar));
				if (tone > toneCount) {
					tone = 0;
				}
				// a tone is only allowed where a syllable can end
				if (!isFirstLetter && noMoreInCurrentBranch) {
					appendDigit(tone, current);
				} else {
					// Emptying the set here means the whole pattern yields no candidates.
					current.clear();
					return;
				}
				remainder = remainder.substring(1);
				// A null node makes the next character start a new syllable.
				preftrie = null;
			} else {
				// Any other non-letter is copied into every candidate and also ends the current
				// syllable.
				appendChar(nextChar, current);
				remainder = remainder.substring(1);
				preftrie = null;
			}
			expandPattern(remainder, current, preftrie, root, queryHasWildcard,
					toneCount);
			return;
		}

		boolean isPrefix = preftrie.containsKey(nextChar);
		if (isPrefix) {
			preftrie = preftrie.get(nextChar);
			if (noMoreInCurrentBranch) {
				// The node both continues with this letter and could end a syllable, so the walk
				// forks. With trie {"xi","xian"} and "xian": at 'a', "xi0" restarts "an" from the
				// root, which has no 'a' and so empties, while "xia" goes on to "xian0"; the set
				// ends as {"xian0"}.
				Set<StringBuilder> letterTerminated = new HashSet<StringBuilder>();
				for (StringBuilder builder : current) {
					letterTerminated.add(new StringBuilder(builder.toString())
							.append(nextChar));
				}
				// branch out
				appendDigit(0, current);
				// The closed copy re-reads the same letter from the root, since remainder is not
				// shortened here.
				expandPattern(remainder, current, null, root,
						queryHasWildcard, toneCount);
				expandPattern(remainder.substring(1), letterTerminated,
						preftrie, root, queryHasWildcard, toneCount);
				current.addAll(letterTerminated);
				return;
			} else {
				appendChar(nextChar, current);
				remainder = remainder.substring(1);
			}
		} else if (noMoreInCurrentBranch) {// prefix isn't even a word prefix
			// The letter cannot extend this syllable but the syllable can end, so it closes with 0
			// and the same letter is re-read as a new syllable.
			appendDigit(0, current);
			preftrie = null;
		} else {// short-circuit
			/*
			 * If the letter is not a valid prefix, and the current branch
			 * cannot end here, shortcircuit immediately
			 */
			current.clear();
			return;
		}
		expandPattern(remainder, current, preftrie, root, queryHasWildcard,
				toneCount);
	}

	/**
	 * Does nothing on an empty set, so a digit never starts a candidate.
	 */
	private static void appendDigit(int digit, Set<StringBuilder> current) {
		String digitText = String.valueOf(digit);
		if (current.isEmpty())
			return;
		for (StringBuilder builder : current) {
			builder.append(digitText);
		}
	}

	/**
	 * On an empty set this starts the first candidate; otherwise a space goes before the character
	 * whenever the previous one is not a letter, so "ma1" then 'n' gives "ma1 n".
	 */
	private static void appendChar(char ch, Set<StringBuilder> all) {
		if (all.isEmpty()) {
			all.add(new StringBuilder(String.valueOf(ch)));
		} else {
			for (StringBuilder builder : all) {
				if (!Character.isLetter(builder.charAt(builder.length() - 1))) {
					builder.append(' ');
				}
				builder.append(ch);
			}
		}
	}

	/**
	 * @param tone
	 *            1 - based tone. Tones outside 1 to 4 return the base char
	 *            unchanged, except that 'v' becomes '\u00fc'
	 */
	public static char toneVariant(char base, int tone) {
		// Each TONE_MAP string holds one character per tone 1 to 4, read at tone - 1; a whitespace
		// slot means that tone has no form for base.
		String variants = PhoneticUtils.TONE_MAP.get(base);
		if (variants != null && tone >= 1 && tone <= 4) {
			char toned = variants.charAt(tone - 1);
			if (Character.isWhitespace(toned)) {
				// if this tone doesn't exist for base,
				// return the base with no tone
				return base;
			}
			return toned;
		}
		return base == 'v' ? '\u00fc' : base;
	}

	public static String getDisplayHanzi(HanziWord word,
			ChineseSettings.ChineseVariant pref) {
		// A null preference counts as traditional; whichever form is null falls back to the other.
		boolean simplified = pref != null && pref.isSimplified();
		String hanzi = simplified ? word.getSimplified() : word
				.getTraditional();
		if (hanzi == null) {
			hanzi = simplified ? word.getTraditional() : word
					.getSimplified();
		}
		return hanzi;
	}

	/**
	 * Only a URI with exactly three keys (traditional, simplified, phonetic) gives a result. It
	 * takes keys[1] when simplified is preferred, else keys[0], and falls back to the other when
	 * null.
	 */
	public static String getHanziFromUri(Uri uri, ChineseSettings pref) {
		String[] keys = UriHelper.parseKeys(uri);
		if (keys == null)
			return null;
		if (keys.length != 3)
			return null;
		boolean simplified = pref != null && pref.isSimplified();
		String displayText = simplified ? keys[1] : keys[0];
		if (displayText == null) {
			displayText = simplified ? keys[0] : keys[1];
		}
		return displayText;
	}

}
