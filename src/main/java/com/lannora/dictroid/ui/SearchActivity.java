package com.lannora.dictroid.ui;

import android.app.Activity;
import android.os.Bundle;
import android.widget.EditText;
import android.widget.ListView;

import com.lannora.dictroid.util.PurchaseState;
import com.lannora.hanping.cantodict.app.pro.R;

/**
 * The launcher: a search box and the list of results.
 */
public class SearchActivity extends Activity {
    protected EditText searchBox;
    protected ListView resultList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search);
        searchBox = findViewById(R.id.search_box);
        resultList = findViewById(R.id.results);
        PurchaseState.migrateLegacyPrefs(this);
    }
}
