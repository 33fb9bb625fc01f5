/*
 * Checks that each NotificationChannels factory registers its channel with NotificationManager and
 * returns a builder whose notifications carry that channel's id. assertChannel builds from the
 * builder and then looks the channel up by id, comparing its name and importance. The audio
 * builder's notification is also checked for its flags, lock-screen visibility and title.
 */
package com.lannora.dictroid.framework;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.support.v4.app.NotificationCompat;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class NotificationChannelsTest {

    private final Context context = RuntimeEnvironment.getApplication();

    private final NotificationManager manager = context.getSystemService(NotificationManager.class);

    /**
     * Calling the factory must have created the channel already; getNotificationChannel returns
     * null for an unknown id, which would fail the name check.
     */
    private void assertChannel(NotificationCompat.Builder builder, String id, String name,
                               int importance) {
        assertEquals(id, builder.build().getChannelId());
        NotificationChannel channel = manager.getNotificationChannel(id);
        assertEquals(name, channel.getName());
        assertEquals(importance, channel.getImportance());
    }

    @Test
    public void eachChannelIsCreatedAndCarriedByItsBuilder() {
        assertChannel(NotificationChannels.createMaintenanceChannel(context),
                "add_on_maintenance_notification_channel", "Plugin Install/Update Alerts",
                NotificationManager.IMPORTANCE_HIGH);
        assertChannel(NotificationChannels.createProgressChannel(context),
                "install_progress_notification_channel", "Plugin Install/Update Progress",
                NotificationManager.IMPORTANCE_LOW);
        assertChannel(NotificationChannels.createClipboardChannel(context),
                "clip_monitoring_notification_channel", "Clipboard Monitoring",
                NotificationManager.IMPORTANCE_MIN);
        // The boolean picks between two channels with different ids, names and importance: true
        // gives the high-importance one and false the discreet low one.
        assertChannel(NotificationChannels.createDefinitionChannel(true, context),
                "chinese_definition_notification_channel", "Chinese Dictionary Definition",
                NotificationManager.IMPORTANCE_HIGH);
        assertChannel(NotificationChannels.createDefinitionChannel(false, context),
                "chinese_definition_discreet_notification_channel",
                "Chinese Dictionary Definition (discreet)", NotificationManager.IMPORTANCE_LOW);
        NotificationCompat.Builder audio = NotificationChannels.createAudioChannel(context);
        assertChannel(audio, "audio_playback_notification_channel", "Audio Playback",
                NotificationManager.IMPORTANCE_MIN);

        // the audio notification stays while playing, hidden on the lock screen
        Notification notification = audio.build();
        // FLAG_ONGOING_EVENT is one bit of flags, so it is tested with a mask.
        assertTrue((notification.flags & Notification.FLAG_ONGOING_EVENT) != 0);
        assertEquals(Notification.VISIBILITY_SECRET, notification.visibility);
        assertEquals("Audio playback...",
                notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
    }
}
