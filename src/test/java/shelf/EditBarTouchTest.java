package shelf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static testing.MainScreen.touch;

import android.app.Dialog;
import android.view.View;

import com.torbedor.iReader.DB.SPHelperTemp;
import com.torbedor.iReader.bookshelf.manager.MainTabConfig;
import com.torbedor.iReader.bookshelf.manager.ShelfManager;
import com.torbedor.iReader.bookshelf.ui.ShelfMode;
import com.torbedor.iReader.ui.window.BookShelfMenuHelper;
import com.vellelor.cata.zyts.R;

import org.junit.After;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import testing.MainScreen;
import testing.ServerTest;
import testing.ShelfScreens;

/** The shelf's toolbar answers touches under the hidden edit bar; the edit mode slides the bar in. */
public class EditBarTouchTest extends ServerTest {

    @After
    public void tearDown() {
        ShelfScreens.closeShelf();
    }

    @Test
    public void toolbarAnswersTouchesUntilTheEditModeSlidesTheBarIn() throws Exception {
        ShelfScreens.addBook(ShelfScreens.freshShelf(), "Pine", 9101);    // batch editing needs a book
        MainScreen.noAccount();
        View root = MainScreen.start().getWindow().getDecorView();
        MainScreen.idle(2000);
        touch(root.findViewWithTag(MainTabConfig.SHELF_TAB));
        View editDone = root.findViewById(R.id.Id_edit_done);
        assertFalse(editDone.isShown());

        // The search page is a plug-in's, not in the tree: the tap shows in the flag it stores.
        touch(root.findViewById(R.id.actionbar_bookshelf_search));
        assertTrue(SPHelperTemp.getInstance().getBoolean("book_shelf_search", false));
        touch(root.findViewById(R.id.actionbar_bookshelf_plus));
        Dialog menu = ShadowDialog.getLatestDialog();
        assertTrue(menu.isShowing());

        View menuRoot = menu.getWindow().getDecorView();
        touch(menuRoot.findViewWithTag(BookShelfMenuHelper.ITEM_BATCH));
        assertEquals(ShelfMode.Edit_Normal, ShelfManager.getInstance().getMode());
        assertTrue(editDone.isShown());
        assertNotNull(((View) editDone.getParent().getParent()).getAnimation());    // sliding in
    }
}
