/*
 * Puts two local books on a grid shelf, enters batch mode through the real "+" menu and checks the
 * shelf manager's selection after one book is clicked. MainShelf builds the main screen after the
 * books are in the database. An item click on Pine's cell stands in for the finger tap, and
 * pass(1) lets the main looper handle it.
 */
package shelf;

import static org.junit.Assert.assertEquals;
import static testing.ShelfScreens.addBook;
import static testing.ShelfScreens.find;

import com.torbedor.iReader.bookshelf.manager.ShelfManager;
import com.torbedor.iReader.bookshelf.ui.BookImageView;
import com.torbedor.iReader.bookshelf.ui.ShelfSetting;
import com.torbedor.iReader.bookshelf.ui.ViewGridBookShelf;
import com.torbedor.iReader.DB.DBAdapter;
import com.torbedor.iReader.ui.window.BookShelfMenuHelper;

import org.junit.After;
import org.junit.Test;

import testing.ServerTest;
import testing.ShelfScreens;

/** "批量" from the "+" menu on a shelf of local books only, then a tap on a book picks it. */
public class ShelfBatchTest extends ServerTest {

    @After
    public void tearDown() {
        ShelfScreens.closeShelf();
    }

    @Test
    public void batchEditPicksTheTappedLocalBook() throws Exception {
        DBAdapter db = ShelfScreens.freshShelf();
        addBook(db, "Pine", 9101);
        addBook(db, "Oak", 9102);
        ShelfSetting.getInstance().setShowType(ShelfSetting.SHOW_TYPE_GRID);
        MainShelf shelf = new MainShelf();

        shelf.menu(BookShelfMenuHelper.ITEM_BATCH);
        BookImageView pine = shelf.cell("Pine");
        // The grid's item click is given Pine's cell as the view, with position 0 and id 0.
        find(shelf.root, ViewGridBookShelf.class).performItemClick(pine, 0, 0);
        MainShelf.pass(1);

        // There must be exactly one pick, and it must be Pine, so Oak stays unpicked.
        assertEquals(1, ShelfManager.getInstance().getSelectedCount());
        assertEquals("Pine", ShelfManager.getInstance().getSelectedBooks().values().iterator().next().name);
    }
}
