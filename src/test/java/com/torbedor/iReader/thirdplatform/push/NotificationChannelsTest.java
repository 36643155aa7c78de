/*
 * Checks, under Robolectric, that NotificationChannels maps each notification type to a channel id
 * and creates that channel in the system NotificationManager when the id is first asked for.
 */
package com.torbedor.iReader.thirdplatform.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Application;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;

import com.torbedor.iReader.app.APP;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * Each kind of notification gets its channel, made on first use.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class NotificationChannelsTest {

    @Test
    public void channelsAreMadeOnFirstUse() {
        Application app = RuntimeEnvironment.getApplication();
        // The app context is attached first, because the channels are read back from the
        // NotificationManager of this same application.
        APP.onApplicationAttachBaseContext(app);
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);

        // Asking for the audio id is what creates channel "2". The lookup on the next line finds
        // it only because getChannelId ran first.
        assertEquals("2", NotificationChannels.getChannelId(NotificationChannels.TYPE_AUDIO));
        NotificationChannel audio = nm.getNotificationChannel("2");
        assertNotNull(audio);
        assertEquals(NotificationManager.IMPORTANCE_HIGH, audio.getImportance());

        assertEquals("3", NotificationChannels.getChannelId(NotificationChannels.TYPE_PROGRESS));
        assertEquals(NotificationManager.IMPORTANCE_LOW, nm.getNotificationChannel("3").getImportance());
        assertEquals("4", NotificationChannels.getChannelId(NotificationChannels.ACTIVITY_TYPE_CONTINUE));
        assertEquals("5", NotificationChannels.getChannelId(NotificationChannels.TYPE_CONTINUE_READ));
        // any other kind is an activity notice
        assertEquals("1", NotificationChannels.getChannelId(NotificationChannels.TYPE_ACTIVITY));
        // 99 is not a known type, so it falls to channel "1", the same channel as TYPE_ACTIVITY.
        assertEquals("1", NotificationChannels.getChannelId(99));
        assertNotNull(nm.getNotificationChannel("1"));
    }
}
