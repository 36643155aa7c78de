/*
 * Inserts an online cartoon straight into the shelf database with a saved read position, opens the
 * shelf grid, taps the cartoon's cell and checks the class and extras of the intent the tap
 * starts. No cartoon screen is built. Only the intent is read.
 */
package shelf;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Intent;

import com.torbedor.iReader.DB.DBAdapter;
import com.torbedor.iReader.read.Book.BookItem;

import org.junit.After;
import org.junit.Test;

import testing.ServerTest;
import testing.ShelfScreens;

/** A cartoon tapped on the shelf opens the cartoon reader at the chapter and page it was left at. */
public class ShelfCartoonTest extends ServerTest {

    @After
    public void tearDown() {
        ShelfScreens.closeShelf();
    }

    @Test
    public void cartoonReopensAtItsSavedPosition() throws Exception {
        DBAdapter db = ShelfScreens.freshShelf();
        BookItem cartoon = new BookItem();
        cartoon.mName = "Harbour";
        cartoon.mFile = "/sdcard/cartoons/30001";
        cartoon.mType = BookItem.TYPE_CARTOON_ONLINE;
        cartoon.mBookID = 30001;
        // The position "3,2" is expected back as chapterId 3 and page 2 in the started intent.
        cartoon.mReadPosition = "3,2";
        db.insertBook(cartoon);
        Activity main = ShelfScreens.openShelfGrid();

        ShelfScreens.tapBook(main, "Harbour");
        Intent started = ShelfScreens.nextStarted(main);

        assertEquals("com.torbedor.iReader.cartoon.ui.ActivityCartoon", started.getComponent().getClassName());
        // The getIntExtra defaults (0, 0 and -1) differ from the expected values, so a missing
        // extra fails the check.
        assertEquals(30001, started.getIntExtra("bookId", 0));
        assertEquals(3, started.getIntExtra("chapterId", 0));
        assertEquals(2, started.getIntExtra("page", -1));
    }
}
