/*
 * Lists the saved vocabulary words, newest first, using the rows of the search results. show()
 * collects the entries from every Chinese language host's stream over the saved list and sorts
 * them by modification time. It then wraps them in the first host's result adapter and attaches
 * click and long-press handlers to each row. show() runs on every resume and after each change: a
 * removal, or a new merge preference picked from the options menu. Each time it rebuilds the
 * adapter from scratch.
 */
package com.lannora.dictroid.ui;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;

import com.lannora.dictroid.data.VocabList;
import com.lannora.dictroid.framework.Framework;
import com.lannora.dictroid.lang.zh.ChineseLanguageHost;
import com.lannora.dictroid.merge.MergePreference;
import com.lannora.dictroid.merge.TaggedWord;
import com.lannora.dictroid.merge.WordEntry;
import com.lannora.dictroid.merge.WordList;
import com.lannora.dictroid.stream.QueryStream;
import com.lannora.dictroid.util.DataStore;
import com.lannora.dictroid.util.Settings;
import com.lannora.dictroid.word.zh.HanziWord;
import com.lannora.dictroid.word.zh.ZhWord;
import com.lannora.hanping.cantodict.app.pro.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * The user's word list, newest first, in the rows of the search results: a row opens its entry, a
 * long press removes it. The options menu chooses whose definitions the rows show.
 */
public class VocabActivity extends Activity {

    protected ListView list;

    private Framework framework;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        list = new ListView(this);
        setContentView(list);
        framework = new Framework(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        show();
    }

    /**
     * Reads the list through each language's stream.
     */
    private void show() {
        // Entries from all hosts are gathered into one list, so Mandarin and Cantonese words are
        // sorted together.
        final List<WordEntry<ZhWord, HanziWord>> entries = new ArrayList<>();
        for (ChineseLanguageHost host : framework.getHosts()) {
            QueryStream<ZhWord, HanziWord> stream = host.createStream(new VocabList(this));
            // The stream must run before getCount and getEntry give results. It is closed once its
            // entries have been copied out.
            stream.run(null);
            for (int i = 0; i < stream.getCount(); i++) {
                entries.add(stream.getEntry(i));
            }
            stream.close();
        }
        Collections.sort(entries, new Comparator<WordEntry<ZhWord, HanziWord>>() {
            @Override
            public int compare(WordEntry<ZhWord, HanziWord> a, WordEntry<ZhWord, HanziWord> b) {
                // Comparing b against a gives a descending order: an entry last modified at 2000
                // comes before one at 1000. Every entry must be a TaggedWord, or the cast throws.
                return Long.compare(((TaggedWord<?, ?>) b).getLastModified(),
                        ((TaggedWord<?, ?>) a).getLastModified());
            }
        });
        WordList<ZhWord, HanziWord> rows = new WordList<ZhWord, HanziWord>() {
            @Override
            public int getCount() {
                return entries.size();
            }

            @Override
            public WordEntry<ZhWord, HanziWord> getEntry(int position) {
                return entries.get(position);
            }
        };
        // The first host's adapter renders every row, even entries from other hosts, so at least
        // one host must exist. The wrapper has no header or footer views, so positions and items
        // pass straight through; it exists only so getView can be overridden.
        list.setAdapter(new HeaderViewListAdapter(null, null, framework.getHosts().get(0)
                .createAdapter(rows, null, false, getLayoutInflater())) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View row = super.getView(position, convertView, parent);
                final WordEntry<?, ?> entry = (WordEntry<?, ?>) getItem(position);
                // Each row keeps its entry's URI: it is stored as a tag on the traditional-text
                // view and used to open the entry on click.
                final Uri uri = ((TaggedWord<?, ?>) entry).getInner().getUri();
                row.findViewById(R.id.traditional).setTag(uri);
                row.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        DataStore.openUri(uri, VocabActivity.this);
                    }
                });
                row.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        // Removing an entry rebuilds the whole list, because the adapter holds a
                        // snapshot that is not updated in place.
                        VocabList.remove(entry, VocabActivity.this);
                        show();
                        return true;
                    }
                });
                return row;
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The menu item id is the preference's ordinal and also indexes the labels array. The
        // array must therefore hold one label per constant, in declaration order.
        String[] labels = getResources().getStringArray(R.array.merge_preferences);
        MergePreference current = Settings.get(this).getMergePreference();
        for (MergePreference preference : MergePreference.values()) {
            menu.add(Menu.FIRST, preference.ordinal(), Menu.NONE, labels[preference.ordinal()])
                    .setChecked(preference == current);
        }
        // Making the group exclusive turns the items into radio choices, so checking one unchecks
        // the rest.
        menu.setGroupCheckable(Menu.FIRST, true, true);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getGroupId() != Menu.FIRST) {
            return super.onOptionsItemSelected(item);
        }
        // The item id is mapped back to the constant by ordinal, which mirrors how the menu was
        // built. The list is then redrawn so the rows show the new preference.
        Settings.get(this).setMergePreference(MergePreference.values()[item.getItemId()]);
        item.setChecked(true);
        show();
        return true;
    }
}
