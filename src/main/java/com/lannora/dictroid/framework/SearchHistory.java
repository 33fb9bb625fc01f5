/*
 * Keeps the app's recent searches as a lazily created singleton. Each normalized query text maps
 * to a DataStore URI that records the search text and language, and the last key in the map counts
 * as the newest. If no saved count exists, the constructor seeds the history with the app name and
 * the current language's default terms and marks it dirty; otherwise it loads the saved entries.
 * Edits only set the dirty flag. save then rewrites every entry as a numbered preference holding
 * the encoded text, a '|' and the URI, plus a total count.
 */
package com.lannora.dictroid.framework;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;

import com.hanpingchinese.common.analytics.Analytics;
import com.lannora.dictroid.lang.SearchLang;
import com.lannora.dictroid.lang.SearchLangRegistry;
import com.lannora.dictroid.lang.zh.ChineseChars;
import com.lannora.dictroid.lang.zh.ChineseConverter;
import com.lannora.dictroid.lang.zh.ChineseDictionaryRegistry;
import com.lannora.dictroid.lang.zh.ChineseSettings;
import com.lannora.dictroid.query.SearchQuery;
import com.lannora.dictroid.util.AndroidUtils;
import com.lannora.dictroid.util.AppConfig;
import com.lannora.dictroid.util.ContextRefresher;
import com.lannora.dictroid.util.DataStore;
import com.lannora.dictroid.util.LocalizedNames;
import com.lannora.dictroid.util.Log;
import com.lannora.dictroid.util.Persistable;
import com.lannora.dictroid.util.PreferencesStore;
import com.lannora.dictroid.util.StringHelper;
import com.lannora.lib.common.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class SearchHistory extends Persistable {

    private final PreferencesStore prefs;
    private final Context context;
    private final ChineseConverter converter;

    private SearchHistory(final Context context) {
        prefs = PreferencesStore.open(PREFS_NAME, context);
        this.context = context;
        converter = ChineseDictionaryRegistry.getInstance().getConverter();
        // The default of -1 means no count was ever saved; save always writes zero or more.
        if (prefs.getInt(PREF_NUM_SEARCHES, -1) < 0) {

            // No saved history yet, so add pre-loaded items
            if (history.isEmpty()) {
                final ChineseSettings settings = ChineseSettings.getInstance(this.context);
                final Map<String, SearchLang> defaultTermMap =
                        settings.getLanguage().
                                buildEntryMap(settings.getVariant(), settings.getPhoneticType());
                final Locale locale = settings.getLocale();
                final AppConfig appConfig = AppConfig.get(context);
                // The Lite and Pro configs, and a missing config, use the generic long app name;
                // other configs use their own name resource, looked up for the settings' locale.
                String appName = LocalizedNames.getString(
                        appConfig == null || appConfig == AppConfig.HANPING_CHINESE_DICT_LITE ||
                                appConfig == AppConfig.HANPING_CHINESE_DICT_PRO ? R.string.hanping_chinese_generic_app_name_long :
                                appConfig.appNameResId, locale, context);
                // The app name is seeded only when the looked-up string contains hanzi.
                if (ChineseChars.containsHanzi(appName)) {
                    putEntry(appName, this.converter);
                } else {
                    Log.warn(logTag, "App name does not exist in hanzi locale: " + locale);
                }
                // Terms display in "reverse chron" so reverse our ordered list
                final List<String> defaultTerms = new ArrayList<>(defaultTermMap.keySet());
                // For default terms [a, b, c], the puts run c, b, a, so a is stored last and
                // getRecentQueries lists it first.
                for (int i = defaultTerms.size() - 1; i >= 0; i--) {
                    final String term = defaultTerms.get(i);
                    putEntry(term, defaultTermMap.get(term));
                }
            }
            // Marked dirty so the seeded entries are written by the next save.
            dirty = true;

        } else {
            loadFromPrefs();
        }
    }

    /**
     * volatile lets the double-checked lock in getInstance hand other threads a fully constructed
     * instance.
     */
    private static volatile SearchHistory instance = null;

    public static SearchHistory getInstance(final Context context) {
        if (instance == null) {
            synchronized (SearchHistory.class) {
                if (instance == null) {
                    instance = new SearchHistory(AndroidUtils.getAppContext(context));
                }
            }
        }
        return instance;
    }

    /**
     * Replaces any existing entry with the same text.
     */
    private void putEntry(final String queryText, final SearchLang
            langConfig) {
        history.put(queryText,
                DataStore.buildUri(queryText, langConfig, context).
                        toString());
    }

    /**
     * Scans all 200 slots instead of trusting the saved count and skips blank ones, so a gap does
     * not stop the load.
     */
    private void loadFromPrefs() {
        for (int i = 0; i < MAX_HISTORY_SIZE; i++) {
            final String key = prefKey(i);
            final String item = prefs.getString(key, null);
            if (StringHelper.isBlank(item)) {
                continue;
            }
            parseItem(item);
        }
    }

    /**
     * Pads the index to three digits: 7 gives search007, 42 gives search042 and 150 gives
     * search150.
     */
    private static String prefKey(final int index) {
        if (index < 0 || index >= MAX_HISTORY_SIZE) {
            throw new IllegalArgumentException("invalid index: " + index);
        }
        final StringBuilder key = new StringBuilder(PREF_ITEM_PREFIX);
        // Zero-pad the index to three digits
        if (index < 100) {
            key.append('0');
            if (index < 10) {
                key.append('0');
            }
        }
        key.append(index);
        return key.toString();
    }

    /**
     * Splits at the first '|': the part before it is the URL-encoded query text and the rest is
     * the URI. An item with no separator is logged and sets dirty, so the next save rewrites the
     * store without it. The return value is not used by loadFromPrefs.
     */
    private boolean parseItem(final String item) {
        if (StringHelper.isBlank(item)) {
            return false;
        }
        final int separator = item.indexOf('|');
        if (separator < 0) {
            Log.error(logTag, "Malformed item: " + item);
            dirty = true;
            return false;
        }
        final String escapedKey = item.substring(0, separator);
        if (StringHelper.isBlank(escapedKey)) {
            return false;
        }
        final String key = Uri.decode(escapedKey);

        String uri = item.substring(separator + 1);

        // Replace the generic "zh" language code with the current one
        boolean containsZh = uri.contains("/zh/") || uri.contains("=zh");
        if (containsZh) {
            final String langPrefZh = converter.getLangCode();
            // Replaces only the first /zh/ path segment and a trailing lang=zh with the
            // converter's language code.
            uri = uri.replaceFirst("(?<=[/])zh(?=[/])", langPrefZh).
                    replaceFirst("(?<=lang[=])zh$", langPrefZh);
        }
        history.put(key, uri);
        return true;
    }

    /**
     * Setting dirty first means save sees the change; the superclass handling then runs.
     */
    @Override
    public void markChanged() {
        dirty = true;
        super.markChanged();
    }

    private static final int MAX_HISTORY_SIZE = 200;

    private static final String PREF_NUM_SEARCHES = "searchCount";
    private static final String PREFS_NAME = "history_preferences";
    private static final String PREF_ITEM_PREFIX = "search";
    private static final String logTag = SearchHistory.class.getSimpleName();
    /**
     * Keys are normalized query texts and values are DataStore URIs; the last key counts as the
     * newest.
     */
    private final LinkedHashMap<String, String> history =
            AndroidUtils.newLinkedHashMap(MAX_HISTORY_SIZE);

    /**
     * True when the map differs from what was last written; save does nothing while it is false.
     */
    private boolean dirty = false;

    public boolean isEmpty() {
        return history.isEmpty();
    }

    /**
     * @return recent queries, most recent first
     */
    public List<String> getRecentQueries() {
        // Returns a reversed copy, so callers can change the list without affecting the history.
        ArrayList<String> cloned = new ArrayList<>(history.keySet());
        Collections.reverse(cloned);
        return cloned;
    }

    /**
     * @param query query to add, not null
     */
    public void addQuery(final SearchQuery query) {
        if (query == null) {
            throw new NullPointerException("query null");
        }
        // For example, "Ni Hao" and "  ni hao" both normalize to "ni hao" and so share one entry.
        final String normalizedQuery = normalizeQuery(query);
        if (normalizedQuery == null) {
            return;
        }
        // Only a repeat of the newest query is skipped; an older duplicate is put again under the
        // same key and gets the new value.
        if (normalizedQuery.equals(getLastQuery())) {
            return;
        }
        // The URI is built from the original text, not the normalized key, so the stored search
        // keeps its case.
        final String value = DataStore.buildUri(query.getText(), query.getLanguageConfig(), context).
                toString();
        history.put(normalizedQuery, value);
        markChanged();
    }

    /**
     * @return last query made, or null if history empty
     */
    private String getLastQuery() {
        // Copies every key just to read the last one, so the cost grows with the history size.
        final LinkedList<String> items = new LinkedList<>(history.keySet());
        if (items.isEmpty()) {
            return null;
        }
        return items.getLast();
    }

    /**
     * Removing a key that is absent still marks the history changed, so the next save rewrites it
     * anyway.
     */
    public void removeQuery(final String key) {
        if (key == null) {
            return;
        }
        history.remove(key);
        markChanged();
    }

    /**
     * Clear all history and writes changes.
     *
     * @see #save()
     */
    public void clear() {
        // Returning early on an empty history means no write happens.
        if (history.isEmpty()) {
            return;
        }
        history.clear();
        markChanged();
        save();
    }

    /**
     * Clears the whole preference file and writes every entry again, numbering slots from zero
     * with no gaps, so removed entries disappear.
     */
    public void save() {
        if (!dirty) {
            return;
        }
        final SharedPreferences.Editor editor = prefs.edit();
        editor.clear();

        int numItems = 0;
        for (Map.Entry<String, String> item : history.entrySet()) {
            String queryText = item.getKey();
            String value = item.getValue();
            if (StringHelper.isBlank(value)) {
                value = "";
            }
            // Any '|' is removed, so "a|b" is saved, and later loaded, as "ab".
            if (queryText.indexOf('|') >= 0) {
                queryText = queryText.replace(String.valueOf('|'), "");
            }
            // Text made only of '|' characters becomes blank here and is dropped without using a
            // slot number.
            if (StringHelper.isBlank(queryText)) {
                Log.debug(logTag, "Ignoring blank key at position: " + numItems);
                continue;
            }

            final String key = prefKey(numItems);
            // URL-encode the key so that it cannot contain the separator
            String saveValue = Uri.encode(queryText) + '|';
            if (!StringHelper.isBlank(value)) {
                saveValue += value;
            }
            if (StringHelper.isBlank(saveValue)) {
                continue;
            }
            editor.putString(key, saveValue);
            numItems++;

        }
        // This count is what the constructor checks to tell saved history from a first run.
        editor.putInt(PREF_NUM_SEARCHES, numItems);
        try {
            // An OutOfMemoryError from apply is logged instead of thrown, and dirty is still
            // cleared below.
            editor.apply();
        } catch (OutOfMemoryError e) {
            Analytics.logIssue(
                    "historyPrefsCommitOOME",
                    "numItems: " + history.size());
        }
        ContextRefresher.refresh(context);
        dirty = false;
    }

    /**
     * Returns null for null or whitespace-only text, which addQuery takes to mean there is nothing
     * to record.
     */
    private static String normalizeQuery(
            final SearchQuery query) {
        if (query == null) {
            return null;
        }
        final String queryString = query.getText();
        // Lowercasing with Locale.US keeps the result independent of the device locale; under
        // Turkish, for example, "I" still becomes "i".
        if (queryString.trim().length() == 0) {
            // ignore empty queries
            return null;
        }
        // ignore case and leading spaces
        final String normalized = queryString.toLowerCase(Locale.US);
        return StringHelper.trimLeading(normalized);
    }

    /**
     * @param key one of the recent queries
     * @return the search saved under it: its text and its search language (null if unknown), or
     * null if the history holds no such query
     */
    public SearchQuery getQuery(final String key) {
        // Looked up without get(), which would move the entry in the access-ordered map.
        for (Map.Entry<String, String> item : history.entrySet()) {
            // If the URI has no q parameter, the key itself, already normalized, is used as the
            // search text.
            if (item.getKey().equals(key)) {
                final Uri uri = Uri.parse(item.getValue());
                final String text = uri.getQueryParameter("q");
                return new SearchQuery(text == null ? key : text,
                        SearchLangRegistry.forCode(
                                uri.getQueryParameter("lang")));
            }
        }
        return null;
    }
}
