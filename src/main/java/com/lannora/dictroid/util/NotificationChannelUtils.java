package com.lannora.dictroid.util;

import android.content.Context;
import android.support.v4.app.NotificationCompat;

/**
 * Builders of notifications bound to a channel (see framework.NotificationChannels).
 */
public final class NotificationChannelUtils {

    /**
     * Off/on durations in ms: two short buzzes.
     */
    public static final long[] VIBRATION_PATTERN = {0, 200, 150, 200};

    private NotificationChannelUtils() {
    }

    public static NotificationCompat.Builder createBuilder(String channelId, Context context) {
        return new NotificationCompat.Builder(context, channelId);
    }

    public static NotificationCompat.Builder createBuilderWithPriority(int priority,
            String channelId, Context context) {
        return createBuilder(channelId, context).setPriority(priority);
    }
}
