package com.lannora.dictroid.ui;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.EditText;
import android.widget.ListView;

import com.lannora.dictroid.util.BaseLanguagePrefs;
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

    private final BroadcastReceiver prefsChanged = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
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
        menu.add(R.string.settings).setIntent(new Intent(this, SettingsActivity.class));
        menu.add(Menu.NONE, R.string.add_on_packs, Menu.NONE, R.string.add_on_packs);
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
}
