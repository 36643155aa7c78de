/*
 * Shows the reading page's more menu over a plain activity for a signed-in user, then taps its
 * book-list entry. A list dialog of the user's own lists from the server should appear. Picking
 * the only list should end with the done toast, which the test polls for because the add goes
 * through the server.
 */
package menus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Activity;
import android.app.AlertDialog;
import android.view.View;

import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.read.Book.BookItem;
import com.torbedor.iReader.ui.window.WindowControl;
import com.vellelor.cata.zyts.R;

import testing.ReaderBooks;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import app.reader.ReadMoreMenu;
import testing.Backend;
import testing.ServerTest;

/**
 * "Add to book list" in the reading page's more panel: the reader's own lists come from the
 * server, and the book goes to the one picked.
 */
public class AddToBookListTest extends ServerTest {

    @Test
    public void theBookGoesToTheListPickedAmongTheReadersOwn() throws Exception {
        assertEquals(0, Backend.signIn("u1001", "reader-1001"));
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Set as the current activity for code that reaches it through APP, and cleared at the end
        // so later tests don't see this one.
        APP.setCurrActivity(activity);
        WindowControl control = new WindowControl(activity);
        BookItem book = new BookItem();
        book.mBookID = 11001;
        book.mName = "book";
        new ReadMoreMenu(book).show(activity, control, (windowId, viewId, x, y) -> { }, false, false, false, false,
                0, 0, null, false, false, false);

        // The entry's label sits inside a row, and the label's parent takes the click.
        View content = activity.findViewById(android.R.id.content);
        ((View) ReaderBooks.findText(content, APP.getString(R.string.more_menu_booklist)).getParent()).performClick();

        // The dialog shows only after the lists come back from the server, so the test polls for
        // it.
        Backend.idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertNotNull(dialog);
        // u1001 keeps one list of their own, "雨天读物" (list 501 of the stored data).
        assertEquals(1, dialog.getListView().getAdapter().getCount());
        assertEquals("雨天读物", dialog.getListView().getAdapter().getItem(0));
        // Picking item 0 adds book 11001 to that list.
        org.robolectric.Shadows.shadowOf(dialog).clickOnItem(0);

        String done = APP.getString(R.string.add_to_booklist_done);
        Backend.idleUntil(() -> done.equals(ShadowToast.getTextOfLatestToast()));
        APP.setCurrActivity(null);
    }
}
