/*
 * Captures the plugin info, three boolean flags and context now, and passes them unchanged to the
 * static InstallService.startInstall only when run is invoked.
 */
package com.lannora.dictroid.framework;

import android.content.Context;

import com.hanpingchinese.common.plugin.PluginInfo;

/**
 * Holds the install flags and context so that InstallService.startInstall can run later as a
 * Runnable.
 */
final class InstallStartTask implements Runnable {
    private final PluginInfo config;
    private final boolean notifyUser;
    private final boolean autoStart;
    private final boolean forceInstall;
    private final Context context;

    InstallStartTask(PluginInfo config, boolean notifyUser, boolean autoStart, boolean forceInstall,
            Context context) {
        this.config = config;
        this.notifyUser = notifyUser;
        this.autoStart = autoStart;
        this.forceInstall = forceInstall;
        this.context = context;
    }

    @Override
    public void run() {
        // Calling run again calls startInstall again with identical arguments; the task keeps no
        // record of having run.
        InstallService.startInstall(config, notifyUser, autoStart, forceInstall, context);
    }
}
