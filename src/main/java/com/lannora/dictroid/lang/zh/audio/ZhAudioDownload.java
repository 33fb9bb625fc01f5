/*
 * Runs the base download for an audio plugin and then shows a localized success message naming the
 * plugin's title.
 */
package com.lannora.dictroid.lang.zh.audio;

import android.content.Context;

import com.lannora.dictroid.audio.AudioPlugin;
import com.lannora.dictroid.util.DownloadTask;
import com.lannora.dictroid.util.LocalizedNames;
import com.lannora.lib.common.R;
import com.hanpingchinese.common.plugin.PluginInfo;

import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Shows a success message once the download has completed.
 */
public class ZhAudioDownload extends DownloadTask<AudioPlugin> {

    public ZhAudioDownload(URL url, PluginInfo info, AudioPlugin plugin, Context context) {
        super(url, info, plugin, true, context);
    }

    @Override
    public void download(File file, AtomicLong totalBytesReceived)
            throws IOException {
        // The message comes after super.download, so a download that throws an IOException never
        // reaches it and shows no success.
        super.download(file, totalBytesReceived);
        LocalizedNames.showMessage(context, R.string.successfully_loaded_X,
                plugin.getTitle());
    }

}
