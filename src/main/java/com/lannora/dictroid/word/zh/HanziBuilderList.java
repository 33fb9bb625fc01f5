/*
 * Keeps alternative word builders that grow in parallel, so each builder spells out one
 * combination of alternatives. Adding a single word appends it to every builder. Adding several
 * alternatives multiplies the builders by a cartesian product, but only while the product stays at
 * most 25; past that, only the first alternative is appended. Results are read back by building
 * each builder, either only the first or all of them via forEachWord.
 */
package com.lannora.dictroid.word.zh;

import com.lannora.dictroid.util.Language;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * A collection of HanziWordBuilders and utility methods for combining them.
 * 
 * 
 */
public class HanziBuilderList implements Iterable<HanziWordBuilder> {
	private final List<HanziWordBuilder> builders;
	private final Language settings;

	public HanziBuilderList(Language settings) {
		this.builders = new ArrayList<HanziWordBuilder>();
		this.settings = settings;
	}

	public HanziWord firstWord() {
		return builders.isEmpty() ? null : builders.get(0).build();
	}

	/**
	 * Anything that is not a HanziWord must be a CompoundWord; any other type fails with
	 * ClassCastException.
	 */
	public void addItem(ZhMatchable item) {
		if (item instanceof HanziWord) {
			addWord((HanziWord) item);
		} else {
			addWordsOf((CompoundWord) item);
		}
	}

	public void addWordsOf(CompoundWord word2) {
		final List<HanziWord> list = new ArrayList<HanziWord>();
		// Collects every alternative of the compound word; returning true keeps the traversal
		// going to the end.
		word2.forEach(new HanziWordPredicate() {
			@Override
			public boolean test(HanziWord word) {
				list.add(word);
				return true;
			}
		});
		addWordList(list);
	}

	public void appendBuilder(HanziWordBuilder b) {
		// An empty list is seeded with one empty builder, so the appended entries have a builder
		// to land in.
		if (builders.isEmpty()) {
			builders.add(new HanziWordBuilder(settings));
		}
		for (HanziWordBuilder toAdd : builders) {
			toAdd.appendAll(b);
		}
	}

	public void crossWith(HanziBuilderList list2) {
		if (list2.size() == 0) {
			return;
		}

		if (list2.size() == 1) {
			appendBuilder(list2.builders.get(0));
			return;
		}

		if (this.builders.isEmpty()) {
			// The builder objects of list2 are added themselves, not copies, so later appends here
			// also change the builders held by list2.
			this.builders.addAll(list2.builders);
			return;
		}

		// cartesian product
		if (this.builders.size() * list2.size() <= 25) {
			// Example: 3 builders crossed with 4 gives 12, which is within 25, so each base is
			// copied once per extension; 6 by 5 gives 30 and goes to the else branch.
			List<HanziWordBuilder> toAdd = new ArrayList<HanziWordBuilder>(
					this.builders);

			// The originals are kept in toAdd before clearing, so each combination starts from an
			// unextended copy of its base.
			this.builders.clear();

			for (HanziWordBuilder base : toAdd) {
				for (HanziWordBuilder ext : list2) {
					HanziWordBuilder j = base.copy();
					j.appendAll(ext);
					this.builders.add(j);
				}
			}
		} else {
			// too many combinations: append only the first builder
			HanziWordBuilder h2 = list2.builders.get(0);
			for (HanziWordBuilder base : this.builders) {
				base.appendAll(h2);
			}
		}
	}

	public void addWordList(List<HanziWord> list) {
		if (list.isEmpty()) {
			return;
		}
		if (list.size() == 1) {
			addWord(list.get(0));
			return;
		}
		// cartesian product
		if (this.builders.isEmpty()) {
			// With no builders yet, each alternative starts its own builder, and the limit of 25
			// is not applied.
			for (HanziWord h : list) {
				HanziWordBuilder b = new HanziWordBuilder(settings);
				b.addWord(h);
				this.builders.add(b);
			}
		} else if (this.builders.size() * list.size() <= 25) {
			List<HanziWordBuilder> toAdd = new ArrayList<HanziWordBuilder>(
					this.builders);

			this.builders.clear();

			for (HanziWordBuilder base : toAdd) {
				for (HanziWord h : list) {
					HanziWordBuilder j = base.copy().addWord(h);
					this.builders.add(j);
				}
			}
		} else {
			// too many combinations: append only the first word
			HanziWord h2 = list.get(0);
			for (HanziWordBuilder base : this.builders) {
				base.addWord(h2);
			}
		}
	}

	public void addWord(HanziWord word) {
		if (this.builders.isEmpty()) {
			this.builders.add(new HanziWordBuilder(settings));
		}
		for (HanziWordBuilder builder : this.builders) {
			builder.addWord(word);
		}

	}

	@Override
	public Iterator<HanziWordBuilder> iterator() {
		return this.builders.iterator();
	}

	public int size() {
		return builders.size();
	}

	/**
	 * @param predicate
	 * @return true if all words are visited, false if visiting is halted
	 */
	public boolean forEachWord(HanziWordPredicate predicate) {
		for (int i = 0; i < builders.size(); i++) {
			if (!predicate.test(builders.get(i).build())) {
				return false;
			}
		}
		return true;
	}
}
