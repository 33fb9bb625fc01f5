/*
 * Lists the add-on packs. fill splits InstallService's packs into installed and available ones,
 * sorts the installed ones, and writes the row texts and rowPacks in step, so a row's position
 * finds its pack. Installed rows get a heading whenever the category changes, and the available
 * ones follow a single heading, each carrying its pack. A local refresh broadcast runs fill again,
 * and a tap on a row that has a pack opens that pack's install dialog.
 */
package com.lannora.dictroid.ui;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.hanpingchinese.common.plugin.PluginInfo;
import com.lannora.dictroid.framework.InstallService;
import com.lannora.dictroid.util.ContextRefresher;
import com.lannora.dictroid.util.SourceItem;
import com.lannora.hanping.cantodict.app.pro.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The add-on packs: the installed sources under their category headings, in SourceItem order,
 * then the packs that can be installed. Tapping one of those asks to install it.
 */
public class PacksActivity extends Activity implements AdapterView.OnItemClickListener {

    private ListView list;

    /**
     * The pack each row offers to install, null for the other rows.
     */
    private final List<PluginInfo> rowPacks = new ArrayList<>();

    private final BroadcastReceiver refresher = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            fill();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.add_on_packs);
        list = new ListView(this);
        list.setOnItemClickListener(this);
        setContentView(list);
        // Rebuilds the list when a refresh is broadcast locally; it is unregistered in onDestroy.
        LocalBroadcastManager.getInstance(this).registerReceiver(refresher,
                new IntentFilter(ContextRefresher.ACTION_REFRESH));
        fill();
    }

    @Override
    protected void onDestroy() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(refresher);
        super.onDestroy();
    }

    private void fill() {
        List<SourceItem> installed = new ArrayList<>();
        List<PluginInfo> available = new ArrayList<>();
        for (PluginInfo info : InstallService.getPacks()) {
            if (InstallService.isInstalled(info, this)) {
                installed.add(new SourceItem(SourceItem.Category.fromUri(info.getUri()),
                        info.getTitle(), null, info.getUri().toString(), null, null));
            } else {
                available.add(info);
            }
        }
        // Sorting puts each category's sources next to each other, which the heading step below
        // relies on.
        Collections.sort(installed);
        List<CharSequence> rows = new ArrayList<>();
        rowPacks.clear();
        SourceItem.Category category = null;
        for (SourceItem item : installed) {
            // A heading is added only when the category differs from the previous row's. With
            // installed X:A, X:B, Y:C and available P, the rows are X, A, B, Y, C, packs to
            // install, P; only P's row holds a pack, so a tap at position 6 opens P's dialog.
            if (item.getCategory() != category) {
                category = item.getCategory();
                int label = category.getLabelResId();
                // A category whose label is 0 is headed as other sources.
                addRow(rows, getString(label == 0 ? R.string.other_sources : label), null);
            }
            addRow(rows, item.getName(), null);
        }
        // The heading for available packs is left out when nothing is left to install.
        if (!available.isEmpty()) {
            addRow(rows, getString(R.string.packs_to_install), null);
        }
        for (PluginInfo info : available) {
            addRow(rows, info.getTitle(), info);
        }
        list.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, rows));
    }

    /**
     * Both lists grow together, so every row must be added here.
     */
    private void addRow(List<CharSequence> rows, CharSequence text, PluginInfo pack) {
        rows.add(text);
        rowPacks.add(pack);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        PluginInfo pack = rowPacks.get(position);
        // Headings and installed rows hold null, so tapping them does nothing.
        if (pack != null) {
            InstallService.showInstallDialog(pack, this);
        }
    }
}
