/*
 * Returns NotificationCompat builders for five kinds of notification: plugin maintenance alerts,
 * install progress, clipboard monitoring, dictionary definitions and audio playback. On Android O
 * and later, each method first registers a NotificationChannel whose importance, vibration and
 * sound settings govern how its notifications behave. On older versions that step is skipped, and
 * the builder's priority and vibrate settings stand in for the channel. Each builder is tied to
 * its channel by an id string, so the id given to NotificationChannelUtils must match the id
 * registered just above it.
 */
package com.lannora.dictroid.framework;

import android.annotation.TargetApi;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.ContextCompat;

import com.lannora.dictroid.util.NotificationChannelUtils;
import com.lannora.hanping.cantodict.app.pro.R;

public class NotificationChannels {
    /**
     * Registers a high-importance channel that vibrates but makes no sound. The returned builder
     * gets high priority and the same vibration pattern, so pre-O devices alert the same way.
     */
    public static NotificationCompat.Builder createMaintenanceChannel(final Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            final NotificationChannel channel =
                    new NotificationChannel("add_on_maintenance_notification_channel",
                            "Plugin Install/Update Alerts", NotificationManager.IMPORTANCE_HIGH);
            channel.enableVibration(true);
            channel.setDescription("When a plugin is available for install/update, and when " +
                    "install/update completes");
            channel.setVibrationPattern(NotificationChannelUtils.VIBRATION_PATTERN);
            // Null sound and attributes silence the channel, leaving vibration as the only alert.
            channel.setSound(null, null);
            final NotificationManager notificationManager =
                    (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            // Registering an id that already exists keeps the user's settings for that channel, so
            // this can run on every call.
            notificationManager.createNotificationChannel(channel);
        }
        final NotificationCompat.Builder builder = NotificationChannelUtils.createBuilder(
                "add_on_maintenance_notification_channel", context);

        // PRIORITY_HIGH matches IMPORTANCE_HIGH on older versions, as PRIORITY_LOW below matches
        // IMPORTANCE_LOW.
        builder.setPriority(NotificationCompat.PRIORITY_HIGH);
        // This only affects devices before O; from O on, the channel's own pattern applies.
        builder.setVibrate(NotificationChannelUtils.VIBRATION_PATTERN);
        return builder;
    }

    /**
     * Uses low importance and low priority, so progress updates appear without sound or a heads-up
     * popup, and there is no vibration setting.
     */
    public static NotificationCompat.Builder createProgressChannel(final Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            final NotificationChannel channel =
                    new NotificationChannel("install_progress_notification_channel",
                            "Plugin Install/Update Progress", NotificationManager.IMPORTANCE_LOW);
            final NotificationManager notificationManager =
                    (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            notificationManager.createNotificationChannel(channel);
        }
        final NotificationCompat.Builder builder = NotificationChannelUtils.createBuilder(
                "install_progress_notification_channel", context);

        builder.setPriority(NotificationCompat.PRIORITY_LOW);
        return builder;
    }

    /**
     * Minimum importance keeps this channel as unobtrusive as possible. No priority is set on the
     * builder, so before O it keeps whatever priority createBuilder gives it.
     */
    public static NotificationCompat.Builder createClipboardChannel(final Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            final NotificationChannel channel =
                    new NotificationChannel("clip_monitoring_notification_channel",
                            "Clipboard Monitoring", NotificationManager.IMPORTANCE_MIN);
            final NotificationManager notificationManager =
                    (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            notificationManager.createNotificationChannel(channel);
        }
        return NotificationChannelUtils.createBuilder(
                "clip_monitoring_notification_channel", context);
    }

    /**
     * The sound flag picks one of two separate channels. The id chosen below for the builder must
     * match the id buildDefinitionChannel gives the channel for the same flag.
     */
    public static NotificationCompat.Builder createDefinitionChannel(final boolean sound, final Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            final NotificationChannel channel = buildDefinitionChannel(sound);
            final NotificationManager notificationManager =
                    (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            notificationManager.createNotificationChannel(channel);
        }
        return NotificationChannelUtils.createBuilderWithPriority(
                NotificationCompat.PRIORITY_DEFAULT, sound ?
                        "chinese_definition_notification_channel" :
                        "chinese_definition_discreet_notification_channel", context);
    }

    public static NotificationCompat.Builder createAudioChannel(final Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            final NotificationChannel channel =
                    new NotificationChannel("audio_playback_notification_channel",
                            "Audio Playback", NotificationManager.IMPORTANCE_MIN);
            final NotificationManager notificationManager =
                    (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            notificationManager.createNotificationChannel(channel);
        }
        // Set up as an ongoing, timestamp-free service notification at minimum priority and secret
        // visibility, so it stays out of view while playback runs.
        final NotificationCompat.Builder mBuilder =
                NotificationChannelUtils.createBuilder("audio_playback_notification_channel", context);
        mBuilder.setCategory(NotificationCompat.CATEGORY_SERVICE);
        mBuilder.setOngoing(true);
        mBuilder.setShowWhen(false);
        mBuilder.setPriority(NotificationCompat.PRIORITY_MIN);
        mBuilder.setVisibility(NotificationCompat.VISIBILITY_SECRET);
        mBuilder.setSmallIcon(R.drawable.ic_content_copy_grey600_24dp);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            mBuilder.setColor(ContextCompat.getColor(context, R.color.accent));
        }
        mBuilder.setContentTitle("Audio playback...");
        return mBuilder;
    }

    @TargetApi(Build.VERSION_CODES.O)
    private static NotificationChannel buildDefinitionChannel(boolean sound) {
        int importance = sound ? NotificationManager.IMPORTANCE_HIGH :
                NotificationManager.IMPORTANCE_LOW;
        final long[] pattern = sound ? NotificationChannelUtils.VIBRATION_PATTERN : null;
        final String id = sound ? "chinese_definition_notification_channel" :
                "chinese_definition_discreet_notification_channel";
        final String name = sound ? "Chinese Dictionary Definition" :
                "Chinese Dictionary Definition (discreet)";
        final NotificationChannel channel = new NotificationChannel(id, name, importance);

        // vibrate only, no sound
        if (sound) {
            channel.setSound(null, null);
        }

        // The pattern is non-null exactly when sound is true, so vibration is enabled only on the
        // high-importance channel.
        if (pattern != null) {
            channel.enableVibration(true);
            channel.setVibrationPattern(pattern);
        }

        channel.enableLights(false);
        // Both variants hide content on the lock screen and turn off lights, badges and bypassing
        // Do Not Disturb.
        channel.setLockscreenVisibility(Notification.VISIBILITY_SECRET);

        channel.setShowBadge(false);

        channel.setBypassDnd(false);
        return channel;
    }
}
