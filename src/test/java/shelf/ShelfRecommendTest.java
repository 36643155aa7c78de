/*
 * Extends ServerTest so the app talks to the test server. The first test seeds one book with
 * bookId 11001, opens the shelf, asks the presenter (read by reflection from mPresenter) to
 * refresh, and checks that no recommended book has that id. The other tests open the shelf through
 * an ActivityController and read listener lists by reflection: the static completeListeners of
 * RecommendGuideManager, and the weakly held callbacks of AccountChangeNotifier, which are matched
 * to the shelf fragment through each inner object's enclosing instance.
 */
package shelf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static testing.ShelfScreens.addBook;

import com.torbedor.iReader.DB.DBAdapter;
import com.torbedor.iReader.account.AccountChangeNotifier;
import com.torbedor.iReader.bookshelf.manager.BookshelfManager;
import com.torbedor.iReader.bookshelf.rec.bean.ShelfRecBookData;
import com.torbedor.iReader.bookshelf.ui.BookShelfFragment;
import com.torbedor.iReader.ui.activity.ActivityContainer;
import com.vellelor.cata.zyts.presenter.BookShelfPresenter;
import com.vellelor.cata.zyts.recommend.RecommendGuideManager;

import org.junit.After;
import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import testing.Backend;
import testing.ServerTest;
import testing.ShelfScreens;

import java.lang.ref.WeakReference;
import java.util.List;

/**
 * The shelf's recommended books (ShelfRecFetcher, as the shelf's presenter asks for them): the
 * server's books come back, leaving out the books already on the shelf; the shelf hears the
 * recommend task's completion (RecommendGuideManager's listeners) while its view lives, and an
 * account change once however often it was resumed.
 */
public class ShelfRecommendTest extends ServerTest {

    @After
    public void tearDown() {
        // The database and the manager's list are statics shared by all tests.
        ShelfScreens.closeDatabase();
        BookshelfManager.getInstance().markDirty();
    }

    @Test
    public void recommendationsLeaveOutTheShelfsBooks() throws Exception {
        ShelfScreens.closeDatabase();
        addBook(DBAdapter.getInstance(), "On the shelf", 11001);
        BookshelfManager.getInstance().markDirty();

        ActivityContainer activity = ShelfScreens.openShelf();
        BookShelfFragment shelf = (BookShelfFragment) activity.getCoverFragmentManager().getTopFragment();
        Backend.idleUntil(() -> BookshelfManager.getInstance().getShelfList().size() == 1);
        BookShelfPresenter presenter = ReflectionHelpers.getField(shelf, "mPresenter");

        presenter.refreshShelfExtras();
        // Waits for at least one recommendation, so the loop below always has books to check.
        Backend.idleUntil(() -> !presenter.getRecBooks().isEmpty());
        for (ShelfRecBookData.BooksBean rec : presenter.getRecBooks()) {
            assertFalse(rec.getId() == 11001);
        }
    }

    /** The recommend task's complete listeners (a static list of RecommendGuideManager). */
    private static List<?> completeListeners() {
        // completeListeners is a Kotlin lazy property stored in the static field
        // completeListeners$delegate; getValue returns its list, building it on first use.
        return ((kotlin.Lazy<List<?>>) ReflectionHelpers.getStaticField(RecommendGuideManager.class,
                "completeListeners$delegate")).getValue();
    }

    private static Object shelfListener(ActivityController<ActivityContainer> controller) {
        Object shelf = controller.get().getCoverFragmentManager().getTopFragment();
        // The fragment's own listener object, which is compared by identity with the entries of
        // the static list.
        return ReflectionHelpers.getField(shelf, "taskCompleteListener");
    }

    @Test
    public void theShownShelfHearsTheRecommendTaskComplete() throws Exception {
        ShelfScreens.closeDatabase();
        ActivityController<ActivityContainer> controller = ShelfScreens.openShelfController();
        assertTrue(completeListeners().contains(shelfListener(controller)));
    }

    @Test
    public void theShelfStopsHearingTheRecommendTaskWhenItsViewGoes() throws Exception {
        ShelfScreens.closeDatabase();
        ActivityController<ActivityContainer> controller = ShelfScreens.openShelfController();
        Object listener = shelfListener(controller);
        // Destroying the activity takes the fragment's view down, after which the listener must no
        // longer be in the static list.
        controller.pause().stop().destroy();
        assertFalse(completeListeners().contains(listener));
    }

    @Test
    public void aShelfResumedAgainHearsAnAccountChangeOnce() throws Exception {
        ShelfScreens.closeDatabase();
        ActivityController<ActivityContainer> controller = ShelfScreens.openShelfController();
        Object shelf = controller.get().getCoverFragmentManager().getTopFragment();
        // Pause and resume run the fragment's resume a second time; the callback count must still
        // be one.
        controller.pause().resume();
        int listeners = 0;
        for (Object ref : (List<?>) ReflectionHelpers.getField(AccountChangeNotifier.getInstance(), "callbacks")) {
            // Callbacks are held as WeakReferences, and cleared ones are skipped.
            Object callback = ((WeakReference<?>) ref).get();
            // Inner classes of BookShelfFragment have names with a $ suffix, and this$0 holds an
            // inner class's enclosing instance, so only callbacks that belong to this shelf are
            // counted.
            if (callback != null && callback.getClass().getName().startsWith(BookShelfFragment.class.getName() + "$")
                    && ReflectionHelpers.getField(callback, "this$0") == shelf) {
                listeners++;
            }
        }
        assertEquals(1, listeners);
    }
}
