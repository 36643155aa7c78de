package i27;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;
import static testing.ShelfScreens.find;

import android.content.Intent;

import com.torbedor.iReader.DB.DBAdapter;
import com.torbedor.iReader.bookshelf.ui.ShelfSetting;
import com.torbedor.iReader.bookshelf.ui.ViewGridBookShelf;
import com.torbedor.iReader.read.Book.BookItem;

import org.junit.After;
import org.junit.Test;

import testing.Backend;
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
        cartoon.mReadPosition = "3,2";
        db.insertBook(cartoon);
        ShelfSetting.getInstance().setShowType(ShelfSetting.SHOW_TYPE_GRID);
        MainShelf shelf = new MainShelf();

        find(shelf.root, ViewGridBookShelf.class).performItemClick(shelf.cell("Harbour"), 0, 0);
        Intent[] started = new Intent[1];
        Backend.idleUntil(() -> {
            MainShelf.pass(1);
            started[0] = shadowOf(shelf.main).getNextStartedActivity();
            return started[0] != null;
        });

        assertEquals("com.torbedor.iReader.cartoon.ui.ActivityCartoon", started[0].getComponent().getClassName());
        assertEquals(30001, started[0].getIntExtra("bookId", 0));
        assertEquals(3, started[0].getIntExtra("chapterId", 0));
        assertEquals(2, started[0].getIntExtra("page", -1));
    }
}
