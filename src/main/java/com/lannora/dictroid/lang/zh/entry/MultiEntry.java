/*
 * Collects entries for one Chinese word, possibly from several dictionaries, under a single item.
 * merge builds the starting word, turning each character whose header syllable differs into an
 * alternative pronunciation. addEntry filters an incoming entry's word through matches; when
 * something survives, it stores the entry as a header and feeds the filtered word into the
 * accumulator. resolve queries each host dictionary not yet in the consulted set, adding its
 * entries, and falls back to the host's group when no header was collected. The sense, display and
 * pronunciation accessors prefer this entry's own values and fall back to the first header.
 */
package com.lannora.dictroid.lang.zh.entry;

import android.util.Pair;

import com.lannora.dictroid.dict.Dictionary;
import com.lannora.dictroid.lang.zh.ChineseLanguageHost;
import com.lannora.dictroid.lang.zh.ZhDictionary;
import com.lannora.dictroid.merge.Annotation;
import com.lannora.dictroid.merge.KeyedEntry;
import com.lannora.dictroid.merge.MergedEntry;
import com.lannora.dictroid.merge.WordEntry;
import com.lannora.dictroid.merge.ResolvableEntry;
import com.lannora.dictroid.util.Language;
import com.lannora.dictroid.util.StringHelper;
import com.lannora.dictroid.word.WordConverter;
import com.lannora.dictroid.word.WordFilter;
import com.lannora.dictroid.word.WordSense;
import com.lannora.dictroid.word.zh.AltPhoneticWord;
import com.lannora.dictroid.word.zh.HanziVisitor;
import com.lannora.dictroid.word.zh.HanziWord;
import com.lannora.dictroid.word.zh.HanziWordPredicate;
import com.lannora.dictroid.word.zh.WordAccumulator;
import com.lannora.dictroid.word.zh.WordBuilder;
import com.lannora.dictroid.word.zh.ZhMatchable;
import com.lannora.dictroid.word.zh.ZhSyllableEntry;
import com.lannora.dictroid.word.zh.ZhWord;
import com.lannora.dictroid.word.zh.ZhWordUtils;
import com.lannora.dictroid.word.zh.phonetic.MutablePhoneticSequence;
import com.lannora.dictroid.word.zh.phonetic.PhoneticSyllable;
import com.lannora.dictroid.word.zh.phonetic.PhoneticUtils;
import com.lannora.dictroid.word.zh.phonetic.SimplePhonetic;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Represents a combination of one or more Chinese entries possibly from
 * multiple dictionaries.
 */
