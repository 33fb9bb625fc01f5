/*
 * Base for the app's own plugins whose packs carry a dictionary database. Subclasses supply the
 * dictionary and the loader that installs a pack. The shared findDatabase decides whether a pack
 * is installed by checking that its database file exists.
 */
package com.lannora.dictroid.util;

import android.content.Context;
import android.net.Uri;
import android.util.Pair;

import com.hanpingchinese.common.plugin.PackInfo;
import com.hanpingchinese.common.plugin.Plugin;
import com.hanpingchinese.common.plugin.PluginDictionary;
import com.hanpingchinese.common.plugin.PluginLoader;

import java.io.File;
import java.net.URL;

/**
 * A plugin of the app's own whose packs hold a dictionary database: it installs them through
 * its loader and opens their dictionaries.
 */
public abstract class CorePlugin implements Plugin {

    /**
     * The plugin's URI and name where it has them; null for the plugins built into the app.
     */
    protected final Uri uri;
    protected final String name;

    protected CorePlugin(Uri uri, String name) {
        this.uri = uri;
        this.name = name;
    }

    /**
     * @return the dictionary, or null if its pack is not installed
     */
    public abstract PluginDictionary createDictionary(DictionaryInfo dictInfo);

    public abstract PluginLoader createLoader(URL url, PackInfo info, Context context);

    /**
     * @return the dictionary's database file and pack, or null if it is not installed
     */
    public Pair<File, PackInfo> findDatabase(DictionaryInfo dictInfo) {
        File file = dictInfo.getFile();
        // isFile is false both for a missing path and for a directory, and either case counts as
        // not installed.
        return file.isFile() ? Pair.create(file, dictInfo.getPack()) : null;
    }
}
