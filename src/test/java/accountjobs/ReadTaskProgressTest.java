/*
 * Signs in, asks ReadTaskManager to load its tasks from the stub server, and waits until the
 * reading task appears. The task's steps are then checked: there are two, each time is converted
 * from minutes to seconds, the first step is worth 10 coins, and its status is 0.
 */
package accountjobs;

import static org.junit.Assert.assertEquals;

import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.IreaderApplication;
import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.read.task.ConfigItem;
import com.torbedor.iReader.read.task.ReadGoldTask;
import com.torbedor.iReader.read.task.ReadTaskManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.List;

import stubserver.StubServer;
import testing.Backend;

/**
 * The reading tasks of the reader (ReadTaskManager.loadTasks) as the backend replacement serves
 * them for the signed-in user: each step's reading time (minutes turned into seconds) and coins,
 * none claimed yet.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = IreaderApplication.class)
public class ReadTaskProgressTest {

    @Before
    public void setUp() {
        System.setProperty(URL.SERVER_URL_PROPERTY, StubServer.start());
        APP.onApplicationAttachBaseContext(RuntimeEnvironment.getApplication());
    }

    @After
    public void tearDown() {
        StubServer.stop();
        System.clearProperty(URL.SERVER_URL_PROPERTY);
    }

    @Test
    public void readingTaskStepsComeFromTheServer() throws Exception {
        assertEquals(0, Backend.signIn("u1001", "reader-1001"));
        ReadTaskManager manager = ReadTaskManager.getInstance();
        // Loading is asynchronous, so the task is polled until it appears rather than read right
        // away.
        manager.loadTasks(null, false, "1", 0);
        Backend.idleUntil(() -> manager.getTask("reading_task") != null);

        ReadGoldTask task = manager.getTask("reading_task");
        List<ConfigItem> steps = task.getConfigs();
        assertEquals(2, steps.size());
        // The 5-minute step reads back as 5 × 60 = 300 seconds, and the 30-minute step below as
        // 1800.
        assertEquals(5 * 60, steps.get(0).getTime());
        assertEquals(10, steps.get(0).getCoin());
        assertEquals(30 * 60, steps.get(1).getTime());
        // Status 0 is expected on the first step, since nothing has been claimed for this freshly
        // signed-in user.
        assertEquals(0, steps.get(0).getStatus());
    }
}
