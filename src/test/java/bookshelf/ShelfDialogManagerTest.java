/*
 * Checks ShelfDialogManager's dismissAll and removeDialog with FakeDialog, a ShelfDialog whose
 * type and showing state the test sets and which counts dismiss calls. Preferences go through
 * SPHelper once setUp attaches the application, and the prompt flags are stored before dismissing
 * to see which ones dismissAll clears.
 */
package bookshelf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.torbedor.iReader.DB.SPHelper;
import com.torbedor.iReader.app.APP;

import org.junit.Before;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import dialog.ShelfDialog;

/**
 * Shelf dialogs (ShelfDialogManager): closing all of them records, for each prompt shown, that it
 * was left unanswered; hidden ones are left alone.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ShelfDialogManagerTest {

    /**
     * dismiss increments the count and clears showing, so a later dismissAll would see the dialog
     * as hidden.
     */
    static class FakeDialog implements ShelfDialog {
        final int type;
        boolean showing;
        int dismissed;

        FakeDialog(int type, boolean showing) {
            this.type = type;
            this.showing = showing;
        }

        @Override
        public int getDialogType() {
            return type;
        }

        @Override
        public boolean isShowing() {
            return showing;
        }

        @Override
        public void dismiss() {
            dismissed++;
            showing = false;
        }
    }

    @Before
    public void setUp() {
        APP.onApplicationAttachBaseContext(RuntimeEnvironment.getApplication());
    }

    @Test
    public void dismissAllClosesTheShowingDialogsAndRecordsTheirPrompts() {
        // Both flags start true; after dismissAll the local book flag, paired with the showing
        // type 2 dialog, turns false, while the read history flag stays true because the type 3
        // dialog was hidden.
        SPHelper.getInstance().setBoolean("shelf_stat_local_book", true);
        SPHelper.getInstance().setBoolean("shelf_stat_read_history", true);
        ShelfDialogManager manager = new ShelfDialogManager();
        FakeDialog localBook = new FakeDialog(2, true);
        FakeDialog history = new FakeDialog(3, false);
        // Type 9 has no prompt flag here yet is still dismissed, so closing does not depend on the
        // type.
        FakeDialog other = new FakeDialog(9, true);
        manager.addDialog(localBook);
        manager.addDialog(history);
        manager.addDialog(other);

        manager.dismissAll();

        assertEquals(1, localBook.dismissed);
        assertEquals(1, other.dismissed);
        assertEquals("a hidden dialog is not touched", 0, history.dismissed);
        assertFalse(SPHelper.getInstance().getBoolean("shelf_stat_local_book", true));
        assertTrue(SPHelper.getInstance().getBoolean("shelf_stat_read_history", true));
    }

    @Test
    public void removedDialogsAreNoLongerClosed() {
        ShelfDialogManager manager = new ShelfDialogManager();
        FakeDialog d = new FakeDialog(1, true);
        manager.addDialog(d);
        // Removed before dismissAll, the dialog is never dismissed; the last check shows
        // getInstance returns one shared manager.
        manager.removeDialog(d);
        manager.dismissAll();
        assertEquals(0, d.dismissed);
        assertTrue(ShelfDialogManager.getInstance() == ShelfDialogManager.getInstance());
    }
}
