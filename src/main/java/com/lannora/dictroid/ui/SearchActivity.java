/*
 * Drives searching from a text box. Each edit goes through search, which submits a request to the
 * QueryRunner or, for blank text, drops the running search and shows the history. The runner calls
 * allowStream with each new stream, which becomes the current QuerySession and the list's adapter.
 * The session's abilities decide which of the language switch, search-further and pin controls
 * show, and those controls change the session and resubmit its query with its plan. Pausing
 * records the search on show in the history, and the same list shows the history while the box is
 * blank.
 */
package com.lannora.dictroid.ui;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.database.DataSetObserver;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.Toast;

import com.lannora.dictroid.framework.Framework;
import com.lannora.dictroid.framework.SearchHistory;
import com.lannora.dictroid.framework.QueryListener;
import com.lannora.dictroid.framework.QueryRunner;
import com.lannora.dictroid.framework.QuerySession;
import com.lannora.dictroid.query.QueryRequest;
import com.lannora.dictroid.query.SearchQuery;
import com.lannora.dictroid.query.plan.QueryPlan;
import com.lannora.dictroid.stream.QueryStream;
import com.lannora.dictroid.stream.source.ResultSource;
import com.lannora.dictroid.util.BaseLanguagePrefs;
import com.lannora.dictroid.util.Log;
import com.lannora.dictroid.util.PurchaseState;
import com.lannora.dictroid.util.StringHelper;
import com.lannora.dictroid.word.Word;
import com.lannora.dictroid.word.WordSense;
import com.lannora.hanping.cantodict.app.pro.R;

/**
 * The launcher: a search box and the list of results.
 */
