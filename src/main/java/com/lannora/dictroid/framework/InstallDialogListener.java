/*
 * Forwards a dialog button press to InstallService.onInstallDialogClick. It passes the URL,
 * context and activity fixed at construction, plus the dialog and the pressed button index.
 */
package com.lannora.dictroid.framework;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;

import java.net.URL;

final class InstallDialogListener implements DialogInterface.OnClickListener {
    private final URL url;
    private final Context context;
    private final Activity activity;

    InstallDialogListener(URL url, Context context, Activity activity) {
        this.url = url;
        this.context = context;
        this.activity = activity;
    }

    @Override
    public void onClick(final DialogInterface dialog, final int which) {
        // The listener itself holds no logic; any change to click handling belongs in the static
        // handler.
        InstallService.onInstallDialogClick(url, context, activity, dialog, which);
    }
}
