/*
 * Collects per-character entries, each pairing a character with an optional phonetic syllable, and
 * turns them into a HanziWord on build. No entries give an empty word, one entry is returned
 * itself, and more are combined. Entries come from whole words, from characters paired by position
 * with a phonetic breakdown, or from another builder. Every mutation resets the cached fields.
 */
package com.lannora.dictroid.word.zh;

import com.lannora.dictroid.util.Language;
import com.lannora.dictroid.word.zh.phonetic.PhoneticBuilder;
import com.lannora.dictroid.word.zh.phonetic.PhoneticSyllable;
import com.lannora.dictroid.word.zh.phonetic.PhoneticUtils;
import com.lannora.dictroid.word.zh.phonetic.SimplePhonetic;

import java.util.ArrayList;
import java.util.List;

public class HanziWordBuilder {
	final private List<ZhSyllableEntry> entries;


	private final Language options;
	static final String TAG = "HanziWordBuilder";

	// cached values
	private int cachedIndex = -1;
	private StringBuilder readingBuilder = null;
	private StringBuilder toneBuilder = null;
	private PhoneticBuilder cache = null;

	public HanziWordBuilder(Language options) {
		this.entries = new ArrayList<ZhSyllableEntry>();
		this.options = options;
	}

	public HanziWordBuilder(List<ZhSyllableEntry> entries, Language options) {
		// The given list is used directly, so later additions also change the caller's list; copy
		// passes a fresh list so the two builders do not share one.
		this.entries = entries;
		this.options = options;
	}

	HanziWordBuilder copy() {
		return new HanziWordBuilder(new ArrayList<ZhSyllableEntry>(this.entries), options);
	}

	private void invalidateCache() {
		this.cachedIndex = -1;
		this.readingBuilder = null;
		this.toneBuilder = null;
		this.cache = null;
	}

	public HanziWordBuilder appendAll(HanziWordBuilder b) {
		// Returns early so the cache is not reset when nothing is added.
		if (b.entries.isEmpty()) {
			return this;
		}
		this.entries.addAll(b.entries);
		invalidateCache();
		return this;
	}

	public HanziWordBuilder addWord(HanziWord word) {
		if (word.isEmpty()) {
			return this;
		}
		word.forEachHanzi(new HanziVisitor() {
			@Override
			public boolean visit(int position, ZhSyllableEntry chinese) {
				HanziWordBuilder.this.addEntry(chinese);
				return true;
			}
		});
		return this;
	}

	public HanziWordBuilder addHanzi(final ZhWordPart hanzis,
									 final SimplePhonetic phonetic) {
		final List<PhoneticSyllable> syllables = PhoneticUtils
				.toSyllableList(phonetic);

		hanzis.visitSyllables(new SyllableVisitor() {

			@Override
			public boolean visit(int position, ZhSyllable hanzi) {
				// Each character takes the syllable at its own position; a missing or shorter
				// phonetic gives null syllables, e.g. three characters with two syllables leave
				// the third unpaired.
				PhoneticSyllable syllable = syllables != null
						&& position < syllables.size() ? syllables.get(position)
						: null;
				HanziWordBuilder.this.addCharacter(hanzi, syllable);
				return true;
			}
		});

		return this;
	}

	public HanziWordBuilder addEntry(ZhSyllableEntry entry) {
		this.entries.add(entry);
		invalidateCache();
		return this;
	}

	public HanziWordBuilder addCharacter(ZhSyllable hanzi,
										 PhoneticSyllable syllable) {
		return addEntry(new ZhSyllableEntry(hanzi, syllable, options));
	}

	public HanziWord build() {
		switch (entries.size()) {
			case 0:
				return EmptyWord.of(options);
			case 1:
				// With one entry, that stored entry object is returned as the word itself.
				return entries.get(0);
			default:
				return ZhWordUtils.combineSyllables(entries, options);
		}
	}
}
