package com.lannora.dictroid.util;

import com.hanpingchinese.common.plugin.PackInfo;

import java.io.File;

/**
 * Where the dictionary of a database pack lies: the pack installed in a storage folder
 * (AppConfig.getStorage) holds it as &lt;key&gt;/&lt;key&gt;.db.
 */
public class DictionaryInfo {

    private final PackInfo pack;

    private final File storage;

    public DictionaryInfo(PackInfo pack, File storage) {
        this.pack = pack;
        this.storage = storage;
    }

    public PackInfo getPack() {
        return pack;
    }

    public File getFile() {
        return new File(new File(storage, pack.getKey()), pack.getKey() + ".db");
    }
}
