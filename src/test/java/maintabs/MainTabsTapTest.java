/*
 * Drives the main screen under Robolectric with taps like a user's, and checks where each tap
 * leads: the mine tab's rows, the message list, the bookshelf grid and its edit mode. Each test
 * calls launch first, which starts the main screen with no account. tap finds a view by its text
 * or content description, climbs to the nearest clickable view and clicks it with a second of
 * looper time on each side. opened reads started screens back from the activity's shadow queue,
 * polling until the wanted class appears. addBooks seeds the shelf database before launch so the
 * grid shows River and Lake.
 */
package maintabs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.torbedor.iReader.account.Account;
import com.torbedor.iReader.bookshelf.ui.ActivityBookShelf;
import com.vellelor.cata.zyts.R;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.torbedor.iReader.DB.DBAdapter;
import com.torbedor.iReader.account.Login.ui.LoginActivity;
import com.torbedor.iReader.bookshelf.manager.BookshelfManager;
import com.torbedor.iReader.bookshelf.manager.ShelfManager;
import com.torbedor.iReader.bookshelf.ui.BookImageView;
import com.torbedor.iReader.bookshelf.ui.BookShelfContainerPagerAdapter;
import com.torbedor.iReader.bookshelf.ui.BookShelfFragment;
import com.torbedor.iReader.bookshelf.ui.ShelfMode;
import com.torbedor.iReader.bookshelf.ui.ShelfSetting;
import com.torbedor.iReader.bookshelf.ui.ViewGridBookShelf;
import com.torbedor.iReader.bookshelf.ui.ViewGridMoveToFolder;
import com.torbedor.iReader.message.adapter.HeaderAndFooterAdapter;
import com.torbedor.iReader.message.data.MsgItemData;
import com.torbedor.iReader.read.Book.BookItem;
import com.torbedor.iReader.read.ui.Activity_BookBrowser_TXT;
import com.torbedor.iReader.setting.ui.ActivityMySetting;
import com.torbedor.iReader.ui.fragment.MessageFragment;

import org.junit.After;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.time.Duration;

import testing.Backend;
import testing.MainScreen;
import testing.MinePage;
import testing.ReaderBooks;
import testing.ServerTest;
import testing.ShelfScreens;

/** The main screen's tabs as the app starts them (launcher, privacy dialog agreed), used by taps. */
public class MainTabsTapTest extends ServerTest {

    /**
     * Set by launch; every helper reads main and root, so launch has to run first in each test.
     */
    private ActivityBookShelf main;
    private View root;

    @After
    public void tearDown() {
        // Closes the shelf after each test so the next test starts from a fresh shelf.
        ShelfScreens.closeShelf();
    }

    /** The launcher from the launch intent, the privacy dialog agreed: the main screen it starts. */
    private void launch() throws Exception {
        MainScreen.noAccount();
        // The account is refreshed after it is cleared, so the main screen starts signed out; the
        // mine head's sign-in text relies on that.
        Account.getInstance().refreshAccount(RuntimeEnvironment.getApplication(), null);
        main = MainScreen.start();
        root = main.getWindow().getDecorView();
        // Two seconds of main-looper time let the started screen's posted work run before the
        // first tap.
        idle(2);
    }

