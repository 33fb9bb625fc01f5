/*
 * Gives every language the shared parts of its support, with subclasses supplying bindRow and
 * findEntry. Subclasses register search languages per category through addSearchLang, and
 * isSupported walks them by category in enum order, then in registration order. Streams are
 * planned and opened through the framework. Result lists bind each row through bindRow and route
 * long presses to the one EntryViewHandler of this support. The user's word list comes from a
 * VocabList created on first use, optionally paired with dictionary entries found through
 * findEntry.
 */
package com.lannora.dictroid.lang;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.DataSetObserver;
import android.net.Uri;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListAdapter;

import com.lannora.dictroid.audio.AudioHandler;
import com.lannora.dictroid.dict.DictPlugin;
import com.lannora.dictroid.dict.Dictionary;
import com.lannora.dictroid.dict.DictionaryCache;
import com.lannora.dictroid.dict.load.LoadOptions;
import com.lannora.dictroid.framework.Framework;
import com.lannora.dictroid.lang.zh.audio.ZhAudioEntry;
import com.lannora.dictroid.merge.Annotation;
import com.lannora.dictroid.merge.EntryInfo;
import com.lannora.dictroid.merge.EntryLink;
import com.lannora.dictroid.merge.MergePreference;
import com.lannora.dictroid.merge.WordEntry;
import com.lannora.dictroid.merge.WordList;
import com.lannora.dictroid.data.DictSource;
import com.lannora.dictroid.data.VocabList;
import com.lannora.dictroid.query.QueryRequest;
import com.lannora.dictroid.query.SearchQuery;
import com.lannora.dictroid.query.plan.QueryPlan;
import com.lannora.dictroid.stream.QueryStream;
import com.lannora.dictroid.stream.ThrottledStream;
import com.lannora.dictroid.util.AndroidUtils;
import com.lannora.dictroid.util.DataStore;
import com.lannora.dictroid.util.Language;
import com.lannora.dictroid.word.Word;
import com.lannora.dictroid.word.WordConverter;
import com.lannora.dictroid.word.WordSense;
import com.hanpingchinese.common.audio.PluginEntry;
import com.hanpingchinese.common.font.FontLoader;
import com.hanpingchinese.core.LanguageBundle;
import com.hanpingchinese.core.LanguageProfile;
import com.hanpingchinese.core.QueryScope;
import com.lannora.lib.common.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.EnumMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The base of a language's support: its search languages, the result list and what a language
 * without add-on packs answers.
 */
public abstract class LangSupport<W extends Word, S extends WordSense> implements LanguageSupport<W, S> {

    /**
     * Rows a result list has its stream find beyond the last row shown.
     */
    private static final int ROWS_AHEAD = 20;

    protected final Framework framework;

    protected final LanguageDefinition definition;

    /**
     * Holds one set per category, created by the first addSearchLang for that category; the
     * EnumMap iterates categories in declaration order: HANZI, PHONETIC, ENGLISH.
     */
    private final Map<SearchCategory, Set<SearchLang>> searchLangs = new EnumMap<>(SearchCategory.class);

    /**
     * One handler serves the long presses of every row built by this support's adapters.
     */
    private final EntryViewHandler entryViewHandler = new EntryViewHandler(this);

    /**
     * Stays null until the first getVocabList call creates it.
     */
    private VocabList vocabList;

    /**
     * The dictionaries of the installed packs, first attached first.
     */
    protected final List<DictPlugin<W, S>> plugins = new CopyOnWriteArrayList<>();

    protected LangSupport(Framework framework, LanguageDefinition definition) {
        this.framework = framework;
        this.definition = definition;
    }

    /**
     * LinkedHashSet keeps registration order and drops a language added twice to one category; the
     * same language may still sit under several categories.
     */
    protected void addSearchLang(SearchCategory category, SearchLang searchLang) {
        Set<SearchLang> langs = searchLangs.get(category);
        if (langs == null) {
            langs = new LinkedHashSet<>();
            searchLangs.put(category, langs);
        }
        langs.add(searchLang);
    }

    /**
     * Shows an entry in a row made from R.layout.result_row.
     *
     * @param converter picks the part of the entry's word to show, or null
     * @param expanded  show the whole definition
     */
    protected abstract void bindRow(View row, WordEntry<W, S> entry, WordConverter<W, S> converter,
                                    boolean expanded);

