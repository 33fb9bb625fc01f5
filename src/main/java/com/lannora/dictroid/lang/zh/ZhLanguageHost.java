/*
 * Serves one Chinese language's dictionary searches and display. The constructor registers hanzi,
 * phonetic and English search languages and one asset dictionary, and every search method walks
 * the sorted dictionary set in order. canHandleWith turns a query into GLOB patterns against the
 * trad, simp, phonetic or english column. canHandle, findMatches and findFirstMatch all rely on
 * segment, which splits text into dictionary words from left to right. Entries found this way feed
 * entry groups, row binding and audio lookup, and getReadings reads per-character readings from
 * the readings plugins.
 */
package com.lannora.dictroid.lang.zh;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.util.Pair;
import android.view.View;
import android.widget.TextView;

import com.lannora.dictroid.audio.AudioClip;
import com.lannora.dictroid.audio.PhoneticAudioManager;
import com.lannora.dictroid.data.DictSource;
import com.lannora.dictroid.dict.DictPlugin;
import com.lannora.dictroid.framework.Framework;
import com.lannora.dictroid.framework.Refreshable;
import com.lannora.dictroid.lang.LangQuery;
import com.lannora.dictroid.lang.LangSupport;
import com.lannora.dictroid.lang.SearchCategory;
import com.lannora.dictroid.lang.TermSetQuery;
import com.lannora.dictroid.lang.WildcardMode;
import com.lannora.dictroid.lang.english.EnglishSearchLang;
import com.lannora.dictroid.lang.zh.audio.ZhAudioEntry;
import com.lannora.dictroid.lang.zh.audio.ZhAudioPlugin;
import com.lannora.dictroid.lang.zh.entry.MultiEntry;
import com.lannora.dictroid.lang.zh.entry.ZhEntryGroup;
import com.lannora.dictroid.lang.zh.entry.ZhHeadwordLabels;
import com.lannora.dictroid.lang.zh.readings.ReadingsStore;
import com.lannora.dictroid.lang.zh.ui.ZhFeatures;
import com.lannora.dictroid.merge.EntryInfo;
import com.lannora.dictroid.merge.KeyedEntry;
import com.lannora.dictroid.merge.WordEntry;
import com.lannora.dictroid.search.SearchType;
import com.lannora.dictroid.stream.EntrySink;
import com.lannora.dictroid.stream.QueryStream;
import com.lannora.dictroid.stream.VocabStream;
import com.lannora.dictroid.util.AndroidUtils;
import com.lannora.dictroid.util.SearchOptions;
import com.lannora.dictroid.util.Settings;
import com.lannora.dictroid.word.WordConverter;
import com.lannora.dictroid.word.WordMatcher;
import com.lannora.dictroid.word.zh.HanziWord;
import com.lannora.dictroid.word.zh.ZhMatchable;
import com.lannora.dictroid.word.zh.ZhWord;
import com.lannora.dictroid.word.zh.ZhWordUtils;
import com.hanpingchinese.service.EntryService;
import com.lannora.lib.common.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.SortedSet;
import java.util.TreeSet;

/**
 * A Chinese language and its dictionary: typed hanzi, its romanization and English are searched
 * in the dictionary's hanzi, readings and definitions.
 */
