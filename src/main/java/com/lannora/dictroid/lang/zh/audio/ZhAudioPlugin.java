/*
 * An audio plugin whose isRemote is always false and whose downloads are ZhAudioDownload tasks.
 * findPack looks first for a pack already in the app's storage, then for a pack file found from
 * the settings.
 */
package com.lannora.dictroid.lang.zh.audio;

import android.content.Context;
import android.net.Uri;
import android.util.Pair;

import com.lannora.dictroid.audio.AudioPlugin;
import com.lannora.dictroid.util.AppConfig;
import com.hanpingchinese.common.audio.AudioPack;
import com.hanpingchinese.common.audio.Download;
import com.hanpingchinese.common.audio.FileAudioPack;
import com.hanpingchinese.common.plugin.PluginInfo;
import com.hanpingchinese.common.audio.StoredAudioPack;

import java.io.File;
import java.net.URL;

public class ZhAudioPlugin extends AudioPlugin {

    public ZhAudioPlugin(Uri uri) {
        super(uri);
    }

    public ZhAudioDownload createDownload(URL url, PluginInfo info,
                                          Context context) {
        return new ZhAudioDownload(url, info, this, context);
    }

    @Override
    public Download newDownload(URL url, PluginInfo info, Context context) {
        return createDownload(url, info, context);
    }

    @Override
    public AudioPack findPack(AppConfig settings) {
        // A stored pack wins when both kinds exist. If neither is found the result is null, which
        // getVoices treats as no usable voice.
        StoredAudioPack stored = findStoredPack(settings.getStorage());
        if (stored != null)
            return stored;
        Pair<File, PluginInfo> fileAndInfo = findPackFile(settings);
        if (fileAndInfo == null)
            return null;
        // The file and the PluginInfo found with it are wrapped together, with this plugin as the
        // pack's owner.
        return new FileAudioPack(fileAndInfo.first, fileAndInfo.second, this);
    }

    @Override
    public boolean isRemote() {
        return false;
    }

}
