/*
 * Drives the cartoon reader the way the shelf opens it. A plain Activity stands as the shelf and
 * calls CartoonHelper.openCartoon, and the intent it starts is used to build ActivityCartoon. Each
 * test signs a user in, opens the reader, then waits on the pager and page views found by walking
 * the view tree, laying the window out so pages get positions. The stub server's grant lets the
 * second test reopen a paid chapter as held. The controller field is shared with tearDown so the
 * activity's lifecycle is always ended.
 */
package cartoon5;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;

import com.torbedor.iReader.DB.DBAdapter;
import com.torbedor.iReader.DB.SPHelperTemp;
import com.torbedor.iReader.account.Account;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.PATH;
import com.torbedor.iReader.cartoon.CartoonHelper;
import com.torbedor.iReader.cartoon.CartoonUtil;
import com.torbedor.iReader.cartoon.ui.ActivityCartoon;
import com.torbedor.iReader.cartoon.view.CartoonPageView;
import com.torbedor.iReader.cartoon.view.CartoonViewPager;
import com.torbedor.iReader.read.Book.BookItem;
import com.vellelor.cata.zyts.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;

import j7.CartoonPaths;
import stubserver.CartoonApi;
import testing.Backend;
import testing.ReaderBooks;
import testing.ServerTest;

/**
 * The cartoon reader as the shelf opens it (CartoonHelper.openCartoon -> ActivityCartoon): the book
 * of the stub server's stubs/data/cartoons.json (9001: chapter 1 free, 3 pages; chapter 2 paid,
 * 2 pages) is loaded, paged through, and its paid chapter shows its pay prompt until it is held;
 * paging on past it tells that the book goes on.
 */
public class CartoonReaderTest extends ServerTest {

    /**
     * Holds the open reader so tearDown can pause, stop and destroy it even after a failed
     * assertion. It is null when no reader is open, or when a test already ended it.
     */
    private ActivityController<ActivityCartoon> controller;

    @Before
    public void setUp() throws Exception {
        ReflectionHelpers.setStaticField(DBAdapter.class, "instance", null);
        ReflectionHelpers.setStaticField(com.torbedor.iReader.DB.BookDatabaseHelper.class, "instance", null);
        ReflectionHelpers.setStaticField(SPHelperTemp.class, "sInstance", null);
        // Reading and chapter access are checked as user u1001. signIn must return 0.
        assertEquals(0, Backend.signIn("u1001", "reader-1001"));
    }

    @After
    public void tearDown() {
        // A test that destroys the reader itself nulls this field, so the lifecycle is not run
        // twice.
        if (controller != null) {
            controller.pause().stop().destroy();
        }
        ReaderBooks.closeDatabase();
    }

    /**
     * The shelf is made APP's current activity so openCartoon starts the reader from it. The
     * started intent is taken from the shelf's shadow, checked to target ActivityCartoon, and used
     * to build and set up the reader.
     */
    private ActivityCartoon open(int chapter) throws Exception {
        Activity shelf = Robolectric.buildActivity(Activity.class).setup().get();
        APP.setCurrActivity(shelf);
        CartoonHelper.openCartoon(9001, chapter, 0, 7);
        Intent started = shadowOf(shelf).getNextStartedActivity();
        assertEquals(ActivityCartoon.class.getName(), started.getComponent().getClassName());
        controller = Robolectric.buildActivity(ActivityCartoon.class, started).setup();
        return controller.get();
    }

    /**
     * Depth-first search, with the parent checked before its children. A matching view that is
     * hidden is skipped, but its children are still searched. Returns null when nothing matches.
     */
    @SuppressWarnings("unchecked")
    private static <T extends View> T find(View view, Class<T> type, boolean visibleOnly) {
        if (type.isInstance(view) && (!visibleOnly || view.getVisibility() == View.VISIBLE)) {
            return (T) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type, visibleOnly);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * Forces a 720 x 1280 layout pass. Pager children only get left edges and the pager only gets
     * a scroll offset through layout, which currentPage relies on.
     */
    private static void layout(View root) {
        root.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 720, 1280);
    }

