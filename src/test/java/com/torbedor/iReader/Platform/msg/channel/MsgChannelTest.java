/*
 * Runs MsgTask objects directly on the test thread and checks two effects of each run. One is the
 * data stored through BackupStore under the task id. The other is the call to the listener given
 * to the MsgScheduler built in setUp. Disabled tasks, and tasks run before their preTime plus
 * interval has passed, are expected to leave the listener uncalled.
 */
package com.torbedor.iReader.Platform.msg.channel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Application;

import com.torbedor.iReader.app.APP;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.concurrent.locks.ReentrantLock;

/**
 * The message channel: a due task's message is kept in its backup file and handed to the
 * scheduler's listener; a task that is not due is kept but not handed on.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class MsgChannelTest {

    /**
     * Task id and data from the last listener call, joined by a colon; null means the listener was
     * not called.
     */
    private String received;

    @Before
    public void setUp() {
        APP.onApplicationAttachBaseContext(RuntimeEnvironment.getApplication());
        received = null;
        // Built only for its listener, which the tests expect each due task to call; the instance
        // itself is not kept.
        new MsgScheduler(RuntimeEnvironment.getApplication(),
                (task, interval, version, path, data) -> received = task + ":" + data, "Y");
    }

    /**
     * Gives the task a start time, an interval of 60 and the enabled flag; the other load
     * arguments stay fixed, and each task gets its own lock.
     */
    private MsgTask task(int id, long preTime, boolean enabled, String data) {
        MsgTask task = new MsgTask(id);
        task.load(preTime, 60, enabled, "3", data, 0);
        task.setLock(new ReentrantLock());
        return task;
    }

    @Test
    public void dueMessageIsStoredAndHandedOn() {
        task(MsgScheduler.TASK_ID_11, 0, true, "{\"shelfMsgSwitch\":1}").run();

        assertEquals("11:{\"shelfMsgSwitch\":1}", received);
        assertEquals("{\"shelfMsgSwitch\":1}", BackupStore.getInstance().readData("11"));
    }

    @Test
    public void messageNotDueIsOnlyStored() {
        task(MsgScheduler.TASK_ID_13, System.currentTimeMillis(), true, "later").run();
        // With preTime 0 this task would be due, but it is disabled, so the listener must stay
        // uncalled.
        task(MsgScheduler.TASK_ID_9, 0, false, "off").run();

        assertNull(received);
        assertEquals("later", BackupStore.getInstance().readData("13"));
        BackupStore.getInstance().deleteBackup("13");
        // Once the backup is deleted, reading the same id gives an empty string rather than null.
        assertEquals("", BackupStore.getInstance().readData("13"));
    }

    @Test
    public void taskRunBeforeItIsDueFallsDueOnTime() throws Exception {
        // preTime is 59 s ago against an interval of 60, so the first run comes about 1 s early;
        // after the 1.1 s sleep the same task is due.
        MsgTask task = task(MsgScheduler.TASK_ID_14, System.currentTimeMillis() - 59000, true, "soon");
        task.run();
        assertNull(received);

        Thread.sleep(1100);
        task.run();
        assertEquals("14:soon", received);
    }
}
