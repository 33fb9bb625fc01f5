/*
 * Wraps a call to runInstall on a given InstallService, so the install work can be handed to
 * anything that accepts a Runnable. The builder, completion callback, silent flag, notification
 * manager and notification id are fixed at construction. Nothing happens until run is called.
 */
package com.lannora.dictroid.framework;

import android.app.NotificationManager;
import android.support.v4.app.NotificationCompat;

final class InstallRunnable implements Runnable {
    private final InstallService installService;
    private final NotificationCompat.Builder mBuilder;
    private final InstallService.InstallCallback callback;
    private final boolean silent;
    private final NotificationManager notificationManager;
    private final int notificationId;

    InstallRunnable(InstallService installService, NotificationCompat.Builder mBuilder,
            InstallService.InstallCallback callback, boolean silent,
            NotificationManager notificationManager, int notificationId) {
        this.installService = installService;
        this.mBuilder = mBuilder;
        this.callback = callback;
        this.silent = silent;
        this.notificationManager = notificationManager;
        this.notificationId = notificationId;
    }

    @Override
    public void run() {
        // Each call to run repeats the same call with the same arguments.
        installService.runInstall(mBuilder, callback, silent,
                notificationManager, notificationId);
    }
}
