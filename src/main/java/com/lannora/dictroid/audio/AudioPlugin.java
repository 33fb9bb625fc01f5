/*
 * Locates an audio plugin's voice pack on disk by its key, either as an unpacked folder or as the
 * downloaded zip in the edition's storage folder, while subclasses supply the download and the
 * installed-pack lookup. The plugin serves as its own description, so each found pack or file is
 * paired with this same object.
 */
package com.lannora.dictroid.audio;

import android.content.Context;
import android.net.Uri;
import android.util.Pair;

import com.hanpingchinese.common.audio.AudioPack;
import com.hanpingchinese.common.audio.Download;
import com.hanpingchinese.common.audio.StoredAudioPack;
import com.hanpingchinese.common.plugin.Plugin;
import com.hanpingchinese.common.plugin.PluginInfo;
import com.lannora.dictroid.util.AppConfig;

import java.io.File;
import java.net.URL;

/**
 * A voice pack that can be downloaded and installed, named by its URI (see
 * DataStore.getUri): its last path segment is the pack's key, its "title" parameter the name
 * shown. An installed pack lies in the edition's storage folder (AppConfig.getStorage) as the
 * folder &lt;key&gt; (stored) or the zip file &lt;key&gt;.zip (as downloaded), laid out as
 * {@link AudioSource} reads it. The plugin also describes its pack.
 */
public abstract class AudioPlugin implements Plugin, PluginInfo {

    protected final Uri uri;

    protected AudioPlugin(Uri uri) {
        this.uri = uri;
    }

    public abstract Download newDownload(URL url, PluginInfo info, Context context);

    /**
     * @return the installed pack of this plugin for the edition, or null if it is not installed
     */
    public abstract AudioPack findPack(AppConfig settings);

    public abstract boolean isRemote();

    /**
     * @return the pack kept unpacked in the storage folder, or null
     */
    public StoredAudioPack findStoredPack(File storage) {
        // A null storage folder, or no directory named by the key, gives null; e.g. key "cmn"
        // looks for the folder cmn inside storage.
        File folder = storage == null ? null : new File(storage, getKey());
        return folder == null || !folder.isDirectory() ? null
                : new StoredAudioPack(folder, this, this);
    }

    /**
     * @return the pack's zip file with its description, or null if there is none
     */
    public Pair<File, PluginInfo> findPackFile(AppConfig settings) {
        File storage = settings.getStorage();
        // Only the downloaded form counts here, and it must be a regular file; an unpacked folder
        // of the same key is ignored.
        File file = storage == null ? null : new File(storage, getKey() + ".zip");
        return file == null || !file.isFile() ? null : Pair.create(file, (PluginInfo) this);
    }

    @Override
    public Uri getUri() {
        return uri;
    }

    @Override
    public String toString() {
        return uri.toString();
    }
}
