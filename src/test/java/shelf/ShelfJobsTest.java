/*
 * Runs on a bare Application with a stub server started for each test. It checks how ShelfManager
 * counts picks and how PendantManager fetches or declines a pendant. setUp publishes the server's
 * address through the system property before any request. The manager singleton is reset both
 * before and after each test, so picks and mode do not carry over. Shelf items are built directly,
 * with no screen.
 */
package shelf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.bookshelf.item.ShelfItem;
import com.torbedor.iReader.bookshelf.manager.ShelfManager;
import com.torbedor.iReader.bookshelf.ui.ShelfMode;
import com.torbedor.iReader.ui.fetcher.PendantInfo;
import com.torbedor.iReader.ui.fetcher.PendantManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.concurrent.atomic.AtomicReference;

import stubserver.StubServer;
import testing.Backend;

/**
 * Shelf jobs on the parts in the build: picking books in edit mode (what delete and move act on),
 * and the shelf's floating pendant fetched from the backend replacement.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ShelfJobsTest {

    @Before
    public void setUp() {
        // The bare application is set up before the server address is published and before the
        // manager is reset.
        Backend.bareApplication();
        System.setProperty(URL.SERVER_URL_PROPERTY, StubServer.start());
        ShelfManager.getInstance().reset();
    }

    @After
    public void tearDown() {
        ShelfManager.getInstance().reset();
        StubServer.stop();
    }

    private static ShelfItem book(String path, int id) {
        ShelfItem item = new ShelfItem();
        item.filePath = path;
        item.bookId = id;
        // id is bookId plus 1: book(..., 0) gets id 1 and book(..., 12) gets id 13.
        item.id = id + 1;
        return item;
    }

    @Test
    public void picksToggleAndLeaveWithEditMode() {
        ShelfManager shelf = ShelfManager.getInstance();
        ShelfItem a = book("/books/a.txt", 0);
        ShelfItem b = book("/books/b.epub", 12);
        shelf.setShelfMode(ShelfMode.Edit_Normal);
        // handleItemSelect picks a. Two selectItem calls on b still count b once, so the total is
        // 2 and selectItem does not toggle.
        shelf.handleItemSelect(a);
        shelf.selectItem(b);
        shelf.selectItem(b);
        assertEquals(2, shelf.getSelectedCount());
        assertTrue(a.checked && b.checked);

        // A second handleItemSelect on a toggles it off: the count drops from 2 to 1 and a is
        // unchecked.
        shelf.handleItemSelect(a);
        assertEquals(1, shelf.getSelectedCount());
        assertFalse(a.checked);

        // Leaving edit mode clears every pick, so the count is 0 and b is unchecked too.
        shelf.setShelfMode(ShelfMode.Normal);
        assertEquals(0, shelf.getSelectedCount());
        assertFalse(b.checked);
    }

    @Test
    public void shelfPendantComesFromTheServer() throws Exception {
        final AtomicReference<PendantInfo> got = new AtomicReference<>();
        // Enabled before the request, so the request goes to the stub server.
        PendantManager.getInstance().setPendantEnabled(true);
        PendantManager.getInstance().requestPendant(new PendantManager.PendantListener() {
            @Override
            public void onPendantReady(PendantInfo info) {
                got.set(info);
            }

            @Override
            public void onFail(int errorCode, String errorMessage) {
                throw new AssertionError("pendant request failed: " + errorCode + " " + errorMessage);
            }
        });
        // Backend.await waits for the listener's value. resId 5101 and blockId 71 must match the
        // stub server's pendant answer.
        PendantInfo info = Backend.await(got);
        assertNotNull(info);
        assertEquals(5101, info.getResId());
        assertEquals(71, info.getBlockId());
    }

    @Test
    public void noPendantWhileTurnedOff() {
        final AtomicReference<Boolean> answered = new AtomicReference<>();
        // The request is made while pendants are off. Re-enabling them afterwards shows that the
        // answer was already given during the call.
        PendantManager.getInstance().setPendantEnabled(false);
        PendantManager.getInstance().requestPendant(new PendantManager.PendantListener() {
            @Override
            public void onPendantReady(PendantInfo info) {
                answered.set(info == null);
            }

            @Override
            public void onFail(int errorCode, String errorMessage) {
                answered.set(false);
            }
        });
        PendantManager.getInstance().setPendantEnabled(true);
        // There is no wait here, so the listener must run inside requestPendant with a null info.
        // If no callback runs, answered stays null, and unboxing it in assertTrue throws.
        assertTrue(answered.get());
    }
}
