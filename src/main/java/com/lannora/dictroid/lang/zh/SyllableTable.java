/*
 * Stores syllables by base spelling, each array indexed by tone - 1, beside a sorted map and a
 * character trie that subclasses fill in; ChineseLanguage reads all three for phonetic parsing and
 * pattern splitting. Tone lookups fall back to subclass-created syllables for spellings missing
 * from the map. Prefix checks use a set built once, on demand, from the map keys.
 */
package com.lannora.dictroid.lang.zh;

import com.lannora.dictroid.util.Log;
import com.lannora.dictroid.util.StringHelper;
import com.lannora.dictroid.word.zh.phonetic.PhoneticSyllable;
import com.lannora.dictroid.word.zh.phonetic.PhoneticType;

import java.util.HashSet;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.SortedMap;

public abstract class SyllableTable<S extends PhoneticSyllable> {

	private static final String TAG = "SyllableTable";

	/**
	 * Key is a base spelling; slot tone - 1 holds that tone's syllable, e.g. "ma" tone 3 at index
	 * 2.
	 */
	protected Map<String, S[]> syllableMap;
	protected SortedMap<String, S> sortedEntries;
	protected ChineseLanguage.CharTrie charTrie;

	/**
	 * Built on the first hasPrefix call under double-checked locking; volatile lets other threads
	 * see the finished set. Keys added to syllableMap afterwards are not included.
	 */
	private volatile Set<String> normalizedPrefixes = null;
	protected final int maxTone;

	protected SyllableTable(int maxTone) {
		this.maxTone = maxTone;
	}

	/**
	 * Every leading substring of every key goes into the set, so key "ma" adds "m" and "ma"; the
	 * query is lowercased but keys are stored as they are, and blank input returns false.
	 */
	public boolean hasPrefix(String prefix) {
		if (StringHelper.isBlank(prefix))
			return false;
		if (normalizedPrefixes == null) {
			synchronized (this) {
				if (normalizedPrefixes == null) {
					Set<String> prefixes = new HashSet<String>();

					for (String entryKey : syllableMap.keySet()) {
						for (int i = 1; i <= entryKey.length(); i++) {
							prefixes.add(entryKey.substring(0, i));
						}
					}
					normalizedPrefixes = prefixes;
				}
			}
		}

		return normalizedPrefixes.contains(prefix
				.toLowerCase(Locale.US));
	}

	/**
	 * With one part null, only the other part is formatted.
	 */
	public String concatOnsetAndRime(Onset onset, Rime rime,
			PhoneticType phoneticType) {
		if (onset == null) {
			return rime.format(phoneticType);
		} else if (rime == null) {
			return onset.format(phoneticType);
		} else {
			return onset.format(phoneticType) + rime.format(phoneticType);
		}
	}

	public S getByTone(String syllable, int tone) {
		// Tones outside 1..maxTone return null before any lookup.
		if (tone < 1 || tone > maxTone) {
			return null;
		}
		S[] tones = syllableMap.get(syllable);
		if (tones != null) {
			// A known spelling returns its slot directly, which may itself be null; createSyllable
			// is tried only for spellings missing from the map.
			return tones[tone - 1];
		}
		// unknown syllable: try to create a legal one
		S created = createSyllable(syllable, tone);
		if (created != null) {
			Log.i(TAG, "Created non-standard legal syllable: " + syllable
					+ tone);
			return created;
		}

		return null;
	}

	protected abstract S createSyllable(String syllable, int tone);

	public Map<String, S[]> getSyllableMap() {
		return syllableMap;
	}

	public SortedMap<String, S> getSortedMap() {
		return sortedEntries;
	}

	public ChineseLanguage.CharTrie getCharTrie() {
		return charTrie;
	}

	/**
	 * Same trie shape as ChineseLanguage.buildCharTrie: a null key marks a syllable end.
	 */
	protected static ChineseLanguage.CharTrie buildCharTrie(String[] syllables) {
		ChineseLanguage.CharTrie trie = new ChineseLanguage.CharTrie();
		for (String syllable : syllables) {
			addToCharTrie(syllable, trie);
		}
		return trie;
	}

	private static void addToCharTrie(String syllable, ChineseLanguage.CharTrie trie) {
		Character c = (syllable == null || syllable.length() == 0) ? null
				: syllable.charAt(0);
		ChineseLanguage.CharTrie next;
		if (trie.containsKey(c)) {
			next = trie.get(c);
		} else {
			next = (c == null) ? null : new ChineseLanguage.CharTrie();
			trie.put(c, next);
		}
		if (c != null) {
			addToCharTrie(syllable.substring(1), next);
		}
	}

	public abstract boolean isKnownSyllable(String syllable);

	public abstract Onset[] getOnsets();

	public abstract Rime[] getRimes();
}
