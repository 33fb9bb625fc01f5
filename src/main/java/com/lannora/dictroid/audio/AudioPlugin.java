package com.lannora.dictroid.audio;

import android.content.Context;
import android.net.Uri;
import android.util.Pair;

import com.hanpingchinese.common.audio.AudioPack;
import com.hanpingchinese.common.audio.Download;
import com.hanpingchinese.common.audio.StoredAudioPack;
import com.hanpingchinese.common.plugin.PluginInfo;
import com.lannora.dictroid.util.AppConfig;

import java.io.File;
import java.net.URL;

/**
 * A voice pack that can be downloaded and installed, named by its URI.
 */
public abstract class AudioPlugin {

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
     * @return the pack kept under the storage name, or null: no pack is stored there until
     * packs can be installed
     */
    public StoredAudioPack findStoredPack(String storage) {
        return null;
    }

    /**
     * @return the pack file with its description, or null: no pack file exists until packs can
     * be installed
     */
    public Pair<File, PluginInfo> findPackFile(AppConfig settings) {
        return null;
    }

    public String getTitle() {
        return uri.getLastPathSegment();
    }
}
