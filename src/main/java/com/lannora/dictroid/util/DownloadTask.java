package com.lannora.dictroid.util;

import android.content.Context;

import com.hanpingchinese.common.audio.Download;
import com.hanpingchinese.common.plugin.PluginInfo;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Downloads the file of an add-on pack from its URL. The file appears only once all of it has
 * arrived: the bytes go to &lt;file&gt;.part, which is renamed when complete and deleted when the
 * server refuses the pack or the download stops short.
 *
 * @param <P> the plugin the pack belongs to
 */
public abstract class DownloadTask<P> implements Download {

    private static final int TIMEOUT_MS = 30000;

    protected final URL url;
    protected final PluginInfo info;
    protected final P plugin;
    protected final Context context;

    private volatile long size = -1;

    protected DownloadTask(URL url, PluginInfo info, P plugin, boolean notifyUser,
                           Context context) {
        this.url = url;
        this.info = info;
        this.plugin = plugin;
        this.context = context;
    }

    @Override
    public void download(File file, AtomicLong totalBytesReceived) throws IOException {
        File part = new File(file.getPath() + ".part");
        HttpURLConnection connection = (HttpURLConnection) url.openConnection();
        connection.setConnectTimeout(TIMEOUT_MS);
        connection.setReadTimeout(TIMEOUT_MS);
        try {
            int status = connection.getResponseCode();
            if (status != HttpURLConnection.HTTP_OK) {
                throw new IOException("HTTP " + status + " for " + url);
            }
            // getContentLengthLong needs API 24
            size = connection.getContentLength();
            file.getParentFile().mkdirs();
            long received;
            try (InputStream in = connection.getInputStream();
                 OutputStream out = new FileOutputStream(part)) {
                received = FileUtils.copy(in, out, totalBytesReceived);
            }
            if (size >= 0 && received != size) {
                throw new IOException("Download of " + url + " stopped after " + received
                        + " of " + size + " bytes");
            }
            FileUtils.moveFile(part, file);
        } finally {
            connection.disconnect();
            part.delete();
        }
    }

    @Override
    public long getSize() {
        return size;
    }
}