    @Override
    public Context getContext() {
        return framework.getContext();
    }

    @Override
    public Framework getFramework() {
        return framework;
    }

    @Override
    public Language getKey() {
        return definition.getKey();
    }

    @Override
    public LanguageDefinition getDefinition() {
        return definition;
    }

    @Override
    public Set<SearchLang> getSearchLangs(SearchCategory category) {
        // Returns the stored set itself, not a copy, so later addSearchLang calls show through it;
        // a category never registered gives an empty set.
        Set<SearchLang> langs = searchLangs.get(category);
        return langs == null ? Collections.<SearchLang>emptySet() : langs;
    }

    /**
     * @return true if the request is a text that reads in one of this language's search languages
     */
    @Override
    public boolean isSupported(QueryRequest<?> query) {
        // Only text searches can be read; any other kind of query is refused.
        if (!(query.getQuery() instanceof SearchQuery)) {
            return false;
        }
        // A fresh cache is built from the text on each call. A language whose reading is null or
        // not searchable is passed over, and the first searchable reading ends the walk. With no
        // registered languages the answer is false.
        QueryCache cache = new QueryCache(((SearchQuery) query.getQuery()).getText());
        for (Set<SearchLang> langs : searchLangs.values()) {
            for (SearchLang lang : langs) {
                LangQuery<?> reading = cache.getQuery(lang);
                if (reading != null && reading.isSearchable()) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * @return the stream the framework opens for the request, or null if it cannot be planned
     */
    @SuppressWarnings("unchecked")
    @Override
    public QueryStream<W, S> createStream(QueryRequest<?> request) {
        // A null plan gives a null stream rather than an exception; the unchecked cast assumes the
        // opened stream carries this language's word and sense types.
        QueryPlan<?> plan = framework.planQuery(request);
        return plan == null ? null : (QueryStream<W, S>) framework.openStream(plan);
    }

    @Override
    public ListAdapter createAdapter(WordList<W, S> results, WordConverter<W, S> converter,
                                     boolean expanded, LayoutInflater inflater) {
        return new ResultAdapter(results, converter, expanded, inflater);
    }

    @Override
    public String formatSense(S sense) {
        return getMatcher().format(sense);
    }

    @Override
    public List<String> toStrings(WordList<W, S> results) {
        // Produces one string per entry, formatted from its default word, in list order and as
        // many as getCount reports at the time of the call.
        List<String> strings = new ArrayList<>();
        for (int i = 0; i < results.getCount(); i++) {
            strings.add(formatSense(results.getEntry(i).getDefaultWord()));
        }
        return strings;
    }

    @Override
    public Dictionary getDictionary() {
        // Null when getDictionaries() is empty, otherwise its first element in that collection's
        // own order.
        return getDictionaries().isEmpty() ? null : getDictionaries().first();
    }

    /**
     * @return the voice pack of this language
     */
    @Override
    public ZhAudioEntry getAudioEntry(S sense) {
        // The sense is not consulted: the first registered voice pack whose key equals this
        // language's code is returned, or null when none matches.
        for (ZhAudioEntry entry : PluginEntry.getAll(ZhAudioEntry.class)) {
            if (entry.getKey().equals(getKey().getCode())) {
                return entry;
            }
        }
        return null;
    }

    /**
     * Nothing is kept between searches.
     */
    @Override
    public void clearCache() {
    }

    /**
     * @return null: nothing is kept between searches
     */
    @Override
    public DictionaryCache<W, S> getCache() {
        return null;
    }

    /**
     * @return null: the text is drawn in the system typefaces, which need no loader
     */
    @Override
    public FontLoader getFontLoader() {
        return null;
    }

    /**
     * @return null: no profile is set up
     */
    @Override
    public LanguageProfile getProfile() {
        return null;
    }

    /**
     * @return null: no packs are installed
     */
    @Override
    public LanguageBundle getBundle() {
        return null;
    }

    /**
     * @return null: the user's word list is read through {@link #createStream(DictSource)}
     */
    @Override
    public WordList<W, S> getWordList() {
        return null;
    }

    @Override
    public Pair<Integer, Dictionary> findPosition(String query, SearchLang searchLang) {
        throw new UnsupportedOperationException("no browsing by position yet");
    }

    /**
     * Keeps the pack's dictionary in {@link #plugins} for the language to read (no load options
     * are known).
     */
    @Override
    public void attachPlugin(DictPlugin<W, S> dictPlugin, LoadOptions options) {
        // The list is copy-on-write, so code iterating plugins keeps its snapshot while a pack is
        // attached; attaching the same pack twice lists it twice.
        plugins.add(dictPlugin);
    }

    /**
     * @param word a word of the user's list
     * @return the dictionary entry of the word with its reading, or null if there is none
     */
    protected abstract WordEntry<W, S> findEntry(S word);

    /**
     * Reads the user's word list (there is one: the scope is not consulted).
     *
     * @param includeExtra look the words up in the dictionaries, to merge their definitions with
     *                     the list's as the preference says
     * @param sorted       newest first
     * @param text         the word the rows are limited to, or null for all
     * @param limit        the number of rows at most, or -1 for all
     * @return the rows of this language's words, and the definition of the cursor's current row
     */
    @SuppressWarnings("unchecked")
    @Override
    public Pair<Cursor, EntryInfo> query(QueryScope scope, MergePreference preference,
                                         boolean includeExtra, boolean sorted, String text,
                                         int offset, int limit) {
        // Its rows must carry vocab_description, vocab_description_source and a vocab_ column for
        // each of the language's key column names.
        final Cursor cursor = getVocabList().query(getKey(), sorted, text, offset, limit);
        // Reads the cursor's current row only when getSense is called, so it describes whichever
        // row the cursor is on at that moment.
        EntryInfo vocab = new EntryInfo() {
            @Override
            public Annotation getSense() {
                return Annotation.create(cursor.getString(cursor.getColumnIndex("vocab_description")),
                        cursor.getString(cursor.getColumnIndex("vocab_description_source")));
            }
        };
        EntryInfo dict = null;
        if (includeExtra) {
            String[] columns = getKey().getColumnNames();
            List<WordEntry<W, S>> entries = new ArrayList<>();
            // moveToNext walks every remaining row, turning its key columns into a word and
            // looking that word up. entries gets one slot per row, null where findEntry finds
            // nothing, so index i matches row i.
            while (cursor.moveToNext()) {
                String[] keys = new String[columns.length];
                for (int i = 0; i < columns.length; i++) {
                    keys[i] = cursor.getString(cursor.getColumnIndex("vocab_" + columns[i]));
                }
                // The unchecked cast assumes the definition creates words of this language's sense
                // type.
                entries.add(findEntry((S) definition.createWord(keys)));
            }
            // Rewinds to before the first row so the caller's first moveToNext lands on row 0.
            // With 3 rows the loop leaves the position at 3, past the end, and without this reset
            // the caller would see no rows.
            cursor.moveToPosition(-1);
            dict = new CursorResultProvider(entries, cursor);
        }
        // When includeExtra is false, dict stays null and the preference merges the list's own
        // definition with nothing.
        return Pair.create(cursor, preference.merge(vocab, dict));
    }

    /**
     * Synchronized so that concurrent first calls create only one VocabList.
     */
    private synchronized VocabList getVocabList() {
        if (vocabList == null) {
            vocabList = new VocabList(getContext());
        }
        return vocabList;
    }

    @Override
    public AudioHandler createAudioHandler(S sense, Activity activity) {
        throw new UnsupportedOperationException("no audio handler yet");
    }

    @Override
    public EntryLink<W, S> resolveEntry(Uri uri) {
        throw new UnsupportedOperationException("no entry links yet");
    }

    /**
     * The rows of a result list. A row opens its entry when clicked and copies its word when long
     * pressed.
     */
    private class ResultAdapter extends BaseAdapter {
        private final WordList<W, S> results;
        private final WordConverter<W, S> converter;
        private final boolean expanded;
        private final LayoutInflater inflater;

        /**
         * The count the list was last told of: a stream's count follows it on the main thread.
         */
        private int count;

        ResultAdapter(WordList<W, S> results, WordConverter<W, S> converter, boolean expanded,
                      LayoutInflater inflater) {
            this.results = results;
            this.converter = converter;
            this.expanded = expanded;
            this.inflater = inflater;
            // count starts at the list's current size. Only a QueryStream updates it later,
            // through the observer below; a plain WordList keeps this count.
            this.count = results.getCount();
            if (results instanceof QueryStream) {
                ((QueryStream<?, ?>) results).registerObserver(new DataSetObserver() {
                    @Override
                    public void onChanged() {
                        // The cached count is refreshed before notifying, so the list view asks
                        // only for rows that exist.
                        count = ResultAdapter.this.results.getCount();
                        notifyDataSetChanged();
                    }
                });
            }
        }

        @Override
        public int getCount() {
            return count;
        }

        @Override
        public WordEntry<W, S> getItem(int position) {
            // Reads straight from the list; position must be below count.
            return results.getEntry(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View row, ViewGroup parent) {
            // Example: at position 39 of 40 rows, the throttled stream's target becomes 39 + 1 +
            // 20 = 60.
            if (position == getCount() - 1 && results instanceof ThrottledStream) {
                // the last row is shown: the stream may find more
                ((ThrottledStream<?, ?, ?>) results).setTargetSize(position + 1 + ROWS_AHEAD, false);
            }
            // A recycled row is reused. Its tag and listeners are replaced below on every call, so
            // it never acts on its previous entry.
            if (row == null) {
                row = inflater.inflate(R.layout.result_row, parent, false);
            }
            WordEntry<W, S> entry = getItem(position);
            bindRow(row, entry, converter, expanded);
            // The activity is looked up from the parent's context and captured by both listeners.
            Activity activity = AndroidUtils.getActivity(parent.getContext());
            View.OnClickListener clickListener = new ActivityClickListener(activity);
            // The row's tag is its entry, the form EntryViewHandler.handleClick expects.
            row.setTag(entry);
            row.setOnClickListener(clickListener);
            row.setOnLongClickListener(new ItemLongClickListener(entryViewHandler, activity,
                    entry.getDefaultWord(), parent, clickListener));
            // result_row must hold a view with id traditional, or the tag call fails; its tag is
            // the entry's URI, as handleViewClick expects.
            View headword = row.findViewById(R.id.traditional);
            headword.setTag(entry.getUri());
            headword.setOnClickListener(ViewClickListener.instance);
            return row;
        }
    }

    /**
     * What the views of a result row do: a row opens its entry, a view of the row opens the URI
     * it carries, a long press copies the row's word.
     */
    public static class EntryViewHandler {
        private final LanguageSupport<?, ?> language;

        EntryViewHandler(LanguageSupport<?, ?> language) {
            this.language = language;
        }

        /**
         * @param row a row whose tag is its entry
         */
        public static void handleClick(Activity activity, View row) {
            // The row's tag must be a WordEntry; without one this call fails.
            WordEntry<?, ?> entry = (WordEntry<?, ?>) row.getTag();
            Intent intent = entry.getIntent();
            // The entry's own intent comes first; its URI is opened through DataStore only when it
            // has no intent.
            if (intent != null) {
                activity.startActivity(intent);
            } else {
                DataStore.openUri(entry.getUri(), activity);
            }
        }

        /**
         * @param view a view whose tag is a URI
         */
        public static void handleViewClick(View view) {
            // The tag must be a Uri, as getView sets on the headword.
            DataStore.openUri((Uri) view.getTag(), view.getContext());
        }

        @SuppressWarnings({"unchecked", "rawtypes"})
        public boolean handleLongClick(Activity activity, WordSense word, ViewGroup container,
                                       View.OnClickListener clickListener, View view) {
            // The raw cast lets any sense be formatted by the language this handler was built
            // with, so the sense must belong to that language.
            String text = ((LanguageSupport) language).formatSense(word);
            ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(
                    Context.CLIPBOARD_SERVICE);
            // The same text serves as the clip's label and as its content, and the method always
            // returns true.
            clipboard.setPrimaryClip(ClipData.newPlainText(text, text));
            return true;
        }
    }

    /**
     * The entries of a cursor's rows.
     */
    public static class CursorEntries {
        /**
         * @param items the entry of each row, by position (null for a row without one)
         * @return the definition of the entry of the cursor's current row, or null
         */
        public static Annotation toAnnotation(List items, Cursor cursor) {
            // Example: with two items, a cursor before the first row (-1) or on row 2 gives null,
            // while row 1 gives the sense of items.get(1).
            int position = cursor.getPosition();
            Object entry = position < 0 || position >= items.size() ? null : items.get(position);
            return entry == null ? null : ((WordEntry<?, ?>) entry).getSense();
        }
    }
}
