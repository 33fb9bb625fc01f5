/*
 * Runs a Download on the caller's thread while a helper thread polls the shared AtomicLong
 * counter. The helper passes the count, with the download's size, to the listener on that helper
 * thread.
 */
package com.hanpingchinese.common.plugin;

import com.hanpingchinese.common.audio.Download;

import java.io.File;
import java.io.IOException;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Runs the download of a pack, telling a listener how far it has got.
 */
public final class PluginDownloader {

    private static final long PERIOD_MS = 200;

    public interface ProgressListener {
        /**
         * @param total the pack's size, or -1 while it is unknown
         */
        void onProgress(long done, long total);
    }

    private PluginDownloader() {
    }

    /**
     * Runs the download into the file on this thread. Until it ends, a watcher thread tells the
     * listener every {@value #PERIOD_MS} ms the bytes received so far; it has stopped when this
     * returns or throws.
     */
    public static void download(final Download download, File file,
                                final ProgressListener listener) throws IOException {
        final AtomicLong received = new AtomicLong();
        final AtomicBoolean running = new AtomicBoolean(true);
        // The first report comes before the first sleep, so the listener hears at once, often with
        // 0 bytes.
        Thread watcher = new Thread(() -> {
            while (running.get()) {
                listener.onProgress(received.get(), download.getSize());
                try {
                    Thread.sleep(PERIOD_MS);
                } catch (InterruptedException e) {
                    return;
                }
            }
        }, "PluginDownloader");
        watcher.start();
        try {
            download.download(file, received);
        } finally {
            // Clearing the flag and then interrupting ends the loop whether the thread is sleeping
            // or about to check. The join makes sure that no progress call comes after download
            // returns or throws.
            running.set(false);
            watcher.interrupt();
            try {
                watcher.join();
            } catch (InterruptedException e) {
                // Keeps the caller's interrupt status, which the exception from join clears.
                Thread.currentThread().interrupt();
            }
        }
    }
}
