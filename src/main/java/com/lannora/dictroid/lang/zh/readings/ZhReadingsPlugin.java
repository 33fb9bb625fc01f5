/*
 * Core plugin for the readings pack: it creates a ReadingsIndexer to load and index a downloaded
 * pack, and a ReadingsStore over the database found for a dictionary info. The generic factory
 * methods forward to the typed ones.
 */
package com.lannora.dictroid.lang.zh.readings;

import android.content.Context;
import android.net.Uri;
import android.util.Pair;

import com.lannora.dictroid.util.CorePlugin;
import com.lannora.dictroid.util.DictionaryInfo;
import com.hanpingchinese.common.plugin.PackInfo;
import com.hanpingchinese.common.plugin.PluginDictionary;
import com.hanpingchinese.common.plugin.PluginLoader;

import java.io.File;
import java.net.URL;

public class ZhReadingsPlugin extends CorePlugin {

    protected ZhReadingsPlugin() {
        // Both constructor arguments are null, and the casts select which superclass constructor
        // is called.
        super((Uri) null, (String) null);
    }

    @Override
    public PluginDictionary createDictionary(DictionaryInfo dictInfo) {
        return createStore(dictInfo);
    }

    @Override
    public PluginLoader createLoader(URL url, PackInfo unpackedDir, Context context) {
        return newLoader(url, unpackedDir, context);
    }

    public ReadingsIndexer newLoader(URL url, PackInfo unpackedDir, Context context) {
        return new ReadingsIndexer(url, unpackedDir, this, context);
    }

    public ReadingsStore createStore(DictionaryInfo dictInfo) {
        Pair<File, PackInfo> components = findDatabase(dictInfo);
        // When no database is found, null is returned instead of a store, and createDictionary
        // passes that null on.
        if (components == null)
            return null;
        return new ReadingsStore(components.first, components.second, this);
    }
}
