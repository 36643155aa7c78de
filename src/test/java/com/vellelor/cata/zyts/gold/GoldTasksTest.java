/*
 * Tests the gold task pieces. GoldConfigParser.parseConfig turns a config reply into tasks keyed
 * by their "type" number, using a task subclass for some types, and returns null for replies that
 * should yield no tasks. GoldHelper builds its per-time-type task queue from the config cached in
 * SPHelper. GoldTaskStore keeps each user's finished timed tasks until their row ids are marked
 * pushed. GoldTaskManager reports an unreachable server through CallBack.onFail with the network
 * error code.
 */
package com.vellelor.cata.zyts.gold;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.torbedor.iReader.DB.SPHelper;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.task.gold.task.GoldHelper;
import com.torbedor.iReader.task.gold.task.GoldTask;
import com.torbedor.iReader.task.gold2.bean.GoldChapTask;
import com.torbedor.iReader.task.gold2.bean.GoldTasknd;
import com.torbedor.iReader.task.gold2.bean.RedEnvelopesTask;
import com.torbedor.iReader.task.gold2.listener.CallBack;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.Map;

/**
 * The gold tasks: the gold config reply as GoldConfigParser turns it into tasks, and the timed
 * tasks a user has done as GoldTaskStore keeps them until they are pushed.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class GoldTasksTest {

    /**
     * SPHelper and the stores need the application context that APP holds.
     */
    @Before
    public void setUp() {
        APP.onApplicationAttachBaseContext(RuntimeEnvironment.getApplication());
    }

    @Test
    public void parsesTheConfigIntoTasksByType() {
        // Type 17 is a chapter task with two coin tiers, type 30 a red-envelope task with an
        // "extension" object, and type 5 has only an id.
        String reply = "{\"code\":0,\"body\":{\"switch\":1,\"config\":["
                + "{\"type\":17,\"incrId\":7,\"count\":3,\"remainingCount\":2,\"leastTime\":60,"
                + "\"config\":[{\"incrId\":71,\"coin\":10},{\"incrId\":72,\"coin\":20}]},"
                + "{\"type\":30,\"incrId\":8,\"showName\":\"红包\",\"extension\":{\"interval\":30},\"cliShowNum\":2},"
                + "{\"type\":5,\"incrId\":9}]}}";
        // One map entry per config element, keyed by its "type" value (17, 30, 5).
        Map<Integer, GoldTasknd> tasks = GoldConfigParser.parseConfig(reply);
        assertEquals(3, tasks.size());

        GoldChapTask chapter = (GoldChapTask) tasks.get(17);
        assertEquals(60, chapter.getLeastTime());
        assertEquals(7, chapter.getGroupId());
        // remainingCount, 2, becomes the remaining count. The total "count" of 3 is not what this
        // getter returns.
        assertEquals(2, chapter.getRemainCount());
        assertEquals(2, chapter.getConfigs().size());
        assertEquals(20, chapter.getConfigs().get(1).getCoinNum());
        // With no cliShowNum in the element, the task reports -1.
        assertEquals(-1, chapter.getCliShowNum());
        // taking it uses up one turn and marks it done
        assertTrue(chapter.isValid());
        // The remaining count goes from 2 to 1 and the status becomes done.
        chapter.createAward();
        assertEquals(1, chapter.getRemainCount());
        assertEquals(GoldTasknd.STATUS_DONE, chapter.getStatus());

        RedEnvelopesTask red = (RedEnvelopesTask) tasks.get(30);
        assertEquals("红包", red.getShowName());
        assertEquals(2, red.getCliShowNum());
        // The interval is read from the nested "extension" object, not from the task's top level.
        assertEquals(30, red.getInterval());
        // A type that has no special handling becomes the base GoldTasknd class.
        assertEquals(GoldTasknd.class, tasks.get(5).getClass());
    }

    @Test
    public void rejectsRepliesWithoutTasks() {
        // Each reply yields null for its own reason: empty text, code other than 0, switch 0, or
        // an empty config array.
        assertNull(GoldConfigParser.parseConfig(""));
        assertNull(GoldConfigParser.parseConfig("{\"code\":1,\"body\":{\"switch\":1,\"config\":[{\"type\":5}]}}"));
        assertNull(GoldConfigParser.parseConfig("{\"code\":0,\"body\":{\"switch\":0,\"config\":[{\"type\":5}]}}"));
        assertNull(GoldConfigParser.parseConfig("{\"code\":0,\"body\":{\"switch\":1,\"config\":[]}}"));
    }

    @Test
    public void anEntryWithoutTasksLeavesTheNextEntrysTimedTasks() {
        // Two cached entries: timeType "1" with an empty task list, then timeType "2" with one
        // timed task "g1t". The cache timestamp is set to the current time.
        SPHelper.getInstance().setString("key_gold_cfg", "{\"code\":0,\"body\":{\"config\":["
                + "{\"timeType\":\"1\",\"type\":3,\"incrId\":\"g1a\",\"config\":[]},"
                + "{\"timeType\":\"2\",\"type\":34,\"incrId\":\"g1b\",\"config\":[{\"id\":\"g1t\",\"coin\":10,\"time\":5}]}]}}");
        SPHelper.getInstance().setLong("key_gold_cfg_ts", System.currentTimeMillis());
        GoldHelper.getInstance().resetTaskQueue();
        // Finding g1t for time type "2" shows that the empty first entry did not stop the queue
        // from being built for the next one.
        assertEquals("g1t", GoldHelper.getInstance().getCurTask("2").getId());
    }

    @Test
    public void keepsDoneTimedTasksUntilPushed() throws Exception {
        GoldTaskStore store = new GoldTaskStore(RuntimeEnvironment.getApplication());
        GoldTask task = new GoldTask();
        task.setId("301");
        task.setIncrId("c301");
        task.setCoin(10);
        task.setTime(5);
        task.setType(3);
        task.setTimingType("1");

        // The lookup is keyed by user id as well as task, so "u1" starts with nothing saved.
        assertFalse(store.isSaved("u1", task));
        assertTrue(store.insert("u1", task));
        assertTrue(store.isSaved("u1", task));
        assertFalse("another user's tasks are apart", store.isSaved("u2", task));
        // Ids saved under incrId "c301" are returned so they can be left out of the next timing.
        assertTrue(store.loadExcludedIds("u1", "c301").contains("301"));

        // Each pending entry carries the task's id and coin plus a row key "_id".
        JSONArray pending = store.loadPending("u1");
        assertEquals(1, pending.length());
        assertEquals("301", pending.getJSONObject(0).getString("id"));
        assertEquals(10, pending.getJSONObject(0).getInt("coin"));

        // setIds takes the pushed rows' "_id" values, and recordUser then applies them to u1.
        // After that, pending is empty while the task still counts as saved.
        store.setIds(new String[]{pending.getJSONObject(0).getString("_id")});
        store.recordUser("u1");
        assertEquals(0, store.loadPending("u1").length());
        // today's pushed task is still not timed again
        assertTrue(store.isSaved("u1", task));
    }

    @Test
    public void aConfigFetchThatCannotReachTheServerFails() throws Exception {
        // Port 1 on loopback refuses the connection, so the fetch fails fast.
        System.setProperty(URL.SERVER_URL_PROPERTY, "http://127.0.0.1:1");
        final int[] failure = {0};
        try {
            new GoldTaskManager().loadTasks("1", new CallBack() {
                public void onSuccess() {
                }

                public void onFail(int errCode, String errMsg) {
                    failure[0] = errCode;
                }
            });
            // Waits up to 100 × 50 ms, about 5 s, idling the main looper each round so a callback
            // posted there gets to run.
            for (int i = 0; i < 100 && failure[0] == 0; i++) {
                Thread.sleep(50);
                shadowOf(Looper.getMainLooper()).idle();
            }
        } finally {
            // Cleared in finally so the unreachable address cannot leak into other tests even if
            // the wait throws.
            System.clearProperty(URL.SERVER_URL_PROPERTY);
        }
        assertEquals(GoldTaskRemote.RequestCallback.ERROR_NETWORK, failure[0]);
    }
}
