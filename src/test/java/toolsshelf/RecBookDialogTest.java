/*
 * Tests the recommended-book dialog against a stub server. Before each test, the preferences
 * singleton is dropped, the server URL property points at a freshly started stub, the manager's
 * static book list and index are emptied, and a plain activity is built to host the dialog. After
 * each test, the stub stops and the property is cleared. One test asks for the dialog with source
 * 2, steps to the next book, and then sees that a second request shows nothing. The other test
 * signs in and reaches the dialog through the library fragment hook, with source 1.
 */
package toolsshelf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.TextView;

import com.torbedor.iReader.DB.SPHelperTemp;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.IreaderApplication;
import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.bookshelf.manager.RecBookDialogManager;
import com.torbedor.iReader.bookshelf.ui.RecBookDialog;
import com.torbedor.iReader.tools.Util;
import com.vellelor.cata.zyts.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import java.util.concurrent.TimeUnit;

import stubserver.StubServer;
import testing.Backend;

/**
 * The recommended-book dialog that RecBookDialogManager shows: the server's best book first,
 * "another one" walks the list, and it shows once a day at most; on the library page it shows for
 * a signed-in reader who read little yesterday.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = IreaderApplication.class)
public class RecBookDialogTest {

    private Activity activity;

    @Before
    public void setUp() {
        APP.onApplicationAttachBaseContext(RuntimeEnvironment.getApplication());
        // With the cached instance dropped, the preferences are read anew rather than through a
        // copy held since an earlier test.
        ReflectionHelpers.setStaticField(SPHelperTemp.class, "sInstance", null);
        System.setProperty(URL.SERVER_URL_PROPERTY, StubServer.start());
        // The book list and the next index are static, so they live on between tests; both are
        // emptied so that each test starts from the first book.
        RecBookDialogManager.recBooks.clear();
        ReflectionHelpers.setStaticField(RecBookDialogManager.class, "nextBookIndex", 0);
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @After
    public void tearDown() {
        StubServer.stop();
        System.clearProperty(URL.SERVER_URL_PROPERTY);
    }

    private static RecBookDialog shownDialog() throws Exception {
        // The dialog appears only after the server answers, so the test waits until the latest
        // dialog is a RecBookDialog.
        Backend.idleUntil(() -> ShadowDialog.getLatestDialog() instanceof RecBookDialog);
        return (RecBookDialog) ShadowDialog.getLatestDialog();
    }

    @Test
    public void showsTheBestBookThenAnotherAndOnlyOnceADay() throws Exception {
        RecBookDialogManager.showRecBookDialogFrom(activity, 2);
        RecBookDialog dialog = shownDialog();
        assertTrue(dialog.isShowing());
        assertEquals(2, dialog.getDialogSource());
        assertEquals("雨季的书店", ((TextView) dialog.findViewById(R.id.rec_book_name)).getText().toString());

        // A tap within the quick-click interval of the last one is ignored.
        ReflectionHelpers.setStaticField(Util.class, "sLastClickTime", 0L);
        // The last click time is set to 0 and the clock is moved on a second, so the tap below
        // falls outside that interval and counts.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        dialog.findViewById(R.id.rec_book_next).performClick();
        // The index moves from 0 to 1, the second book of the server's list.
        assertEquals(1, dialog.getBookIndex());
        assertEquals("山路灯火", dialog.getBook().bookName);

        // Clears the record of the first dialog, so the null check below sees only what the second
        // call shows.
        ShadowDialog.reset();
        RecBookDialogManager.showRecBookDialogFrom(activity, 2);
        // Runs everything pending on the main looper, so that any dialog the second call would
        // show has already been shown.
        ShadowLooper.idleMainLooper();
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void libraryPageShowsItToAReaderWhoReadLittleYesterday() throws Exception {
        // The library-page path is tried for a signed-in reader; the sign-in helper returns 0 on
        // success.
        assertEquals(0, Backend.signIn("u1001", "reader-1001"));
        RecBookDialogManager.onFragmentShown(activity, "BookLibraryFragment");
        // Source 1 marks the library-page path, apart from the direct call's 2 in the other test.
        assertEquals(1, shownDialog().getDialogSource());
    }
}
