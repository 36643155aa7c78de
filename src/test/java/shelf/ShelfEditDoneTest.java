/*
 * Runs on IreaderApplication without the ServerTest base. Each test adds one book, opens the shelf
 * screen in ActivityContainer and waits for the manager's shelf list to hold that book. The first
 * test enters edit mode by calling the shelf fragment directly, then draws frames until Done
 * shows. Clicking Done must drop the edit bar and return the manager to Normal. The second test
 * calls hideEditBottomIfShown when no bar is up.
 */
package shelf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static testing.ShelfScreens.addBook;
import static testing.ShelfScreens.drawFramesUntil;

import android.view.View;

import com.torbedor.iReader.app.IreaderApplication;
import com.torbedor.iReader.bookshelf.manager.BookshelfManager;
import com.torbedor.iReader.bookshelf.manager.ShelfManager;
import com.torbedor.iReader.bookshelf.ui.BookImageView;
import com.torbedor.iReader.bookshelf.ui.BookShelfFragment;
import com.torbedor.iReader.bookshelf.ui.ShelfMode;
import com.torbedor.iReader.bookshelf.ui.ShelfSetting;
import com.torbedor.iReader.tools.Util;
import com.torbedor.iReader.ui.activity.ActivityContainer;
import com.vellelor.cata.zyts.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import testing.Backend;
import testing.ShelfScreens;

/** On the shelf screen, the edit top bar's Done slides both edit bars away and leaves edit mode. */
@RunWith(RobolectricTestRunner.class)
@Config(application = IreaderApplication.class)
public class ShelfEditDoneTest {

    @After
    public void tearDown() {
        ShelfScreens.closeShelf();
    }

    @Test
    public void doneOnTheEditTopBarHidesTheBarAndLeavesEditMode() throws Exception {
        addBook(ShelfScreens.freshShelf(), "Book A", 7301);
        // The manager is marked dirty before the screen opens. The wait below, on
        // getShelfList().size() == 1, then confirms the added book is in its list.
        BookshelfManager.getInstance().markDirty();
        ShelfSetting.getInstance().setShowType(ShelfSetting.SHOW_TYPE_GRID);
        // The app's last-click time is cleared so the later Done click is not dropped by its
        // quick-click interval.
        Util.resetLastClickTime();

        ActivityContainer activity = ShelfScreens.openShelf();
        View root = activity.getWindow().getDecorView();
        BookShelfFragment shelf = (BookShelfFragment) activity.getCoverFragmentManager().getTopFragment();
        Backend.idleUntil(() -> BookshelfManager.getInstance().getShelfList().size() == 1);

        // As the more menu's "edit" item does.
        shelf.onShelfModeChanged(ShelfMode.Edit_Normal, new BookImageView(activity), null);
        assertEquals(ShelfMode.Edit_Normal, ShelfManager.getInstance().getMode());
        View done = root.findViewById(R.id.Id_edit_done);
        assertNotNull(done);
        // Done exists at once but shows only as its bar slides in, so frames are drawn until
        // isShown before it is clicked.
        drawFramesUntil(root, done::isShown);
        done.performClick();

        // Frames are drawn until Done is gone from the tree entirely, not merely hidden, and only
        // then is the mode checked.
        drawFramesUntil(root, () -> root.findViewById(R.id.Id_edit_done) == null);
        assertEquals(ShelfMode.Normal, ShelfManager.getInstance().getMode());
    }

    @Test
    public void hidingTheEditBarsWhenNoneIsUpLeavesTheShelfAsItIs() throws Exception {
        addBook(ShelfScreens.freshShelf(), "Book A", 7302);
        BookshelfManager.getInstance().markDirty();
        ActivityContainer activity = ShelfScreens.openShelf();
        BookShelfFragment shelf = (BookShelfFragment) activity.getCoverFragmentManager().getTopFragment();
        Backend.idleUntil(() -> BookshelfManager.getInstance().getShelfList().size() == 1);

        // Leaving edit mode with no bar up drops the hidden bottom bar; the top bar stays built, hidden.
        shelf.onShelfModeChanged(ShelfMode.Normal, null, null);
        // Called right after leaving edit mode with no bar slid in. The test passes if this
        // returns without throwing and the mode stays Normal.
        shelf.hideEditBottomIfShown();
        assertEquals(ShelfMode.Normal, ShelfManager.getInstance().getMode());
    }
}