public class SearchActivity extends Activity implements QueryListener {
    protected EditText searchBox;
    protected ListView resultList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search);
        searchBox = findViewById(R.id.search_box);
        resultList = findViewById(R.id.results);
        PurchaseState.migrateLegacyPrefs(this);
        framework = new Framework(this);
        runner = new QueryRunner(this, framework);
        // Found before showControls runs, because it sets their visibility.
        switchLanguage = findViewById(R.id.switch_language);
        searchFurther = findViewById(R.id.search_further);
        pin = findViewById(R.id.pin);
        // Every edit runs a search, including the setText calls from the intent and from the
        // history.
        searchBox.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                search(s.toString());
            }
        });
        switchLanguage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cycles the session's language, then runs its query again with the session's
                // updated plan.
                session.cycleLanguage();
                runner.submitWithPlan(session.getQuery(), session.getPlan());
            }
        });
        searchFurther.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Runs the query again only when the session could advance; otherwise the tap does
                // nothing.
                if (session.advance()) {
                    runner.submitWithPlan(session.getQuery(), session.getPlan());
                }
            }
        });
        pin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                session.pin();
            }
        });
        // With no session yet, this hides all three controls.
        showControls();
        // The intent's query is put into the box, so the text watcher starts the search.
        searchFromIntent(getIntent());
    }

    private final BroadcastReceiver prefsChanged = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Redraws the rows from the same adapter, so new settings show without searching
            // again.
            resultList.invalidateViews();
        }
    };

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        BaseLanguagePrefs.registerReceiver(prefsChanged, this);
    }

    @Override
    protected void onDestroy() {
        BaseLanguagePrefs.unregisterReceiver(prefsChanged, this);
        super.onDestroy();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Settings and the word list open through their intents, add-on packs goes through
        // onOptionsItemSelected by its id, and clear history handles itself.
        menu.add(R.string.settings).setIntent(new Intent(this, SettingsActivity.class));
        menu.add(Menu.NONE, R.string.add_on_packs, Menu.NONE, R.string.add_on_packs);
        menu.add(Menu.NONE, R.string.clear_history, Menu.NONE, R.string.clear_history)
                .setOnMenuItemClickListener(item -> clearHistory());
        menu.add(R.string.vocab_list).setIntent(new Intent(this, VocabActivity.class));
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.string.add_on_packs) {
            startActivity(new Intent(this, PacksActivity.class));
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private static final String TAG = "SearchActivity";

    protected Framework framework;

    protected QueryRunner runner;

    /**
     * The search whose results the list shows, or null.
     */
    protected QuerySession session;

    private View switchLanguage, searchFurther, pin;

    /**
     * Recomputes the controls each time the current result adapter reports a change.
     */
    private final DataSetObserver resultObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            showControls();
        }
    };

    /**
     * Searches the text; blank text drops the running search and empties the list.
     */
    protected void search(String text) {
        if (StringHelper.isBlank(text)) {
            // A null request drops the running search; the session is cleared as well, so the
            // controls hide and onPause records nothing.
            runner.submit(null);
            session = null;
            showHistory();
            showControls();
        } else {
            // The text is trimmed and no search language is given, so the query carries null for
            // it.
            runner.submit(new QueryRequest<>(new SearchQuery(text.trim(), null)));
        }
    }

    @Override
    public boolean allowStream(QueryRequest<?> query, QueryPlan<?> plan,
                               final QueryStream<?, ?> stream) {
        // Each new stream replaces the session, and its source simply hands back this stream.
        session = new QuerySession(query, plan, new ResultSource() {
            @Override
            public QueryStream<?, ?> getResults() {
                return stream;
            }
        });
        ListAdapter adapter = createAdapter(stream, getLayoutInflater());
        adapter.registerDataSetObserver(resultObserver);
        resultList.setAdapter(adapter);
        showControls();
        // Always true: every stream the runner offers is shown.
        return true;
    }

    /**
     * A generic helper captures the stream's wildcard types as W and S, so the language's adapter
     * factory can take the stream.
     */
    private static <W extends Word, S extends WordSense> ListAdapter createAdapter(
            QueryStream<W, S> stream, LayoutInflater inflater) {
        return stream.getLanguage().createAdapter(stream, stream.getSearchWord(), false, inflater);
    }

    @Override
    public void onQueryError(QueryRequest<?> request, QueryStream<?, ?> stream,
                             Exception e) {
        Log.e(TAG, "Search failed: " + request, e);
        // The list and the session stay as they were; only a log line and a short toast report the
        // failure.
        Toast.makeText(this, R.string.search_failed, Toast.LENGTH_SHORT).show();
    }

    /**
     * Shows the controls the session offers: switching the search language, searching further,
     * pinning the results.
     */
    private void showControls() {
        switchLanguage.setVisibility(session != null && session.isCyclable() ? View.VISIBLE : View.GONE);
        searchFurther.setVisibility(session != null && session.canAdvance() ? View.VISIBLE : View.GONE);
        pin.setVisibility(session != null && session.isPinnable() ? View.VISIBLE : View.GONE);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Returning with an empty box reloads the history, so the list matches what is stored now.
        if (StringHelper.isBlank(searchBox.getText())) {
            showHistory();
        }
    }

    /**
     * Adds the search whose results are shown, in the search language that found them, to the
     * history, and saves the history.
     */
    @Override
    protected void onPause() {
        SearchHistory history = SearchHistory.getInstance(this);
        if (session != null) {
            // The cast holds because search and showHistory submit only SearchQuery requests; the
            // entry list's segment records the search language that found the results.
            history.addQuery(new SearchQuery(((SearchQuery) session.getQuery().getQuery()).getText(),
                    session.getEntryList().getSegment()));
        }
        // Saved on every pause, even without a session, so removals and clears made on this screen
        // are kept.
        history.save();
        super.onPause();
    }

    /**
     * Lists the recent searches, newest first: a tap searches one again in its search language,
     * a long press removes it.
     */
    private void showHistory() {
        final SearchHistory history = SearchHistory.getInstance(this);
        final ArrayAdapter<String> adapter = new ArrayAdapter<>(this,
                android.R.layout.simple_list_item_1, history.getRecentQueries());
        resultList.setAdapter(adapter);
        // Both listeners check that the history adapter is still the list's, because allowStream
        // replaces the adapter without removing these listeners.
        resultList.setOnItemClickListener((parent, view, position, id) -> {
            if (parent.getAdapter() == adapter) {
                SearchQuery query = history.getQuery(adapter.getItem(position));
                // setText already searches through the watcher with no search language; the submit
                // after it carries the query's saved one.
                searchBox.setText(query.getText());
                searchBox.setSelection(searchBox.length());
                runner.submit(new QueryRequest<>(query));
            }
        });
        resultList.setOnItemLongClickListener((parent, view, position, id) -> {
            if (parent.getAdapter() != adapter) {
                return false;
            }
            history.removeQuery(adapter.getItem(position));
            // Rebuilt from the history so the removed row disappears.
            showHistory();
            return true;
        });
    }

    private boolean clearHistory() {
        SearchHistory.getInstance(this).clear();
        // The history shows only while the box is blank; otherwise the results stay on screen.
        if (StringHelper.isBlank(searchBox.getText())) {
            showHistory();
        }
        return true;
    }

    /**
     * Runs the search that the intent's search URI names (dictroid://dict/&lt;lang&gt;/search?q=...),
     * as {@link com.lannora.dictroid.util.DataStore#buildSearchIntent} builds it.
     */
    private void searchFromIntent(Intent intent) {
        Uri uri = intent.getData();
        // With no URI, or a URI without q, the box stays empty.
        String query = uri == null ? null : uri.getQueryParameter("q");
        if (query != null) {
            searchBox.setText(query);
        }
    }
}
