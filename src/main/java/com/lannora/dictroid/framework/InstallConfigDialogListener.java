/*
 * Turns a button press in a plugin dialog into a call to InstallService.onPluginDialogClick. The
 * URL, plugin info and activity are captured when the listener is built and passed on with the
 * dialog and the pressed button.
 */
package com.lannora.dictroid.framework;

import android.app.Activity;
import android.content.DialogInterface;

import com.hanpingchinese.common.plugin.PluginInfo;

import java.net.URL;

final class InstallConfigDialogListener implements DialogInterface.OnClickListener {
    private final URL url;
    private final PluginInfo config;
    private final Activity activity;

    InstallConfigDialogListener(URL url, PluginInfo config, Activity activity) {
        this.url = url;
        this.config = config;
        this.activity = activity;
    }

    @Override
    public void onClick(final DialogInterface dialog, final int which) {
        // The button index goes through unchanged, so the static handler decides what each button
        // means.
        InstallService.onPluginDialogClick(url, config, activity, dialog, which);
    }
}
