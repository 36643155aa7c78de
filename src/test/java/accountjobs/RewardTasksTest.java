/*
 * Checks three reward jobs against the test backend while signed in as one user: the thirty-day
 * task fetched by ReadTaskManager, the red envelope item that RedEnvelopesDataManager holds once
 * the reading tasks load, and the privilege list that VipInfoFetcher returns and TtsGiftManager
 * applies. The managers answer through callbacks or later loads, so each test waits with
 * Backend.await or Backend.idleUntil before it asserts.
 */
package accountjobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.torbedor.iReader.read.task.ReadTaskManager;
import com.torbedor.iReader.read.task.RedEnvelopesDataManager;
import com.torbedor.iReader.read.task.ThirtyTaskData;
import com.torbedor.iReader.read.ui.bean.ReadRedEnvelopeItem;
import com.vellelor.cata.zyts.privilege.PrivilegeCallback;
import com.vellelor.cata.zyts.privilege.PrivilegeData;
import com.vellelor.cata.zyts.privilege.TtsGiftManager;
import com.vellelor.cata.zyts.privilege.VipInfoFetcher;

import org.junit.Before;
import org.junit.Test;

import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicReference;

import testing.Backend;
import testing.ServerTest;

/**
 * The reward jobs beside the reading tasks, against the backend replacement for a signed-in user:
 * the thirty-day gift task as ReadTaskManager fetches it, the chapter-end cash red envelope that
 * comes with the reading tasks, and the membership that the privilege managers learn from the mine
 * info (nothing is paid here, so no membership).
 */
public class RewardTasksTest extends ServerTest {

    /**
     * Runs before every test, so each request goes out as the same signed-in user and the backend
     * answers asserted below belong to that user.
     */
    @Before
    public void signIn() throws Exception {
        Backend.signIn("u1001", "reader-1001");
    }

    @Test
    public void thirtyDayTaskStartsOnItsFirstDay() throws Exception {
        // Filled by whichever callback runs, true on success and false on failure, so the
        // assertion on Backend.await reports a failed request as a mismatch.
        AtomicReference<Boolean> ok = new AtomicReference<>();
        ReadTaskManager manager = ReadTaskManager.getInstance();
        manager.requestThirtyTask(true, () -> ok.set(true), () -> ok.set(false));
        assertEquals(true, Backend.await(ok));

        // Read only after the success callback, since it returns what requestThirtyTask stored;
        // the amount is compared within 0.001 because 0.3 has no exact float form.
        ThirtyTaskData task = manager.getThirtyTaskType();
        assertEquals(1, task.days);
        assertEquals(1, task.status);
        assertEquals(0.3f, task.amount, 0.001f);
        assertFalse(task.isFinished());
    }

    @Test
    public void theChapterEndRedEnvelopeComesWithTheReadingTasks() throws Exception {
        ReadTaskManager manager = ReadTaskManager.getInstance();
        // The envelope is not requested on its own; it arrives with the reading tasks, so the test
        // waits until the reading_task entry exists before looking it up by id 31.
        manager.loadTasks(null, false, "1", 0);
        Backend.idleUntil(() -> manager.getTask("reading_task") != null);

        // The cast assumes the item under 31 is a ReadRedEnvelopeItem; any other type fails with a
        // ClassCastException rather than an assertion.
        ReadRedEnvelopeItem envelope = (ReadRedEnvelopeItem) RedEnvelopesDataManager.getInstance().getTask(31);
        assertEquals(-102, envelope.getType());
        assertEquals("读完本章领现金红包", envelope.getShowName());
        assertEquals(3, envelope.getCliShowNum());
    }

    @Test
    public void theMineInfoGivesNoMembership() throws Exception {
        // A failure becomes an empty list so the test still gets a value and the size check below
        // reports it.
        AtomicReference<ArrayList<PrivilegeData>> got = new AtomicReference<>();
        new VipInfoFetcher(new PrivilegeCallback<ArrayList<PrivilegeData>>() {
            public void onFailed(int code, String message) {
                got.set(new ArrayList<>());
            }

            public void onSuccess(ArrayList<PrivilegeData> result) {
                got.set(result);
            }
        }).fetch();
        ArrayList<PrivilegeData> list = Backend.await(got);
        assertEquals(1, list.size());
        assertEquals("vip_type_server_default", list.get(0).getVipType());
        // Every returned entry is applied before checking, so hasPrivilege reflects the fetched
        // list, whose single default entry has status 0 and grants nothing.
        for (PrivilegeData data : list) {
            TtsGiftManager.getInstance().applyPrivilege(data);
        }
        assertEquals(0, list.get(0).getStatus());
        assertFalse(TtsGiftManager.getInstance().hasPrivilege(false, true));
    }
}
