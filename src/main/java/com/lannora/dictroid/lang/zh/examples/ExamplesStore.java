/*
 * Loads one language's example sentences from an asset into memory on first use and finds the ones
 * containing a word. prepare reads the lines once under the object's lock, and find calls it
 * itself, so callers need not prepare first. getCount and isReady report 0 and false until a load
 * has run. Each match is keyed by an ExampleSource whose id and URI come from the line's index in
 * the asset.
 */
package com.lannora.dictroid.lang.zh.examples;

import android.content.Context;
import android.net.Uri;

import com.lannora.dictroid.lang.zh.ChineseLanguage;
import com.lannora.dictroid.util.AndroidUtils;
import com.lannora.dictroid.util.DataStore;
import com.lannora.dictroid.util.Log;
import com.lannora.dictroid.word.zh.HanziWord;
import com.lannora.lib.common.R;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The example sentences of one language, from the asset &lt;code&gt;_examples.txt: one sentence a
 * line, four fields split by tabs (traditional, simplified, numbered reading, English).
 */
public class ExamplesStore {

    private static final String TAG = "ExamplesStore";

    private final ChineseLanguage<?> language;

    private final Context context;

    /**
     * Null until prepare runs, and never null afterwards, even when reading fails. A failed read
     * leaves an empty list that is not retried.
     */
    private List<String[]> examples;

    public ExamplesStore(ChineseLanguage<?> language, Context context) {
        this.language = language;
        this.context = context.getApplicationContext();
    }

    private String getAssetName() {
        return language.getKey().getCode() + "_examples.txt";
    }

    /**
     * @return the URI naming the store, e.g. dictroid://dict/cmn/dict/cmn_examples.txt
     */
    public Uri getUri() {
        return language.getKey().getDataStore().buildUri("dict", null).buildUpon()
                .appendPath(getAssetName()).build();
    }

    public synchronized boolean isReady(Context context) {
        return examples != null;
    }

    /**
     * Reads the examples, then posts onReady, if given, to the main thread.
     */
    public synchronized void prepare(Runnable onReady, Context context) {
        if (examples == null) {
            examples = new ArrayList<>();
            // The asset is read as UTF-8 lines and each line is split on tabs. find reads fields 0
            // to 3, so every line must have four fields.
            try (BufferedReader in = new BufferedReader(new InputStreamReader(
                    context.getAssets().open(getAssetName()), StandardCharsets.UTF_8))) {
                for (String line; (line = in.readLine()) != null; ) {
                    examples.add(line.split("\t"));
                }
            } catch (IOException e) {
                Log.e(TAG, "Unable to read " + getAssetName(), e);
            }
        }
        if (onReady != null) {
            // onReady is posted even when the examples were already loaded, so a caller always
            // gets its callback on the main thread.
            AndroidUtils.getMainHandler().post(onReady);
        }
    }

    /**
     * Opens one example's URI, or with null the store's own, in the app.
     */
    public void open(Uri example, Context context) {
        DataStore.openUri(example == null ? getUri() : example, context);
    }

    public String getName() {
        return context.getString(R.string.example_sentences);
    }

    public synchronized int getCount() {
        return examples == null ? 0 : examples.size();
    }

    /**
     * @return the examples written with the word, each mapped to the word
     */
    public synchronized Map<ExampleSource, HanziWord> find(HanziWord word) {
        prepare(null, context);
        Map<ExampleSource, HanziWord> found = new LinkedHashMap<>();
        for (int i = 0; i < examples.size(); i++) {
            String[] example = examples.get(i);
            // A word matches when its traditional text occurs in the first field or its simplified
            // text in the second. A null script never matches, so a word with only a traditional
            // form is checked in the traditional field alone.
            if (contains(example[0], word.getTraditional()) || contains(example[1], word.getSimplified())) {
                HanziWord sentence = language.createWord(example[0], example[1], example[2]);
                // The line index i is both the source's id and the id appended to the store's URI.
                // All keys map to the same searched word, in file order.
                found.put(new ExampleSource(i, sentence, example[3],
                        DataStore.appendId(getUri(), i)), word);
            }
        }
        return found;
    }

    private static boolean contains(String text, String part) {
        return part != null && text.contains(part);
    }
}
