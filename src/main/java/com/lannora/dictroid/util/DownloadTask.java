package com.lannora.dictroid.util;

import android.content.Context;

import com.hanpingchinese.common.audio.Download;
import com.hanpingchinese.common.plugin.PluginInfo;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Downloads the file of an add-on pack from its URL.
 *
 * @param <P> the plugin the pack belongs to
 */
public abstract class DownloadTask<P> implements Download {

    protected final URL url;
    protected final PluginInfo info;
    protected final P plugin;
    protected final Context context;

    protected DownloadTask(URL url, PluginInfo info, P plugin, boolean notifyUser,
                           Context context) {
        this.url = url;
        this.info = info;
        this.plugin = plugin;
        this.context = context;
    }

    @Override
    public void download(File file, AtomicLong totalBytesReceived) throws IOException {
        try (InputStream in = url.openStream(); OutputStream out = new FileOutputStream(file)) {
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
                totalBytesReceived.addAndGet(n);
            }
        }
    }
}
