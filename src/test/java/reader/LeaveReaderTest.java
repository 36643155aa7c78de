/*
 * Checks what back does in the reader when the server offers a leaving popup. The first back shows
 * RetainUserDialog, and closing it keeps the reader open. The second back shows the reading task's
 * ExitReadDialog, whose left button finishes the reader. Before it starts, the test signs in,
 * loads the new-user reading task, opens a text book and waits until the popup is due. The day
 * marks live in shared preferences and the manager is a static singleton, so clearDay resets both
 * before and after each test.
 */
package reader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.app.Dialog;

import com.torbedor.iReader.DB.SPHelper;
import com.torbedor.iReader.account.Account;
import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.plugin.GlobalFieldRely;
import com.torbedor.iReader.read.task.ExitReadDialog;
import com.torbedor.iReader.read.task.ReadTaskManager;
import com.torbedor.iReader.read.ui.BookBrowserFragment;
import com.torbedor.iReader.read.ui.RetainUserDialog;
import com.torbedor.iReader.read.ui.manager.RetainUserManager;
import com.torbedor.iReader.tools.Util;
import com.vellelor.cata.zyts.R;
import com.vellelor.cata.zyts.task.ReadTaskTracker;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import java.util.concurrent.TimeUnit;

import stubserver.StubServer;
import testing.Backend;
import testing.ReaderBooks;

/**
 * Leaving the reader by back: the backend's leaving popup first (once a day), then the reading
 * task's exit dialog, whose "退出阅读" leaves.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class LeaveReaderTest {

    @Before
    public void setUp() {
        ReaderBooks.freshApp();
        clearDay();
        Util.resetLastClickTime();      // an earlier test's last click is no quick click on this test's clock
    }

    /** No leaving popup shown or content unlocked today: the day's marks outlive a test. */
    private static void clearDay() {
        // Nulling the instance makes the next getInstance build a new manager; both marks are then
        // written as 0.
        ReflectionHelpers.setStaticField(RetainUserManager.class, "INSTANCE", null);
        SPHelper.getInstance().setLong(RetainUserManager.CONTENT_UNLOCK_KEY, 0);
        SPHelper.getInstance().setLong(RetainUserManager.EXIT_SHOW_TIME_KEY, 0);
    }

    @After
    public void tearDown() {
        // Cleared again here so the marks this test leaves do not stop the popup in the next test.
        clearDay();
        ReaderBooks.closeDatabase();
        StubServer.stop();
        System.clearProperty(URL.SERVER_URL_PROPERTY);
    }

    @Test
    public void backShowsTheLeavingPopupThenTheTaskDialogWhoseExitLeaves() throws Exception {
        // The static flag is set false before the reader opens, so the test does not start with a
        // value left by an earlier one.
        GlobalFieldRely.isShowingGlobalDialog = false;
        System.setProperty(URL.SERVER_URL_PROPERTY, StubServer.start());
        Account.getInstance().refreshAccount(RuntimeEnvironment.getApplication(), null);
        // A 0 from signIn is what the test takes as a successful sign-in.
        assertEquals(0, Backend.signIn("u1001", "reader-1001"));
        ReadTaskTracker.getInstance().refreshTask();                            // as the main tabs do
        // The exit dialog belongs to this task, so the test waits until the task manager holds it.
        Backend.idleUntil(() -> {
            ShadowLooper.idleMainLooper();
            return ReadTaskManager.getInstance().getTask("new_user_reading_task") != null;
        });
        BookBrowserFragment fragment = ReaderBooks.open(ReaderBooks.writeTxt("leave.txt", 2, 40).getPath(), null);
        // The popup is due only after its settings arrive; a back pressed sooner would not get the
        // popup first.
        Backend.idleUntil(() -> {
            ShadowLooper.idleMainLooper();
            return RetainUserManager.getInstance().shouldShowExitDialog(RetainUserManager.SCENE_EXIT_READER);
        });

        fragment.getActivity().onBackPressed();
        Backend.idleUntil(() -> {
            ShadowLooper.idleMainLooper();
            return ShadowDialog.getLatestDialog() instanceof RetainUserDialog;
        });
        Dialog retain = ShadowDialog.getLatestDialog();
        // Closing the popup must leave the reader open.
        retain.findViewById(R.id.retain_user_close).performClick();
        ShadowLooper.idleMainLooper();
        assertFalse(fragment.getActivity().isFinishing());

        fragment.getActivity().onBackPressed();                                 // the popup is shown once a day
        // The cast fails if the latest dialog is anything other than the exit dialog.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        ExitReadDialog exit = (ExitReadDialog) ShadowDialog.getLatestDialog();
        assertTrue(exit.isShowing());
        // The left button is the dialog's exit-reading choice.
        exit.findViewById(R.id.Id_left_btn).performClick();
        assertTrue(fragment.getActivity().isFinishing());
    }
}