    /**
     * The page in view is the child whose left edge equals the pager's horizontal scroll. Returns
     * null if no page child lines up.
     */
    private static CartoonPageView currentPage(CartoonViewPager pager) {
        for (int i = 0; i < pager.getChildCount(); i++) {
            View child = pager.getChildAt(i);
            if (child instanceof CartoonPageView && child.getLeft() == pager.getScrollX()) {
                return (CartoonPageView) child;
            }
        }
        return null;
    }

    @Test
    public void freeChapterOpensLoadsAndPagesForward() throws Exception {
        ActivityCartoon activity = open(1);
        View root = activity.getWindow().getDecorView();
        CartoonViewPager pager = find(root, CartoonViewPager.class, true);
        // Chapter 1 has 3 pages in the stub data, so the adapter count reaching 3 means the
        // chapter list and page list are in.
        Backend.idleUntil(() -> pager.getAdapter().getCount() == 3);
        layout(root);
        // Layout is repeated inside the wait because pages are added after the first pass, and a
        // page has no position, so cannot be found, until laid out again.
        Backend.idleUntil(() -> {
            layout(root);
            CartoonPageView page = currentPage(pager);
            return page != null && page.getPageBitmap() != null;
        });

        // The chapter list named the book, and the chapter's archive was downloaded and unpacked.
        BookItem book = DBAdapter.getInstance().queryBookID(9001);
        assertEquals("小猫漫游记", book.mName);
        assertTrue(CartoonUtil.isCartoonBook(book.mDownTotalSize));
        // The downloaded archive shows up as a file at the chapter's epub path with "2" appended.
        // The paint path is checked once it exists.
        Backend.idleUntil(() -> new File(CartoonPaths.getEpubPath(9001, 1) + "2").exists());
        assertTrue(new File(PATH.getPaintPath("9001", "1")).exists());

        // Volume-down pages forward. The saved read position becomes chapter 1, page index 1,
        // matching pager item 1.
        activity.onKeyDown(KeyEvent.KEYCODE_VOLUME_DOWN, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_DOWN));
        Backend.idleUntil(() -> pager.getCurrentItem() == 1);
        assertEquals("1,1", DBAdapter.getInstance().queryBookID(9001).mReadPosition);
    }

    @Test
    public void paidChapterShowsItsPayPromptUntilHeld() throws Exception {
        // u1001 does not hold chapter 2, so the visible page view shows the pay prompt and the
        // pager gets no pages.
        ActivityCartoon activity = open(2);
        View root = activity.getWindow().getDecorView();
        Backend.idleUntil(() -> {
            CartoonPageView state = find(root, CartoonPageView.class, true);
            return state != null && state.isSaleShowing();
        });
        CartoonViewPager pager = find(root, CartoonViewPager.class, true);
        assertEquals(0, pager.getAdapter().getCount());
        // The first reader is ended here and the field cleared, so tearDown only ends the second
        // one.
        controller.pause().stop().destroy();
        controller = null;

        // The stub server now treats chapter 2 as held by this user. Reopening loads its 2 pages
        // and no pay prompt.
        CartoonApi.grant(Account.getInstance().getUserName(), 9001, 2);
        ActivityCartoon again = open(2);
        CartoonViewPager pager2 = find(again.getWindow().getDecorView(), CartoonViewPager.class, true);
        Backend.idleUntil(() -> pager2.getAdapter().getCount() == 2);
        CartoonPageView shown = find(again.getWindow().getDecorView(), CartoonPageView.class, true);
        assertNotNull(shown);
        assertFalse(shown.isSaleShowing());

        // Paging on past the last (paid) chapter of the unfinished book says that more is coming.
        again.pageForward();
        Backend.idleUntil(() -> pager2.getCurrentItem() == 1);
        again.pageForward();
        Backend.idleUntil(() -> again.getString(R.string.cartoon_book_end_serial).equals(ShadowToast.getTextOfLatestToast()));
    }
}
