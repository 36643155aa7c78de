package shelf5;

import static org.junit.Assert.assertFalse;

import android.content.Intent;

import com.torbedor.iReader.DB.BookDatabaseHelper;
import com.torbedor.iReader.DB.DBAdapter;
import com.torbedor.iReader.bookshelf.manager.BookshelfManager;
import com.torbedor.iReader.bookshelf.rec.bean.ShelfRecBookData;
import com.torbedor.iReader.bookshelf.ui.BookShelfFragment;
import com.torbedor.iReader.read.Book.BookItem;
import com.torbedor.iReader.ui.activity.ActivityContainer;
import com.vellelor.cata.zyts.presenter.BookShelfPresenter;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import testing.Backend;
import testing.ServerTest;

/**
 * The shelf's recommended books (ShelfRecFetcher, as the shelf's presenter asks for them): the
 * server's books come back, leaving out the books already on the shelf.
 */
public class ShelfRecommendTest extends ServerTest {

    @After
    public void tearDown() {
        ReflectionHelpers.setStaticField(DBAdapter.class, "instance", null);
        ReflectionHelpers.setStaticField(BookDatabaseHelper.class, "instance", null);
        BookshelfManager.getInstance().markDirty();
    }

    @Test
    public void recommendationsLeaveOutTheShelfsBooks() throws Exception {
        ReflectionHelpers.setStaticField(DBAdapter.class, "instance", null);
        ReflectionHelpers.setStaticField(BookDatabaseHelper.class, "instance", null);
        BookItem book = new BookItem();
        book.mName = "On the shelf";
        book.mFile = "/sdcard/books/11001.txt";
        book.mType = 1;
        book.mBookID = 11001;
        DBAdapter.getInstance().insertBook(book);
        BookshelfManager.getInstance().markDirty();

        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ActivityContainer.class);
        intent.putExtra("url", "page://main/BookShelfFragment");
        ActivityContainer activity = Robolectric.buildActivity(ActivityContainer.class, intent).setup().get();
        BookShelfFragment shelf = (BookShelfFragment) activity.getCoverFragmentManager().getTopFragment();
        Backend.idleUntil(() -> BookshelfManager.getInstance().getShelfList().size() == 1);
        BookShelfPresenter presenter = ReflectionHelpers.getField(shelf, "mPresenter");

        presenter.refreshShelfExtras();
        Backend.idleUntil(() -> !presenter.getRecBooks().isEmpty());
        for (ShelfRecBookData.BooksBean rec : presenter.getRecBooks()) {
            assertFalse(rec.getId() == 11001);
        }
    }
}
