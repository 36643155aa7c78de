/*
 * Drives NotificationForegroundService through its static showNotification, then feeds the intent
 * that call started into a service built by Robolectric. A hide intent is then sent to that same
 * running instance. The checks read the state field set by the static call, the foreground
 * notification and id that the service posted, and the notification manager's entry after hiding.
 */
package com.torbedor.iReader.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.content.Intent;

import com.torbedor.iReader.app.APP;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;

/** The reading notification in the foreground: shown for the book asked for, taken away on hide. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class NotificationForegroundServiceTest {

    @Before
    public void setUp() {
        APP.onApplicationAttachBaseContext(RuntimeEnvironment.getApplication());
    }

    @Test
    public void showThenHide() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        NotificationForegroundService.showNotification(activity, 1, 42, "Book", "Chapter 3", null);
        // showNotification does not post anything itself; it starts the service, and the intent it
        // sent is taken from the application's shadow.
        Intent show = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(NotificationForegroundService.ACTION_SHOW, show.getAction());
        assertEquals(NotificationForegroundService.STATE_SHOWING, NotificationForegroundService.serviceState);

        ServiceController<NotificationForegroundService> controller =
                Robolectric.buildService(NotificationForegroundService.class, show).create().startCommand(0, 1);
        Notification shown = shadowOf(controller.get()).getLastForegroundNotification();
        assertNotNull(shown);
        assertEquals(NotificationForegroundService.NOTIFICATION_ID, shadowOf(controller.get()).getLastForegroundNotificationId());

        // Uses the same controller so the hide reaches the instance that posted the notification.
        controller.withIntent(new Intent(NotificationForegroundService.ACTION_HIDE)).startCommand(0, 2);
        // After hiding, the notification manager holds nothing under NOTIFICATION_ID.
        assertNull(shadowOf(RuntimeEnvironment.getApplication().getSystemService(android.app.NotificationManager.class))
                .getNotification(NotificationForegroundService.NOTIFICATION_ID));
    }
}