    private static void idle(int seconds) {
        // Advances the main looper's clock by the given seconds and runs every task that falls due
        // in that span, delayed ones included.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    /** A user's tap on what shows text (or this content description): the clickable view under the finger. */
    private void tap(String text) {
        View view = MinePage.shown(root, text);
        // The matched text often sits on an inner label whose row takes the click, so the loop
        // climbs parents until it meets a clickable view; the text must sit under one.
        while (!view.isClickable()) {
            view = (View) view.getParent();
        }
        tap(view);
    }

    private static void tap(View view) {
        // Idling before the click lets pending posts run first, and idling after lets the click's
        // own posted work finish before the test checks anything.
        idle(1);
        view.performClick();
        idle(1);
    }

    /** The screen of class cls that the main screen started (others it started, such as a new user's guide, are passed). */
    private Intent opened(Class<?> cls) throws Exception {
        // A one-slot array, because the lambda can only capture an effectively final local and
        // must still hand back the intent it finds.
        Intent[] found = new Intent[1];
        Backend.idleUntil(() -> {
            // Each poll drains every started intent, so earlier screens such as a guide are
            // consumed and passed over; if the wanted class appears twice, the last one is kept.
            for (Intent i; (i = shadowOf(main).getNextStartedActivity()) != null; ) {
                if (i.getComponent().getClassName().equals(cls.getName())) {
                    found[0] = i;
                }
            }
            return found[0] != null;
        });
        // Several tests ignore the returned intent and make the call only for its wait.
        return found[0];
    }

    @Test
    public void mineHeadOpensSignIn() throws Exception {
        launch();
        // MinePage.shown matches "mine_button" as either text or content description.
        tap("mine_button");
        tap("点击登录");
        opened(LoginActivity.class);
    }

    @Test
    public void mineSettingsRowOpensTheSettings() throws Exception {
        launch();
        tap("mine_button");
        tap(root.findViewById(R.id.me_list_item_setting));
        opened(ActivityMySetting.class);
    }

    @Test
    public void mineMessagesRowOpensTheMessageList() throws Exception {
        launch();
        tap("mine_button");
        tap(root.findViewById(R.id.me_list_item_msg));
        // The message list opens as a fragment on the cover fragment stack, not as a new activity,
        // so the check reads that stack's top.
        assertTrue(main.getCoverFragmentManager().getTopFragment() instanceof MessageFragment);
    }

    @Test
    public void aTappedMessageShowsRead() throws Exception {
        launch();
        tap("mine_button");
        tap(root.findViewById(R.id.me_list_item_msg));
        RecyclerView list = ShelfScreens.find(main.getCoverFragmentManager().getTopFragment().getView(), RecyclerView.class);
        // The loop waits for more than two children, so the loading header at index 0 and the
        // newest message at index 1 are both laid out.
        Backend.idleUntil(() -> list.getChildCount() > 2);
        TextView title = (TextView) ((ViewGroup) list.getChildAt(1)).getChildAt(0);   // the newest message, below the loading header
        // An unread message's title shows in bold, and the tap below must turn it to normal.
        assertEquals(Typeface.BOLD, title.getTypeface().getStyle());
        tap(list.getChildAt(1));
        // A null typeface means the default style, so it also counts as read.
        Backend.idleUntil(() -> {
            MainScreen.idle(100);
            return title.getTypeface() == null || title.getTypeface().getStyle() == Typeface.NORMAL;
        });
    }

    @Test
    public void aMessageTheListInsertsShowsBelowTheHeader() throws Exception {
        launch();
        tap("mine_button");
        tap(root.findViewById(R.id.me_list_item_msg));
        MessageFragment messages = (MessageFragment) main.getCoverFragmentManager().getTopFragment();
        RecyclerView list = ShelfScreens.find(messages.getView(), RecyclerView.class);
        Backend.idleUntil(() -> list.getChildCount() > 2);
        MsgItemData message = new MsgItemData();
        message.setTitle("A new message");
        // The message is inserted straight into the presenter's data list at index 0, and only the
        // wrapped adapter is notified, not the header wrapper.
        messages.mPresenter.dataList.add(0, message);
        ((HeaderAndFooterAdapter) list.getAdapter()).getWrappedAdapter().notifyItemInserted(0);
        MainScreen.idle(100);
        // Wrapped index 0 must map to adapter position 1, since the header holds position 0; a
        // wrong offset would put the new row above the header.
        View row = list.findViewHolderForAdapterPosition(1).itemView;   // the first row below the loading header
        assertEquals("A new message", ((TextView) ((ViewGroup) row).getChildAt(0)).getText().toString());
    }

    @Test
    public void aTappedShelfBookOpensTheReaderOnIt() throws Exception {
        File file = ReaderBooks.writeTxt("River.txt", 2, 5);
        addBooks(file.getAbsolutePath());
        launch();
        ViewGridBookShelf grid = grid();
        // Clicks River's image at position 0 with id 0; the reader it starts must carry the same
        // absolute path in its FilePath extra.
        grid.performItemClick(grid.getBookImageAt("River"), 0, 0);
        assertEquals(file.getAbsolutePath(), opened(Activity_BookBrowser_TXT.class).getStringExtra("FilePath"));
    }

    @Test
    public void editModeMoveOpensTheFolderPanel() throws Exception {
        // The path only has to be stored, since this test picks and moves the book without opening
        // it.
        addBooks("/sdcard/books/2301.txt");
        launch();
        pickInEditMode("River");
        tap(root.findViewById(R.id.tv_move_layout));
        assertNotNull(ShelfScreens.find(root, ViewGridMoveToFolder.class));
    }

    @Test
    public void editModeDeleteAsksAndDeletes() throws Exception {
        DBAdapter db = addBooks("/sdcard/books/2301.txt");
        launch();
        pickInEditMode("River");
        tap(root.findViewById(R.id.tv_delete_layout));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // River is book 2301 and the only one picked, so its row has to go while Lake, 2302,
        // stays.
        Backend.idleUntil(() -> !db.queryBookIDIsExist(2301));
        assertTrue(db.queryBookIDIsExist(2302));
    }

    @Test
    public void theEditBarShowsOnlyInEditMode() throws Exception {
        addBooks("/sdcard/books/2301.txt");
        launch();
        // The edit bar is hidden at launch and on the mine tab, and shows only once edit mode is
        // on.
        assertFalse(editBarShown());
        tap("mine_button");
        assertFalse(editBarShown());
        tap("bookshelf_button");
        pickInEditMode("River");
        assertTrue(editBarShown());
    }

    /** Two books on the shelf (River at path, Lake), shown as a grid. */
    private static DBAdapter addBooks(String path) {
        // freshShelf returns the adapter that tests later query for book ids.
        DBAdapter db = ShelfScreens.freshShelf();
        BookItem book = new BookItem();
        book.mName = "River";
        book.mFile = path;
        book.mType = 1;
        book.mBookID = 2301;
        db.insertBook(book);
        ShelfScreens.addBook(db, "Lake", 2302);
        // Marked dirty so the shelf list is built again from the database with both inserted
        // books.
        BookshelfManager.getInstance().markDirty();
        ShelfSetting.getInstance().setShowType(ShelfSetting.SHOW_TYPE_GRID);
        return db;
    }

    /** The shelf's grid once it shows its books, laid out on a phone's screen. */
    private ViewGridBookShelf grid() throws Exception {
        tap("bookshelf_button");
        // Waits until the grid exists and its adapter holds exactly the two books addBooks stored.
        Backend.idleUntil(() -> ShelfScreens.find(root, ViewGridBookShelf.class) != null
                && ShelfScreens.find(root, ViewGridBookShelf.class).getAdapter().getCount() == 2);
        ViewGridBookShelf grid = ShelfScreens.find(root, ViewGridBookShelf.class);
        // The grid is measured and laid out at 1080 by 1920 so its book views get a size and place
        // before a test looks one up or clicks it.
        grid.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        grid.layout(0, 0, 1080, 1920);
        idle(1);
        return grid;
    }

    /** Edit mode as the more menu's batch item starts it, the book named name picked (the item and a tap picking a book are ShelfBatchTest's). */
    private void pickInEditMode(String name) throws Exception {
        grid();
        ViewPager pager = root.findViewById(R.id.book_shelf_container_viewpager);
        BookShelfFragment shelf = (BookShelfFragment) ((BookShelfContainerPagerAdapter) pager.getAdapter()).getCurrentFragment();
        // Switches the current shelf page to Edit_Normal directly, as the batch item would.
        shelf.onShelfModeChanged(ShelfMode.Edit_Normal, new BookImageView(main), null);
        // Selects each shelf entry whose book carries the given name; entries with a null book are
        // skipped.
        for (BookshelfManager.ShelfBean bean : BookshelfManager.getInstance().getShelfList()) {
            if (bean.book != null && name.equals(bean.book.name)) {
                ShelfManager.getInstance().handleItemSelect(bean.book);
            }
        }
        idle(1);
    }

    private boolean editBarShown() {
        View done = root.findViewById(R.id.Id_edit_done);
        // isShown needs the view and all its ancestors to be visible, so a bar inside a hidden
        // container counts as not shown.
        return done != null && done.isShown();
    }
}
