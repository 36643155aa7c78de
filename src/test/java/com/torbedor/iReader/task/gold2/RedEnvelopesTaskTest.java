/*
 * Checks ReadRedEnvelopeItem.isValid and isEnabled against the completion time that
 * RedEnvelopesTask stores for type -101, setting that time directly before each check.
 */
package com.torbedor.iReader.task.gold2;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.read.ui.bean.ReadRedEnvelopeItem;
import com.torbedor.iReader.task.gold2.bean.RedEnvelopesTask;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** A red envelope shows again only once its interval since the last completion of its type is over. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class RedEnvelopesTaskTest {

    @Before
    public void setUp() {
        APP.onApplicationAttachBaseContext(RuntimeEnvironment.getApplication());
    }

    @Test
    public void waitsForItsIntervalAfterACompletion() {
        ReadRedEnvelopeItem item = new ReadRedEnvelopeItem();
        item.setType(-101);
        // The interval is in minutes, as the checks show: a completion 10 minutes ago is not valid
        // yet, and one 31 minutes ago is.
        item.setInterval(30);
        // A time of 0 leaves the item valid and enabled.
        RedEnvelopesTask.updateCompleteTaskTimeStamp(-101, 0);
        assertTrue(item.isEnabled());
        assertTrue(item.isValid());

        RedEnvelopesTask.updateCompleteTaskTimeStamp(-101, System.currentTimeMillis() - 10 * 60 * 1000L);
        assertFalse("10 of 30 minutes passed", item.isValid());
        RedEnvelopesTask.updateCompleteTaskTimeStamp(-101, System.currentTimeMillis() - 31 * 60 * 1000L);
        assertTrue(item.isValid());

        // Once the item is marked completed it is disabled, whatever its interval says.
        item.isCompleted = true;
        assertFalse(item.isEnabled());
    }
}
