/*
 * Builds a fixed, non-endless list of dictionary entries for a query source by running an ordered
 * series of matching rules against it. runRules picks the rule list: only exact matching for
 * indexed origins, otherwise exact, prefix, a default pass over the other languages, then suffix,
 * infix and spread. Each rule is spread across the source's queries and languages by applyRule,
 * applyRuleToQuery and applyRuleToEntry, which pass a per-language EntryCollector to the language
 * support. The collector filters, dedupes and stores the entries it accepts, and getCount and
 * getEntry read the collector of the current language. A false result from proceed at any step
 * unwinds the whole run.
 */
package com.lannora.dictroid.stream;

import android.net.Uri;

import com.lannora.dictroid.data.source.CyclableSource;
import com.lannora.dictroid.framework.Framework;
import com.lannora.dictroid.dict.Dictionary;
import com.lannora.dictroid.lang.LangQuery;
import com.lannora.dictroid.lang.LanguageSupport;
import com.lannora.dictroid.lang.SearchLang;
import com.lannora.dictroid.lang.WildcardMode;
import com.lannora.dictroid.lang.pinyin.PinyinRomanization;
import com.lannora.dictroid.merge.KeyedEntry;
import com.lannora.dictroid.merge.PositionedEntry;
import com.lannora.dictroid.merge.WordEntry;
import com.lannora.dictroid.util.Language;
import com.lannora.dictroid.util.Log;
import com.lannora.dictroid.util.StringHelper;
import com.lannora.dictroid.util.Settings;
import com.lannora.dictroid.word.Word;
import com.lannora.dictroid.word.WordConverter;
import com.lannora.dictroid.word.WordSense;
import com.hanpingchinese.common.report.ErrorReporter;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.SortedSet;

