/*
 * Receives download progress reports from a PluginDownloader and passes each one to updateProgress
 * on the given InstallService. With each report it sends the notification builder, silent flag,
 * notification manager and id it was built with, so every report updates the same notification.
 * All fields are final, so nothing changes between reports.
 */
package com.lannora.dictroid.framework;

import android.app.NotificationManager;
import android.support.v4.app.NotificationCompat;

import com.hanpingchinese.common.plugin.PluginDownloader;

final class InstallProgressCallback implements PluginDownloader.ProgressListener {
    private final InstallService installService;
    private final NotificationCompat.Builder mBuilder;
    private final boolean silent;
    private final NotificationManager notificationManager;
    private final int notificationId;

    InstallProgressCallback(InstallService installService, NotificationCompat.Builder mBuilder, boolean silent,
            NotificationManager notificationManager, int notificationId) {
        this.installService = installService;
        this.mBuilder = mBuilder;
        this.silent = silent;
        this.notificationManager = notificationManager;
        this.notificationId = notificationId;
    }

    @Override
    public void onProgress(final long sizeProcessed, final long totalSize) {
        // Both sizes go through raw; turning them into a percentage or a display value is left to
        // updateProgress.
        installService.updateProgress(mBuilder, silent,
                notificationManager, notificationId, sizeProcessed, totalSize);
    }
}
