/*
 * Sends one local broadcast with a fixed action, so screens registered through
 * LocalBroadcastManager can reload after stored data or preferences change.
 */
package com.lannora.dictroid.util;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

/**
 * Tells the screens of the app that stored data or preferences have changed.
 */
public final class ContextRefresher {

    /**
     * Local broadcast sent on each refresh.
     */
    public static final String ACTION_REFRESH = "com.hanpingchinese.action.DATA_CHANGED";

    private ContextRefresher() {
    }

    public static void refresh(Context context) {
        // Only receivers registered with LocalBroadcastManager in this process get this broadcast;
        // system-wide receivers do not.
        LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent(ACTION_REFRESH));
    }
}
