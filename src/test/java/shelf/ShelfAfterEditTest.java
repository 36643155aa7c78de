package shelf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static testing.MainScreen.touch;

import android.app.Dialog;
import android.graphics.PixelFormat;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.torbedor.iReader.DB.DBAdapter;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.bookshelf.manager.MainTabConfig;
import com.torbedor.iReader.bookshelf.ui.ShelfSetting;
import com.torbedor.iReader.bookshelf.ui.ViewGridBookShelf;
import com.torbedor.iReader.ui.window.BookShelfMenuHelper;
import com.vellelor.cata.zyts.R;

import org.junit.After;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.function.BooleanSupplier;

import testing.Backend;
import testing.MainScreen;
import testing.MinePage;
import testing.ServerTest;
import testing.ShelfScreens;

/** The shelf's edit bars, used by touches from the main screen, and the shelf they leave behind. */
public class ShelfAfterEditTest extends ServerTest {

    private DBAdapter db;
    private View root;
    private ViewGridBookShelf grid;

    @After
    public void tearDown() {
        ShelfScreens.closeShelf();
    }

    /** The main screen's shelf tab with two books, Lake and Pine. */
    private void openShelf() throws Exception {
        db = ShelfScreens.freshShelf();
        ShelfScreens.addBook(db, "Lake", 3901);
        ShelfScreens.addBook(db, "Pine", 3902);
        ShelfSetting.getInstance().setShowType(ShelfSetting.SHOW_TYPE_GRID);
        MainScreen.noAccount();
        root = MainScreen.start().getWindow().getDecorView();
        touch(root.findViewWithTag(MainTabConfig.SHELF_TAB));
        grid = ShelfScreens.find(root, ViewGridBookShelf.class);
        Backend.idleUntil(() -> grid.getChildCount() == 2);
    }

    /** Runs the main looper on (the bars' slides, the shelf's background work) until done. */
    private static void passUntil(BooleanSupplier done) throws Exception {
        Backend.idleUntil(() -> {
            MainScreen.idle(100);
            return done.getAsBoolean();
        });
    }

    /** Both edit bars gone, and "+" opens its menu on a touch. */
    private void assertShelfInFront() {
        assertNull(root.findViewById(R.id.Id_edit_done));
        assertNull(root.findViewById(R.id.bottom_ll));
        Dialog before = ShadowDialog.getLatestDialog();
        touch(root.findViewById(R.id.actionbar_bookshelf_plus));
        assertNotSame(before, ShadowDialog.getLatestDialog());
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void moveIntoANewFolderClosesThePanelAndTheEditBars() throws Exception {
        openShelf();
        MainScreen.hold(grid.getBookImageAt("Lake"));        // edit mode with Lake picked
        touch(grid.getBookImageAt("Pine"));                      // the lifted finger left edit mode: a tap picks
        touch(root.findViewById(R.id.tv_move_layout));
        touch(MinePage.shown(root, "新建文件夹"));
        View nameDialog = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        ShelfScreens.find(nameDialog, EditText.class).setText("Trees");
        touch(MinePage.shown(nameDialog, "确定"));
        passUntil(() -> grid.getBookImageAt("Trees") != null && root.findViewById(R.id.Id_edit_done) == null);
        assertNull(grid.getBookImageAt("Pine"));                 // both books went into the folder

        assertNull(root.findViewById(R.id.tv_folder_create));    // the move panel is closed
        assertShelfInFront();
    }

    @Test
    public void deleteAsksDeletesAndClosesTheEditBars() throws Exception {
        openShelf();
        MainScreen.hold(grid.getBookImageAt("Lake"));        // edit mode with Lake picked
        touch(root.findViewById(R.id.tv_delete_layout));
        View ask = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        MinePage.shown(ask, APP.getString(R.string.bookshelf_dialog_delete_book));
        touch(MinePage.shown(ask, "确定"));
        passUntil(() -> !db.queryBookIDIsExist(3901) && root.findViewById(R.id.Id_edit_done) == null);

        assertTrue(db.queryBookIDIsExist(3902));
        assertShelfInFront();
    }

    @Test
    public void theEditBottomBarShowsItsWordsAndAsksForABookFirst() throws Exception {
        openShelf();
        touch(root.findViewById(R.id.actionbar_bookshelf_plus));
        touch(ShadowDialog.getLatestDialog().getWindow().getDecorView().findViewWithTag(BookShelfMenuHelper.ITEM_BATCH));
        View bar = root.findViewById(R.id.bottom_ll);
        for (String word : new String[] {"删除", "移动", "排序", "加入书单", "详情", "更多"}) {
            MinePage.shown(bar, word);
        }
        assertTrue(root.findViewById(R.id.red_point).isShown());
        // The bar hides the tab bar under it, and 加入书单 (four glyphs an em wide each) fits its cell's width.
        assertEquals(PixelFormat.OPAQUE, bar.getBackground().getOpacity());
        TextView addToList = root.findViewById(R.id.tv_add_to_booklist_layout);
        assertTrue(4 * addToList.getTextSize() <= addToList.getWidth());

        // Nothing picked yet: these ask for a book first (Delete and Move stay off until a pick);
        // More's tap also clears its red point.
        for (int button : new int[] {R.id.tv_sort_book, R.id.tv_add_to_booklist_layout, R.id.tv_detail_layout,
                R.id.tv_more_layout}) {
            ShadowToast.reset();
            touch(root.findViewById(button));
            assertEquals(APP.getString(R.string.bookshelf__toast__request_select_book), ShadowToast.getTextOfLatestToast());
        }
        assertFalse(root.findViewById(R.id.red_point).isShown());
    }
}