public class MultiEntry extends ZhEntryItem<WordAccumulator> implements MergedEntry<ZhWord,
        HanziWord> {

    private static String TAG = "MultiEntry";

    /**
     * Dictionaries already consulted. isPrimary compares this set with the host's full set, and
     * resolve relies on add returning false to skip any dictionary that is already present.
     */
    protected final Set<Dictionary<ZhWord, HanziWord>> dictionaries = new
            HashSet<Dictionary<ZhWord, HanziWord>>();

    /**
     * Entries accepted through addHeader, in insertion order. Index 0 supplies the fallback sense,
     * display text and pronunciation.
     */
    protected final List<EntryHeader> headers = new
            ArrayList<EntryHeader>();

    /**
     * Delegates to resolve, so unwrapping may query dictionaries and grow both dictionaries and
     * headers.
     */
    @Override
    public ResolvableEntry unwrap() {
        return resolve();
    }

    /**
     * Builds an entry for the given word; where a syllable of the header
     * differs from the word's own, both are kept as alternative pronunciations.
     *
     * @param word   the word from the Chinese dictionary
     * @param header the header pronunciation, or null
     * @return the resulting entry
     */
    public static MultiEntry merge(HanziWord word, SimplePhonetic header, Annotation meta, ChineseLanguageHost
            host) {
        // With no header pronunciation there is nothing to compare, and the word is used
        // unchanged.
        if (header == null)
            return new MultiEntry(word, meta, host);
        final Language language = word.getLanguageKey();
        // Indexed by the visitor's character position, so the header must supply at least as many
        // syllables as the word has characters.
        final List<PhoneticSyllable> syllables = PhoneticUtils.toSyllableList(header);
        WordBuilder builder = new WordBuilder(language);
        word.forEachHanzi(new HanziVisitor() {

            @Override
            public boolean visit(int i, ZhSyllableEntry hanziWord) {
                PhoneticSyllable wordSyllable = hanziWord.getLexeme();
                PhoneticSyllable headerSyllable = syllables.get(i);
                // For example, a header syllable hao3 on a character whose own lexeme is hao4
                // gives the sequence [hao4, hao3], with the word's own syllable first. A null or
                // equal header syllable keeps the character entry as it is.
                if (headerSyllable != null && !headerSyllable.equals(wordSyllable)) {
                    MutablePhoneticSequence alternatives = new MutablePhoneticSequence(language);
                    alternatives.add(wordSyllable);
                    alternatives.add(headerSyllable);
                    builder.append(new AltPhoneticWord(hanziWord, alternatives, language));
                } else {
                    builder.append(hanziWord);
                }
                return true;
            }
        });
        ZhMatchable resultWord = builder.build();
        return new MultiEntry(resultWord, meta, host);
    }

    public MultiEntry(HanziWord initialWord, ChineseLanguageHost zhLang) {
        // An accumulator is created only when hasAllForms is false; otherwise source stays null
        // and the word itself backs the entry. No annotation is attached.
        this(initialWord, ZhWordUtils.hasAllForms(initialWord) ? null : WordAccumulator.of(
                initialWord), null, zhLang);
    }

    public MultiEntry(ZhMatchable initialWord, Annotation meta, ChineseLanguageHost zhLang) {
        // Same accumulator rule as the two-argument constructor, but the given annotation is kept.
        this(initialWord, !ZhWordUtils.hasAllForms(initialWord) ? WordAccumulator.of((initialWord)) : null, meta,
                zhLang);
    }

    public MultiEntry(ZhMatchable initialWord, WordAccumulator source, Annotation meta, ChineseLanguageHost zhLang) {
        // source may be null, in which case addHeader only grows the header list.
        super(initialWord, source, meta, zhLang);
    }

    public void loadDictionaries() {
        // Marks every host dictionary as consulted, so a later resolve queries none of them.
        dictionaries.addAll(host.getAllDictionaries());
    }

    public boolean addDictionary(Dictionary<ZhWord, HanziWord> dictionary) {
        return dictionaries.add(dictionary);
    }

    @Override
    public List<EntryHeader> getHeaders() {
        return headers;
    }

    /**
     * @return true if one of the merged entries is offensive
     */
    @Override
    public boolean isOffensive() {
        // true as soon as any header is offensive; with no headers the result is false.
        for (EntryHeader header : headers) {
            if (header.isOffensive()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Attempts to add the given entry to this
     *
     * @param entry the entry to attempt to merge
     * @return true if the merge was successful, and false otherwise
     */
    public boolean addEntry(WordEntry<ZhWord, HanziWord> entry) {
        // Keeps only the senses of the entry's word that pass matches. A null result means nothing
        // matched, so the entry is rejected and headers stay unchanged.
        final ZhMatchable header = ZhWordUtils.filter(ZhWordUtils.asWord(entry.getWord()), new
                WordFilter() {
                    @Override
                    public boolean matches(WordSense word) {
                        return MultiEntry.this.matches((HanziWord) word);
                    }
                });
        if (header == null) {
            return false;
        }
        addHeader(entry, header);
        return true;
    }

    /**
     * A word that contains the headword always matches. Otherwise a simple entry word never
     * matches. For a compound, the result comes from forEachSimpleWord with a predicate that is
     * true for each sub-word not containing the word.
     */
    public boolean matches(final HanziWord word) {
        // match based on word
        if (!word.contains(headword)) {

            // if it's a simple word, don't match it to any other word
            if (ZhWordUtils.isSimpleWord(zhWord)) {
                return false;
            }
            // if word doesn't match ANY sub-word, we can't add it
            if (ZhWordUtils.forEachSimpleWord(zhWord, new
                    HanziWordPredicate() {
                        @Override
                        public boolean test(HanziWord w) {
                            return !w.contains(word);
                        }
                    })) {
                return false;
            }
        }
        return true;
    }

    public void addHeader(WordEntry<ZhWord, HanziWord> entry, ZhWord header) {
        // Checked before anything is stored, so a null header leaves headers and source untouched.
        if (header == null) {
            throw new NullPointerException("header null");
        }
        // The entry must be an EntryHeader; any other WordEntry throws ClassCastException here.
        headers.add((EntryHeader) entry);
        if (source != null) {
            source.accept(header);
        }
    }

    @Override
    public boolean isPrimary() {
        // True only when the consulted set equals the host's set exactly, so an extra dictionary
        // added through addDictionary keeps this false.
        return dictionaries.equals(host.getAllDictionaries());
    }

    /**
     * Queries every dictionary not yet consulted for entries matching the
     * headword; if no entry was added, falls back to the host's entry for
     * the headword.
     *
     * @return the resolved entry, or this one
     */
    public ZhEntryView resolve() {
        if (isPrimary()) {
            return this;
        }
        for (ZhDictionary dictionary : getZhLanguage()
                .getAllDictionaries()) {
            // only query dictionaries that were not consulted before
            if (!addDictionary(dictionary)) {
                continue;
            }
            List<KeyedEntry<ZhWord, HanziWord>> resolvedEntries;
            resolvedEntries = dictionary.getEntries(com.lannora.dictroid
                    .search.SearchType.Mode.DEFAULT, headword);
            if (resolvedEntries == null) {
                continue;
            }
            for (KeyedEntry<ZhWord, HanziWord> entry : resolvedEntries) {
                // addEntry's result is ignored, so entries that do not match are dropped silently.
                addEntry(entry);
            }
        }
        // Only when no header was collected: the host's group for the headword replaces this entry
        // and receives this entry's annotation. A null group leaves this entry as the result.
        if (headers.isEmpty()) {
            ZhEntryGroup group = getZhLanguage()
                    .getEntryForWord(headword, null);
            if (group == null) {
                return this;
            }
            group.setMeta(meta);
            return group;
        }
        return this;
    }

    @Override
    public Annotation getSense() {
        // The entry's own annotation wins. Otherwise the first header's sense is used, and the
        // result is null when both are missing.
        if (meta == null && !headers.isEmpty()) {
            return headers.get(0).getSense();
        }
        return meta;
    }

    @Override
    public CharSequence getDisplayText(boolean html) {
        CharSequence summary = super.getDisplayText(html);
        // A blank summary of the entry's own falls back to the first header's text.
        if (StringHelper.isBlank(summary) && !headers.isEmpty()) {
            summary = headers.get(0).getDisplayText(html);
        }
        return summary;
    }

    @Override
    public Pair<CharSequence, Boolean> getDisplayAndFlag() {
        Pair<CharSequence, Boolean> pron = super.getDisplayAndFlag();
        // Without a pronunciation of its own, the entry borrows the first header's pair. The
        // result is null when there are no headers either.
        if (pron == null && !headers.isEmpty()) {
            return headers.get(0).getDisplayAndFlag();
        }
        return pron;
    }

    @Override
    public CharSequence getFormattedText(boolean html, boolean annotate, WordConverter converter) {
        // Uses ZhEntryItem.formatText, which formats the accumulated source word when one exists.
        return formatText(html, annotate, converter);
    }

    @Override
    public boolean isSingleEntry() {
        return false;
    }
}
