package com.lannora.dictroid.util;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.lannora.dictroid.lang.SearchLang;
import com.lannora.dictroid.search.SearchType;

import java.util.List;

/**
 * Builds and opens the app's URIs for the words of one language, e.g.
 * dictroid://dict/cmn/detail?t=中國&amp;s=中国&amp;p=zhong1+guo2. The keys travel as query
 * parameters named by the language's generic field names, where Language.getKeysFromUri reads
 * them back.
 */
public class DataStore {

    private static final String TAG = "DataStore";

    public static final String SCHEME = "dictroid";

    public static final String AUTHORITY = "dict";

    private final String langCode;

    public DataStore(String langCode) {
        this.langCode = langCode;
    }

    public Uri searchUri(String[] keys) {
        return buildUri("search", keys);
    }

    public Uri primaryUri(String[] keys) {
        return buildUri("primary", keys);
    }

    public Uri detailUri(String[] keys) {
        return buildUri("detail", keys);
    }

    /**
     * @param segment the last path segment, naming what the URI opens
     * @param keys    the word's keys; null keys are left out
     */
    public Uri buildUri(String segment, String[] keys) {
        Uri.Builder builder = new Uri.Builder().scheme(SCHEME).authority(AUTHORITY)
                .appendPath(langCode).appendPath(segment);
        String[] names = Language.fromCode(langCode).getFieldNames(true);
        // Keys are paired with field names by index, up to the shorter array. For keys {"中國",
        // null, "zhong1 guo2"} and names {t, s, p}, the query is t=中國&p=zhong1+guo2. A null keys
        // array adds no parameters.
        for (int i = 0; keys != null && i < Math.min(keys.length, names.length); i++) {
            if (keys[i] != null) {
                builder.appendQueryParameter(names[i], keys[i]);
            }
        }
        return builder.build();
    }

    /**
     * Opens the URI in this app.
     *
     * @return false if no screen of the app handles it
     */
    public static boolean openUri(Uri uri, Context context) {
        return launch(new Intent(Intent.ACTION_VIEW, uri), context);
    }

    /**
     * @return the URI naming an add-on pack of this language, e.g.
     * dictroid://dict/yue/plugin/yue?title=Cantonese+voice for the pack with key "yue"
     */
    public Uri getUri(String displayName, String key) {
        return new Uri.Builder().scheme(SCHEME).authority(AUTHORITY).appendPath(langCode)
                .appendPath("plugin").appendPath(key).appendQueryParameter("title", displayName)
                .build();
    }

    /**
     * What a URI of the app names, by the segment after the language:
     * dictroid://dict/&lt;lang&gt;/&lt;kind&gt;/...
     */
    public enum Kind {
        DICT, STROKE, PLUGIN;

        /**
         * @return the kind the URI names, or null if it names none of these
         */
        public static Kind fromUri(Uri uri) {
            // The first segment is the language and the second the kind, matched ignoring case. A
            // search or detail URI therefore gives null, since its second segment is no kind.
            List<String> segments = uri.getPathSegments();
            if (!SCHEME.equals(uri.getScheme()) || segments.size() < 2) {
                return null;
            }
            for (Kind kind : values()) {
                if (kind.name().equalsIgnoreCase(segments.get(1))) {
                    return kind;
                }
            }
            return null;
        }
    }

    /**
     * @return the URI of the row with the id in the table the URI names
     */
    public static Uri appendId(Uri uri, long id) {
        return ContentUris.withAppendedId(uri, id);
    }

    /**
     * @param lang the search language to read the text in, or null for the usual order
     * @return the URI of a search in the app's language, e.g.
     * dictroid://dict/yue/search?q=pangjau&amp;lang=yue-Latn-jyutping
     */
    public static Uri buildUri(String text, SearchLang lang, Context context) {
        // Requires the running package to be a known edition, because AppConfig.get returns null
        // for any other.
        return AppConfig.get(context).getLanguage().getDataStore().buildSearchUri(text, lang);
    }

    private Uri buildSearchUri(String text, SearchLang lang) {
        Uri.Builder builder = buildUri("search", null).buildUpon().appendQueryParameter("q", text);
        if (lang != null) {
            builder.appendQueryParameter("lang", lang.getCode());
        }
        return builder.build();
    }

    /**
     * @param mode       how the text was picked; either way the search lists the entries of the
     *                   text's words and of the words written with them
     * @param searchLang the search language to read the text in first, or null
     * @param hanzi      the text: simplified, else traditional
     * @return the intent opening the search screen on the text, with a search URI, e.g.
     * dictroid://dict/cmn/search?q=朋友
     */
    public Intent buildSearchIntent(SearchType.Mode mode, SearchLang searchLang, String[] hanzi) {
        return new Intent(Intent.ACTION_VIEW,
                buildSearchUri(hanzi[0] != null ? hanzi[0] : hanzi[1], searchLang));
    }

    /**
     * Starts the screen of this app that the intent names.
     *
     * @return false if no screen of the app handles it
     */
    public static boolean launch(Intent intent, Context context) {
        // Restricting the intent to this package keeps other apps from handling it. The caller's
        // intent object is changed in place.
        intent.setPackage(context.getPackageName());
        if (!(context instanceof Activity)) {
            // Starting an activity from a context that is not an Activity requires a new task.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        try {
            context.startActivity(intent);
            return true;
        } catch (ActivityNotFoundException e) {
            Log.w(TAG, "No screen for: " + intent, e);
            return false;
        }
    }
}