public class ZhLanguageHost extends LangSupport<ZhWord, HanziWord>
        implements ChineseLanguageHost, Refreshable {

    private final ChineseLanguage<?> language;

    private final ChineseSettings settings;

    private final ZhFeatures features;

    private final ZhHeadwordLabels matcher;

    /**
     * Kept sorted by ZhDictionary's own ordering, and every search loop walks it in that order.
     * The order decides which dictionary's entries come first and, in segment and findEntry, which
     * dictionary wins.
     */
    private final SortedSet<ZhDictionary> dictionaries = new TreeSet<>();

    /**
     * The dictionary is the asset named after the language code, e.g. "cmn_dict.txt".
     */
    public ZhLanguageHost(Framework framework, ChineseLanguage<?> language) {
        super(framework, language);
        this.language = language;
        this.settings = language.getSettings(framework.getContext());
        this.features = new ZhFeatures(settings);
        this.matcher = new ZhHeadwordLabels(language, framework.getContext());
        addSearchLang(SearchCategory.HANZI, language.getSearchLang());
        addSearchLang(SearchCategory.PHONETIC, language.getKey().getPhoneticSearchLang());
        addSearchLang(SearchCategory.ENGLISH, EnglishSearchLang.getInstance());
        dictionaries.add(new ZhDictionary(this, language.getKey().getCode() + "_dict.txt", 0));
    }

    @Override
    public ChineseLanguage<?> getLanguage() {
        return language;
    }

    @Override
    public ChineseSettings getSettings() {
        return settings;
    }

    @Override
    public ZhFeatures getFeatures() {
        return features;
    }

    @Override
    public WordMatcher<ZhWord, HanziWord> getMatcher() {
        return matcher;
    }

    @Override
    public SortedSet<ZhDictionary> getDictionaries() {
        return dictionaries;
    }

    @Override
    public Set<ZhDictionary> getAllDictionaries() {
        // Returns the same set as getDictionaries, not a copy, so a change made through one is
        // seen through the other.
        return dictionaries;
    }

    /**
     * @return null: no entry service is known
     */
    @Override
    public EntryService getService() {
        return null;
    }

    /**
     * Loads the dictionaries that have not been used yet.
     */
    @Override
    public void refresh() {
        // Calls open on every dictionary; what happens to one that is already open is up to
        // ZhDictionary.open.
        for (ZhDictionary dictionary : dictionaries) {
            dictionary.open();
        }
    }

    @Override
    public void open(String name) {
        // Every dictionary with the given name is opened, not only the first, and an unknown name
        // does nothing.
        for (ZhDictionary dictionary : dictionaries) {
            if (dictionary.getName().equals(name)) {
                dictionary.open();
            }
        }
    }

    @Override
    public void close(String name) {
        // Like open(String), this acts on every dictionary bearing the name.
        for (ZhDictionary dictionary : dictionaries) {
            if (dictionary.getName().equals(name)) {
                dictionary.close();
            }
        }
    }

    @Override
    public void release() {
        // Closes every dictionary regardless of name, the counterpart of refresh.
        for (ZhDictionary dictionary : dictionaries) {
            dictionary.close();
        }
    }

    /**
     * @return picks, from an entry's word, the simple word holding the text
     */
    @Override
    public WordConverter<ZhWord, HanziWord> getConverter(String name) {
        return new FilterAdapter(new StringWordFilter(name));
    }

    @Override
    public boolean isSyllable(String syllable) {
        return language.isKnown(syllable);
    }

    /**
     * Finds the words the hanzi of the query are made of: at each place the longest word of the
     * dictionaries that the rest of the text starts with.
     */
    @Override
    public boolean canHandle(LangQuery<?> search, EntrySink<ZhWord, HanziWord> newSink) {
        // Each segmented word is handed to the sink as one batch. The first batch the sink refuses
        // ends the search with false, while an empty or unmatched text adds nothing and returns
        // true.
        for (List<KeyedEntry<ZhWord, HanziWord>> entries : segment(search.normalizedStr)) {
            if (!newSink.addEntries(entries)) {
                return false;
            }
        }
        return true;
    }

    /**
     * Looks the query up with the wildcards of the mode: typed hanzi in the hanzi of either
     * script, a romanization in the readings, English in the definitions.
     */
    @Override
    public boolean canHandleWith(LangQuery<?> search, WildcardMode wildcardMode, boolean onlyFast,
                                 EntrySink<ZhWord, HanziWord> newSink) {
        String selection;
        // A LinkedHashSet drops a term that both getTerms calls return and keeps the first call's
        // order, so each pattern is queried once per dictionary.
        Set<String> patterns = new LinkedHashSet<>();
        if (search instanceof TermSetQuery) {
            TermSetQuery<?> terms = (TermSetQuery<?>) search;
            patterns.addAll(terms.getTerms(true, false, wildcardMode));
            patterns.addAll(terms.getTerms(false, false, wildcardMode));
            // Term sets are searched only in the phonetic column, using the terms of both calls.
            selection = "phonetic GLOB ?";
        } else if (search.searchLang instanceof ChineseConverter) {
            patterns.add(search.formatQuery(false, wildcardMode, false));
            // "?1" binds the single pattern to both placeholders, so one argument matches either
            // the traditional or the simplified column.
            selection = "trad GLOB ?1 OR simp GLOB ?1";
        } else {
            // The english column is matched only where the query lies between two '|' characters.
            // With no wildcards added, "cat" matches "...|cat|..." but not "...|category|...".
            patterns.add("*|" + search.formatQuery(false, wildcardMode, false) + "|*");
            selection = "english GLOB ?";
        }
        // Dictionaries are the outer loop, so every pattern is tried in the first dictionary
        // before the next one. A refused batch stops the whole search at once with false.
        for (ZhDictionary dictionary : dictionaries) {
            for (String pattern : patterns) {
                // '#' stands for any one character
                if (!newSink.addEntries(dictionary.find(selection, pattern.replace('#', '?')))) {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * @return for each word found in the text, in order, its entries
     */
    private List<List<KeyedEntry<ZhWord, HanziWord>>> segment(String text) {
        List<List<KeyedEntry<ZhWord, HanziWord>>> words = new ArrayList<>();
        int start = 0;
        while (start < text.length()) {
            // Holds the length of the word chosen at this place. It stays 0 when no dictionary has
            // a prefix of the rest.
            int length = 0;
            for (ZhDictionary dictionary : dictionaries) {
                String rest = text.substring(start);
                List<KeyedEntry<ZhWord, HanziWord>> longest = new ArrayList<>();
                // The first entry findPrefixes returns sets length, and later entries are kept
                // only if their word is exactly as long. The chosen length therefore depends on
                // the order in which findPrefixes returns entries.
                for (KeyedEntry<ZhWord, HanziWord> entry : dictionary.findPrefixes(rest)) {
                    HanziWord word = entry.getDefaultWord();
                    // The length is measured in the script the rest actually starts with, falling
                    // back to simplified. For traditional "學生" and simplified "学生", the text "学生们"
                    // does not start with "學生", so the simplified length 2 is used.
                    int wordLength = (rest.startsWith(word.getTraditional()) ? word.getTraditional()
                            : word.getSimplified()).length();
                    if (longest.isEmpty() || wordLength == length) {
                        longest.add(entry);
                        length = wordLength;
                    }
                }
                if (!longest.isEmpty()) {
                    words.add(longest);
                    // Stops at the first dictionary that has any word here, so later dictionaries
                    // are not consulted at this place.
                    break;
                }
            }
            // With no word found, the position moves one code point; Character.charCount gives 2
            // outside the BMP, so a surrogate pair is never split. For example, "学生x" with "学生"
            // known yields one word and then skips "x".
            start += length > 0 ? length : Character.charCount(text.codePointAt(start));
        }
        return words;
    }

    @Override
    public List<Pair<ZhMatchable, String>> findMatches(String text, SearchOptions searchOptions) {
        List<Pair<ZhMatchable, String>> matches = new ArrayList<>();
        // Each entry of every word becomes one pair, so a word with three dictionary entries
        // yields three pairs in a row, each paired with that entry's display text.
        for (List<KeyedEntry<ZhWord, HanziWord>> entries : segment(text)) {
            for (KeyedEntry<ZhWord, HanziWord> entry : entries) {
                matches.add(Pair.create(entry.getDefaultWord(),
                        String.valueOf(entry.getDisplayText(false))));
            }
        }
        return matches;
    }

    @Override
    public Pair<ZhMatchable, String> findFirstMatch(String text, SearchOptions searchOptions) {
        // Runs the whole segmentation and keeps the first pair, the first entry of the leftmost
        // word. It returns null when the text holds no dictionary word.
        List<Pair<ZhMatchable, String>> matches = findMatches(text, searchOptions);
        return matches.isEmpty() ? null : matches.get(0);
    }

    /**
     * @return the entries written as the word, each in a group of its own, or null if the
     * dictionaries have none
     */
    @Override
    public ZhEntryGroup getEntryForWord(HanziWord word, SearchOptions searchOptions) {
        List<MultiEntry> groups = new ArrayList<>();
        for (ZhDictionary dictionary : dictionaries) {
            // Every entry becomes its own MultiEntry carrying its dictionary and header, so
            // entries are never merged here even when they share a reading.
            for (KeyedEntry<ZhWord, HanziWord> entry : dictionary.getEntries(SearchType.Mode.DEFAULT, word)) {
                MultiEntry group = new MultiEntry(entry.getDefaultWord(), entry.getSense(), this);
                group.addDictionary(dictionary);
                group.addHeader(entry, entry.getWord());
                groups.add(group);
            }
        }
        // Both word arguments are the requested word, and with no groups null is returned rather
        // than an empty group.
        return groups.isEmpty() ? null : new ZhEntryGroup(word, word, groups, 0, this);
    }

    /**
     * @return the installed voice's recorded clip of the word's first syllable(s), or null
     */
    @Override
    public AudioClip getAudio(HanziWord word, Activity activity) {
        // The activity serves as the player's context and the syllables are searched from index 0.
        // Only the clip of the returned pair is kept; its Integer is dropped.
        Pair<AudioClip, Integer> found = createAudioPlayer(word, activity)
                .findPronunciation(ZhWordUtils.syllableList(word), 0);
        return found == null ? null : found.first;
    }

    @Override
    public PhoneticAudioManager createAudioPlayer(HanziWord word, Context context) {
        ZhAudioEntry voice = getAudioEntry(word);
        // With no audio entry for the word, the player gets an empty plugin list rather than null.
        List<ZhAudioPlugin> plugins = voice == null ? Collections.<ZhAudioPlugin>emptyList()
                : Collections.singletonList(voice.getPlugin());
        return getKey().createAudioPlayer(plugins, context);
    }

    /**
     * Traditional, simplified where it differs, reading and definition.
     */
    @Override
    protected void bindRow(View row, WordEntry<ZhWord, HanziWord> entry,
                           WordConverter<ZhWord, HanziWord> converter, boolean expanded) {
        // A null converter means the entry's default word is shown; otherwise the converter picks
        // the word out of the entry's full word.
        HanziWord word = converter == null ? entry.getDefaultWord() : converter.convert(entry.getWord());
        boolean differ = !AndroidUtils.areEqual(word.getTraditional(), word.getSimplified());
        // the script chosen for the entry's language first, the other beside it when it differs
        boolean traditional = ((ChineseLanguageHost) entry.getLanguage()).getSettings().getVariant().isTraditional();
        ((TextView) row.findViewById(R.id.traditional)).setText(traditional ? word.getTraditional() : word.getSimplified());
        ((TextView) row.findViewById(R.id.simplified)).setText(!differ ? null
                : traditional ? word.getSimplified() : word.getTraditional());
        // A null reading pair clears the view, so a recycled row never keeps a previous entry's
        // reading.
        Pair<CharSequence, Boolean> reading = entry.getDisplayAndFlag();
        ((TextView) row.findViewById(R.id.reading)).setText(reading == null ? null : reading.first);
        TextView definition = row.findViewById(R.id.definition);
        definition.setText(entry.getDisplayText(false));
        // Collapsed rows cut the definition at two lines, and expanded ones show it whole.
        definition.setMaxLines(expanded ? Integer.MAX_VALUE : 2);
    }

    /**
     * @return the entry of the dictionaries written and read as the word, or null
     */
    @Override
    protected WordEntry<ZhWord, HanziWord> findEntry(HanziWord word) {
        for (ZhDictionary dictionary : dictionaries) {
            for (KeyedEntry<ZhWord, HanziWord> entry : dictionary.getEntries(SearchType.Mode.DEFAULT, word)) {
                // getEntries may return entries whose default word differs from the word, so only
                // an equal one is returned: the first in dictionary order.
                if (AndroidUtils.areEqual(entry.getDefaultWord(), word)) {
                    return entry;
                }
            }
        }
        return null;
    }

    /**
     * @return the entries of the user's list, newest first, with definitions merged as the
     * settings' MergePreference says
     */
    @Override
    public QueryStream<ZhWord, HanziWord> createStream(DictSource source) {
        return new VocabStream(this, source) {
            @Override
            protected Pair<Cursor, EntryInfo> queryCursor() {
                // The merge preference is read from Settings when queryCursor runs, not when the
                // stream is created.
                return query(null, Settings.get(getContext()).getMergePreference(), true, true,
                        null, 0, -1);
            }
        };
    }

    /**
     * A readings pack's table readings holds a row per character: the character under hanzi, its
     * numbered readings split by spaces under each language's code (cmn "le4 yue4", yue "lok6
     * ngok6").
     */
    @Override
    public List<HanziWord> getReadings(String hanzi) {
        List<HanziWord> words = new ArrayList<>();
        // The column name comes from the language code and is joined into the selection, because
        // SQL binds values but not column names. Only hanzi is bound as an argument.
        String column = getKey().getCode();
        // Every plugin in plugins is cast to ReadingsStore, so the list must hold only readings
        // stores.
        for (DictPlugin<ZhWord, HanziWord> plugin : plugins) {
            try (Cursor cursor = ((ReadingsStore) plugin).getDatabase().query("readings",
                    new String[]{column}, "hanzi = ? AND " + column + " <> ''",
                    new String[]{hanzi}, null, null, null)) {
                while (cursor.moveToNext()) {
                    // Trimming and splitting on runs of spaces gives one word per reading. For
                    // example, "le4 yue4" yields two words, each using the hanzi as both
                    // traditional and simplified.
                    for (String reading : cursor.getString(0).trim().split(" +")) {
                        words.add(language.createWord(hanzi, hanzi, reading));
                    }
                }
            }
        }
        return words;
    }
}
