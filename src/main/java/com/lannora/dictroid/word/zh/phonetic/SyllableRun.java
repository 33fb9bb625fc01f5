package com.lannora.dictroid.word.zh.phonetic;

import android.util.SparseArray;

import com.lannora.dictroid.util.Language;

/**
 * Phonetic corresponding to a run of unknown syllables of a given length.
 */
public class SyllableRun extends AbstractPhonetic {
    /**
     * The cache is keyed by length and language.
     */
    private static final SparseArray<SyllableRun> cache = new SparseArray<>();

    private final int length;

    private SyllableRun(int length, Language language) {
        super(language);
        this.length = length;
    }

    /**
     * @return the phonetic for a run of unknown syllables of the given length. Depending
     * on the provided length, may return {@link EmptyPhonetic}, {@link UnknownPhonetic}, or
     * {@link SyllableRun}.
     */
    public static SimplePhonetic ofLength(int length, Language language) {
        // Lengths 0 and 1 return other types, so every SyllableRun instance has length 2 or more.
        if (length < 0) {
            throw new IllegalArgumentException("length negative");
        }
        if (length == 0) {
            return EmptyPhonetic.getInstance(language);
        }
        if (length == 1) {
            return UnknownPhonetic.of(language);
        }
        int key = length * Language.values().length + language.ordinal();
        SyllableRun rv = cache.get(key);
        if (rv == null) {
            rv = new SyllableRun(length, language);
            cache.put(key, rv);
        }
        return rv;
    }

    @Override
    public boolean isEmpty() {
        return length == 0;
    }

    @Override
    public int getSyllableCount() {
        return this.length;
    }

    @Override
    public boolean matchesSyllable(SimplePhonetic query) {
        // A query with more syllables than this run can never match, so it fails without building
        // any text.
        if (query.getSyllableCount() > length) {
            return false;
        }
        String pinyin = PhoneticUtils.toPinyin(this);
        String queryPinyin = PhoneticUtils.toPinyin(query);
        return pinyin.startsWith(queryPinyin);
    }

    @Override
    public void writeTo(PhoneticVisitor sb) {
        // Writes one "?" syllable per position, so length 3 writes three unknown syllables.
        for (int i = 0; i < length; i++) {
            sb.appendSyllable(UnknownPhonetic.of(language), null);
        }
    }

    @Override
    public boolean visitSyllables(SyllableVisitor visitor) {
        // Stops at the first syllable the visitor rejects.
        for (int i = 0; i < length; i++) {
            if (!visitor.visit(UnknownPhonetic.of(language))) {
                return false;
            }
        }
        return true;
    }

    @Override
    public SimplePhonetic simplify() {
        return this;
    }
}
