/*
 * Builds one primary, non-expandable entry item that lists a headword's examples. The constructor
 * walks the map of example sources to definitions once, in the map's iteration order, and appends
 * each formatted example to a single SpannableStringBuilder; getDisplayText returns that builder.
 * Each example word carries a clickable span that opens the word in its detail screen, and the
 * span prepares the examples store first if it is not ready. Title, count, dictionary opening and
 * preparation all delegate to the ExamplesStore.
 */
package com.lannora.dictroid.lang.zh.examples;

import android.content.Context;
import android.net.Uri;
import android.text.SpannableStringBuilder;
import android.util.Pair;
import android.view.View;

import com.lannora.dictroid.lang.zh.ChineseLanguage;
import com.lannora.dictroid.lang.zh.ChineseLanguageHost;
import com.lannora.dictroid.lang.zh.ChineseSettings;
import com.lannora.dictroid.lang.zh.entry.EntryFormatter;
import com.lannora.dictroid.lang.zh.entry.ZhEntryItem;
import com.lannora.dictroid.lang.zh.entry.ZhEntryView;
import com.lannora.dictroid.merge.ResolvableEntry;
import com.lannora.dictroid.ui.ColorClickableSpan;
import com.lannora.dictroid.word.WordConverter;
import com.lannora.dictroid.word.WordUris;
import com.lannora.dictroid.word.zh.HanziWord;
import com.lannora.dictroid.word.zh.ZhMatchable;
import com.lannora.dictroid.word.zh.phonetic.Phonetic;
import com.lannora.dictroid.word.zh.phonetic.PhoneticUtils;

import java.util.Map;

public class ExamplesContent extends ZhEntryItem<ZhMatchable> implements ExampleProvider {

    private final ExamplesStore store;
    /**
     * Keys compare by word only, so each example word maps to at most one definition.
     */
    private final Map<ExampleSource, HanziWord> entries;

    private final SpannableStringBuilder text;

    @Override
    public ResolvableEntry unwrap() {
        return getBaseView();
    }

    private ExamplesContent(HanziWord headword, Map<ExampleSource, HanziWord> entries, ExamplesStore store,
                            ChineseLanguageHost languageHost) {
        super(headword, headword, null, languageHost);
        this.store = store;
        this.entries = entries;
        this.text = new SpannableStringBuilder();
        ChineseSettings chSettings = languageHost.getSettings();
        for (Map.Entry<ExampleSource, HanziWord> entry : entries.entrySet()) {
            // The blank-line separator goes before every example except the first, so three
            // examples give two separators and an empty map leaves the text empty.
            if (text.length() > 0)
                text.append("\n\n");
            HanziWord definition = entry.getValue();
            ExampleSource exampleSource = entry.getKey();
            HanziWord exampleWord = exampleSource.getWord();
            // Each example gets its own span, built from that example's forms, label and link, so
            // a click opens the example and not the headword.
            ColorClickableSpan exampleSpan = createClickSpan(exampleWord.getSimplified(), exampleWord.getTraditional(),
                    exampleWord.getPhonetic(), exampleSource.getLabel(), exampleSource.getLink(),
                    chSettings.getLanguage());
            // EntryFormatter gets the shared builder as its last argument, along with the span and
            // the definition mapped to this source.
            EntryFormatter.format(exampleWord, exampleSource.getLabel(), definition, exampleSpan, chSettings, "\n", this.text);
        }
    }

    private ColorClickableSpan createClickSpan(final String simplified, final String traditional, final Phonetic phonetic,
                                           final String label, final Uri sourceUri, final ChineseLanguage language) {
        return new ColorClickableSpan(0xFFBA68C8) {
            @Override
            public void onClick(View view) {
                final Context context = view.getContext();
                // When the store is not ready, opening moves into the callback given to prepare,
                // so the word opens only when that callback runs.
                if (store.isReady(context))
                    openEntry(context);
                else {
                    store.prepare(new Runnable() {
                        @Override
                        public void run() {
                            openEntry(context);
                        }
                    }, context);
                }
            }

            private void openEntry(Context context) {
                // The phonetic is simplified before pinyin conversion, and the word is rebuilt
                // from simplified, traditional and that pinyin. It opens in its detail screen;
                // the label only names the example.
                String pinyin = PhoneticUtils.toPinyin(PhoneticUtils.asSimple(phonetic));
                // The title passed along is this item's title, which is the store's name; the link
                // can be null when the source has none.
                WordUris.openExternal(language.createWord(traditional, simplified, pinyin), "detail",
                        ExamplesContent.this.getTitle(), sourceUri, context);
            }
        };
    }

    public static ExamplesContent create(HanziWord headword, Map<ExampleSource, HanziWord> entries, ExamplesStore store,
                                         ChineseLanguageHost languageHost) {
        return new ExamplesContent(headword, entries, store, languageHost);
    }

    @Override
    public Uri getUri() {
        return WordUris.getDetailUri(getHeadword());
    }

    @Override
    public Pair<CharSequence, Boolean> getDisplayText() {
        return Pair.create(text, true);
    }

    @Override
    public CharSequence getText(boolean html, boolean annotate, WordConverter converter) {
        return formatText(html, annotate, converter);
    }

    @Override
    public String getTitle() {
        return store.getName();
    }

    @Override
    public int getCount() {
        return store.getCount();
    }

    @Override
    public void openDictionary(Context context) {
        // Open and prepare here pass null where the click path passes a follow-up action.
        store.open(null, context);
    }

    @Override
    public void prepare(Context context) {
        store.prepare(null, context);
    }

    public ZhEntryView getBaseView() {
        // Returns this item itself, so unwrap also returns this same object.
        return this;
    }

    @Override
    public boolean isExpandable() {
        return false;
    }

    @Override
    public boolean isPrimary() {
        return true;
    }
}