public class TqeStream<W extends Word, S extends WordSense> extends
        Stream<W, S> {

    /**
     * Supplies the queries, the current search language and language support, the origin and the
     * URI.
     */
    private final CyclableSource source;

    public TqeStream(CyclableSource source, Framework framework) {
        super(framework);
        this.source = source;
    }

    @Override
    public Uri getUri() {
        return source.getUri(context);
    }

    /**
     * Maps languages to collector instances.
     */
    private final Map<LanguageSupport<W, S>, TqeStream<W, S>.EntryCollector> collectorByLanguage = //
            new HashMap<LanguageSupport<W, S>, TqeStream<W, S>.EntryCollector>();

    /**
     * Creates collectors lazily, one per language, so calling getCount for a new language creates
     * an empty collector.
     */
    private TqeStream<W, S>.EntryCollector getCollector(LanguageSupport<W, S> language) {
        EntryCollector collector = collectorByLanguage.get(language);
        if (collector == null) {
            collector = createCollector();
            collectorByLanguage.put(language, collector);
        }
        return collector;
    }

    /**
     * Set when a non-terminal rule is reached while the stream still has no entries.
     */
    private boolean exhausted = false;

    /**
     * Set once the default rule has produced entries; runRules and the language and query loops
     * stop when it is set.
     */
    private boolean stopped = false;

    /**
     * Shared by all collectors of this stream and passed to each language's matcher in accept.
     */
    private final Set<WordSense> seenWords = Collections
            .synchronizedSet(new HashSet<WordSense>());

    private static final String TAG = "TqeStream";

    /**
     * Each matches method returning true means skip: the whole rule, one query, or one language
     * respectively; isTerminal marks rules whose being reached does not count as exhaustion.
     */
    private interface StreamRule {
        public boolean matchesStream(TqeStream<?, ?> stream);

        public boolean matchesQuery(TqeStream<?, ?> stream,
                                    LangQuery<?> searchQuery);

        public boolean matchesEntry(TqeStream<?, ?> stream,
                                    LangQuery<?> searchQuery, LanguageSupport<?, ?> language);

        public boolean isTerminal();
    }

    /**
     * Never skips the stream or a language; fixed serves both as the terminal flag and as the
     * argument passed to canHandleWith.
     */
    private static class ModeRule implements StreamRule {
        private final WildcardMode matchType;
        private final boolean fixed;

        public ModeRule(WildcardMode mode, boolean fixed) {
            this.matchType = mode;
            this.fixed = fixed;
        }

        public boolean matchesStream(TqeStream<?, ?> stream) {
            return false;
        }

        public boolean matchesQuery(TqeStream<?, ?> stream,
                                    LangQuery<?> searchQuery) {
            // Example: a SPREAD rule meeting a query in pinyin romanization skips that query;
            // every other mode and language combination runs.
            if (matchType == WildcardMode.SPREAD
                    && PinyinRomanization.getInstance().equals(
                    searchQuery.searchLang)) {
                return true;
            }
            return false;
        }

        public boolean matchesEntry(TqeStream<?, ?> stream,
                                    LangQuery<?> searchQuery, LanguageSupport<?, ?> language) {
            return false;
        }

        @Override
        public boolean isTerminal() {
            return fixed;
        }
    }

    /**
     * Skipped once the stream holds any entries; when it runs, it skips languages whose search
     * language is the query's own (compared by reference), so only the other languages are
     * queried.
     */
    private static final StreamRule defaultRule = new StreamRule() {

        @Override
        public boolean matchesStream(TqeStream<?, ?> stream) {
            return stream.getCount() != 0;
        }

        @Override
        public boolean matchesQuery(TqeStream<?, ?> stream,
                                    LangQuery<?> searchQuery) {
            return false;
        }

        @Override
        public boolean matchesEntry(TqeStream<?, ?> stream,
                                    LangQuery<?> searchQuery, LanguageSupport<?, ?> language) {
            return language.getDefinition().getSearchLang() != searchQuery.searchLang;
        }

        @Override
        public boolean isTerminal() {
            return true;
        }
    };

    private static final StreamRule[] noneRules = {new ModeRule(
            WildcardMode.NONE, true),};

    /**
     * Order matters: the default rule runs only if exact and prefix found nothing. Suffix, infix
     * and spread still run afterwards unless the default rule itself produced entries, and because
     * they are non-terminal, reaching them with no results sets exhausted.
     */
    private static final StreamRule[] allRules = {
            new ModeRule(WildcardMode.NONE, true),
            new ModeRule(WildcardMode.PREFIX, true), defaultRule,
            new ModeRule(WildcardMode.SUFFIX, false),
            new ModeRule(WildcardMode.INFIX, false),
            new ModeRule(WildcardMode.SPREAD, false),};

    @Override
    protected boolean runRules() {
        StreamRule[] rules;
        // Indexed origins get exact matching only.
        if (source.getOrigin().isIndexed()) {
            rules = noneRules;
        } else {
            rules = allRules;
        }
        for (StreamRule rule : rules) {
            if (!applyRule(rule)) {
                return false;
            }
            // Checked after each rule so that results from the default rule end the run.
            if (stopped) {
                break;
            }
        }
        return true;
    }

    private boolean applyRule(StreamRule rule) {
        if (!rule.matchesStream(this)) {
            // Exhaustion is recorded before the rule runs, so it reflects the count left by
            // earlier rules.
            if (getCount() == 0 && !rule.isTerminal()) {
                exhausted = true;
            }

            LangQuery<? extends SearchLang> searchQuery;
            if (source.hasLanguage() && source.isMultiLanguage()) {
                // The start language marks when the loop has cycled back; it is compared by
                // reference, and a null query ends the rule early with success.
                SearchLang startSegment = source.getSearchLang();
                do {
                    searchQuery = source.nextQuery();
                    if (searchQuery == null) {
                        return true;
                    }
                    if (!applyRuleToQuery(searchQuery, rule)) {
                        return false;
                    }
                } while (!stopped && source.hasLanguage()
                        && source.getNextSearchLang() != startSegment);
            } else {
                searchQuery = source.nextQuery();
                if (searchQuery != null)
                    if (!applyRuleToQuery(searchQuery, rule)) {
                        return false;
                    }
            }

        }
        return true;
    }

    private boolean applyRuleToQuery(
            LangQuery<? extends SearchLang> searchQuery, StreamRule rule) {
        // The query is skipped when the rule asks for that; proceed is consulted before any
        // language is tried.
        if (searchQuery != null && !rule.matchesQuery(this, searchQuery)) {
            if (!proceed(false)) {
                return false;
            }

            if (source.hasLanguage() && source.hasLanguageGroup()) {
                // save current language
                Language key = source.getSupport().getKey();
                do {
                    if (!applyRuleToEntry((LanguageSupport<W, S>) source.getSupport(), searchQuery, rule)) {
                        return false;
                    }
                } while (!stopped && source.hasLanguage()
                        && source.getCurrentSupport().getKey() != key);
            } else if (!applyRuleToEntry((LanguageSupport<W, S>) source.getSupport(), searchQuery, rule)) {
                return false;
            }
        }
        return true;
    }

    private boolean applyRuleToEntry(LanguageSupport<W, S> language,
                                     LangQuery<?> searchQuery, StreamRule rule) {
        if (searchQuery != null && !rule.matchesEntry(this, searchQuery, language)) {
            if (!proceed(false)) {
                return false;
            }
            // The default rule calls canHandle only while nothing has been collected; every other
            // rule in both arrays is a ModeRule, so the cast holds for them.
            if (rule == defaultRule) {
                if (getCount() == 0) {
                    if (!matchQuery(searchQuery, language)) {
                        return false;
                    }
                    // stop applying further rules once results were found
                    if (getCount() != 0) {
                        stopped = true;
                    }
                }
            } else {
                ModeRule modeRule = (ModeRule) rule;
                if (!matchSpec(searchQuery, modeRule.matchType,
                        modeRule.fixed, language)) {
                    return false;
                }
            }
        }
        return true;
    }

    private boolean matchQuery(LangQuery<?> searchQuery, LanguageSupport<W, S> language) {
        return language.canHandle(searchQuery, getCollector(language));
    }

    public boolean matchSpec(LangQuery<?> searchQuery, WildcardMode wildcard,
                             boolean fixed, LanguageSupport<W, S> language) {
        return language.canHandleWith(searchQuery, wildcard, fixed,
                getCollector(language));
    }

    /**
     * Returns <code>true</code> if a non-terminal rule was reached while
     * there were still no results.
     */
    public boolean isExhausted() {
        return exhausted;
    }

    /**
     * The offensive-word setting is read once per collector, so later changes do not affect
     * existing collectors.
     */
    private TqeStream<W, S>.EntryCollector createCollector() {
        boolean blockOffensive = Settings.get(context).isBlockOffensive();
        return new EntryCollector(blockOffensive);
    }

    private Dictionary<W, S> dictionary;

    /**
     * Runs on the first accepted-to-check entry while the count is 0: it refreshes the source and
     * records the first of the language's sorted dictionaries, or null when there are none.
     */
    private void setDictionary(WordEntry<W, S> entry) {
        source.refresh();
        SortedSet<? extends Dictionary<W, S>> dictionaries = entry.getLanguage()
                .getDictionaries();
        dictionary = dictionaries.isEmpty() ? null : dictionaries.first();
    }

    private class EntryCollector implements EntrySink<W, S> {

        /**
         * Unlike seenWords, these IDs are per collector, so the same ID can appear under different
         * languages.
         */
        private final Set<Long> seenIds = Collections
                .synchronizedSet(new HashSet<Long>());

        private final List<WordEntry<?, ?>> entries = Collections
                .synchronizedList(new ArrayList<WordEntry<?, ?>>());

        /**
         * When the first entry is a PositionedEntry, every later entry skips the ID dedupe and the
         * matcher requirement.
         */
        private boolean hasUserEntry = false;
        private final boolean blockOffensive;

        private EntryCollector(boolean blockOffensive) {
            this.blockOffensive = blockOffensive;
        }

        /**
         * proceed is called before the entry, and again with whether it was accepted.
         */
        @Override
        public boolean addEntry(WordEntry<W, S> entry) {
            if (!proceed(false)) {
                return false;
            }
            if (entry != null) {
                boolean added = accept(entry);
                if (!proceed(added)) {
                    return false;
                }
            }
            return true;
        }

        /**
         * Null throws; an empty collection still calls proceed(false) once; otherwise acted is
         * true if any entry was accepted, and proceed is called once for the whole batch.
         */
        @Override
        public boolean addEntries(Collection<? extends WordEntry<W, S>> entries) {
            if (entries == null) {
                throw new NullPointerException("entries null");
            }
            boolean acted;
            if (entries.isEmpty()) {
                acted = false;
            } else {
                acted = false;
                for (WordEntry<W, S> entry : entries) {
                    acted |= accept(entry);
                }
            }
            if (!proceed(acted)) {
                return false;
            }
            return true;
        }

        private boolean accept(WordEntry<W, S> entry) {
            // getCount reads the collector of the stream's current language, which may not be this
            // one.
            if (getCount() == 0) {
                if (entry instanceof PositionedEntry<?, ?>) {
                    hasUserEntry = true;
                }
                setDictionary(entry);
            }

            // apply profanity filter according to user settings
            if (blockOffensive && entry.isOffensive()) {
                Log.w(TAG, "Blocked offensive word: " + entry.getDefaultWord());
                return false;
            }

            // avoid duplicates
            boolean keyed = entry instanceof KeyedEntry;
            // The ID is recorded even if the entry is rejected later on, so a repeat of it is
            // refused unless hasUserEntry is set.
            if (keyed) {
                // dedupe according to unique ID
                KeyedEntry<?, ?> keyedEntry = (KeyedEntry<?, ?>) entry;
                boolean newId = seenIds.add(keyedEntry.getId());
                if (!hasUserEntry && !newId) {
                    return false;
                }
            }

            // Evaluated for every entry that gets this far, even when another condition below
            // would accept it anyway.
            boolean matched = entry.getLanguage().getMatcher()
                    .matches(entry.getWord(), seenWords);

            // Reads as (keyed and from the first dictionary) or hasUserEntry or matched; for
            // example, a keyed entry from the recorded dictionary is kept even when the matcher
            // says no.
            if (keyed && dictionary == ((KeyedEntry<?, ?>) entry).getDictionary()
                    || hasUserEntry || matched) {
                entries.add(entry);
                return true;
            }

            return false;
        }
    }

    @SuppressWarnings("unchecked")
    private List<WordEntry<W, S>> getEntries() {
        LanguageSupport<W, S> language = getLanguage();
        if (language == null) {
            return null;
        }
        return (List<WordEntry<W, S>>) (List<?>) getCollector(language).entries;
    }

    @Override
    public int getCount() {
        List<WordEntry<W, S>> entries = getEntries();
        if (entries == null) {
            return 0;
        }
        return entries.size();
    }

    @Override
    public WordEntry<W, S> getEntry(int position) {
        List<WordEntry<W, S>> entries = getEntries();
        if (entries == null) {
            return null;
        }
        // An out-of-range position is reported and gives null instead of an exception.
        if (position >= entries.size()) {
            ErrorReporter.reportException("indexOutOfBounds", null, String.valueOf(this));
            return null;
        }
        return entries.get(position);
    }

    @Override
    public boolean isEndless() {
        return false;
    }

    @Override
    public long getPosition(int index) {
        // Positions are simply the list indexes.
        return index;
    }

    /**
     * Returns null when the source reports hasLanguage, which is also when getLanguage returns
     * null.
     */
    public SearchLang getSegment() {
        if (source.hasLanguage()) {
            return null;
        }
        return source.getSearchLang();
    }

    public String getSourceName() {
        return source.getOrigin().getName();
    }

    @Override
    public WordConverter<W, S> getSearchWord() {
        LanguageSupport<W, S> language = getLanguage();
        if (language == null) {
            return null;
        }
        // Returns null when the query text is blank, so no converter is built for empty input.
        String queryText = source.getSearchQuery().getText();
        if (StringHelper.isBlank(queryText)) {
            return null;
        }
        return language.getConverter(queryText);
    }

    @Override
    public LanguageSupport<W, S> getLanguage() {
        if (source.hasLanguage()) {
            return null;
        }
        return (LanguageSupport<W, S>) source.getSupport();
    }

    @Override
    public String toString() {
        return "tqeStream: " + source.getOrigin();
    }

    /**
     * Walks up the parent chain through derived streams; it returns null when it reaches any other
     * stream type, or when given null. Example: a ThrottledStream over a TqeStream returns that
     * parent.
     */
    public static TqeStream<?, ?> findTqeStream(QueryStream<?, ?> stream) {
        while (!(stream instanceof TqeStream<?, ?>)) {
            if (!(stream instanceof DerivedStream<?, ?, ?>)) {
                return null;
            }
            stream = ((DerivedStream<?, ?, ?>) stream).getParent();
        }
        return (TqeStream<?, ?>) stream;
    }
}
