/*
 * Builds a word from pieces appended in order, keeping two parallel records: the list of
 * SimpleWord runs, and a HanziBuilderList fed the same runs, along with running flags, simple
 * status and syllable bounds. build picks its result by counting: no runs gives the language's
 * EmptyWord and one run gives that run. More runs give either the builder's single word or a
 * ChainedWord over the runs and every word the builder yields. ChainedWord.lookup and filter use
 * this class to rebuild after runs change.
 */
package com.lannora.dictroid.word.zh;

import com.lannora.dictroid.util.Language;
import com.lannora.dictroid.word.zh.phonetic.SimplePhonetic;

import java.util.ArrayList;
import java.util.List;

public class WordBuilder {

    static String tag = "WordBuilder";

    private final List<SimpleWord> runs = new ArrayList<SimpleWord>();

    private int flags = 0;

    private boolean simple = false;

    private int minLength = 0;

    private int maxLength = 0;

    private final Language language;

    private final HanziBuilderList builder;

    public WordBuilder(Language language) {
        this.language = language;
        this.builder = new HanziBuilderList(language);
    }

    /**
     * The order of the checks matters: a SimpleWord is taken as one run before the MatchableZhWord
     * branch, which instead adds each run that matchesPattern visits. A WordHolder is unwrapped
     * and appended through a recursive call, then returns early so its flags and lengths are not
     * counted twice. Null or empty words add nothing, and unknown types throw
     * IllegalStateException.
     */
    public void append(ZhMatchable word) {
        if (ZhWordUtils.isNullOrEmpty(word))
            return;
        if (word instanceof WordBuilder) {
            WordBuilder that = (WordBuilder) word;
            this.runs.addAll(that.runs);
            this.builder.crossWith(that.builder);
        } else if (word instanceof SimpleWord) {
            SimpleWord run = (SimpleWord) word;
            this.runs.add(run);
            this.builder.addItem(run);
        } else if (word instanceof MatchableZhWord) {
            final MatchableZhWord matchable = (MatchableZhWord) word;
            matchable.matchesPattern(new SimpleWordVisitor() {
                @Override
                public boolean visit(SimpleWord run) {
                    runs.add(run);
                    builder.addItem(run);
                    return true;
                }
            });
        } else if (word instanceof WordHolder) {
            append(((WordHolder) word).getWord());
            return;
        } else {
            throw new IllegalStateException("word type unknown: " + word);
        }
        // These four values become ChainedWord's flags, simple, minLength and maxLength. Appending
        // words spanning 2..2 and 1..3 syllables gives minLength 3 and maxLength 5.
        this.flags = ZhWordUtils.combineFlags(this.flags,
                word.getFlags());
        // Once any appended word is simple, the result stays simple.
        this.simple |= word.isSimple();
        this.minLength += ZhWordUtils.minSyllableCount(word);
        this.maxLength += ZhWordUtils.maxSyllableCount(word);
    }

    /**
     * Converts the text arguments to strings, keeping null as null, and drops the piece when
     * wordFromHanziAndPhonetic returns null.
     */
    public void appendText(CharSequence nextHanzi, CharSequence nextHanziPron,
            SimplePhonetic nextPhonetic) {
        HanziWord append = ZhWordUtils.wordFromHanziAndPhonetic(
                nextHanzi == null ? null : nextHanzi.toString(),
                nextHanziPron != null ? nextHanziPron.toString() : null,
                nextPhonetic, language);
        if (append != null)
            append(append);
    }

    public ZhMatchable build() {
        switch (runs.size()) {
        case 0:
            return EmptyWord.of(language);
        case 1:
            return runs.get(0);
        default:
            switch (builder.size()) {
            case 0:
                throw new IllegalStateException(
                        "no simple runs but builder not empty: " + this);
            case 1:
                return builder.firstWord();
            default:
                final List<HanziWord> words = new ArrayList<HanziWord>();
                builder.forEachWord(new HanziWordPredicate() {
                    @Override
                    public boolean test(HanziWord word) {
                        words.add(word);
                        return true;
                    }
                });
                // The runs are copied into a new list, so later appends to this builder do not
                // alter the ChainedWord's runs; the language comes from the first run, not from
                // this builder.
                return new ChainedWord(new ArrayList<SimpleWord>(runs), words,
                        flags, simple, minLength, maxLength,
                        runs.get(0).getLanguageKey());
            }
        }

    }
}
