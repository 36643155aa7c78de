package readingtask;

import com.torbedor.iReader.bookshelf.ui.ActivityBookShelf;

import org.junit.After;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import testing.Backend;
import testing.MinePage;
import testing.ReaderBooks;
import testing.ServerTest;
import testing.ShelfScreens;

/**
 * The new user's reading task (300 s for 50 coins, from the 福利 tab): a book read from the shelf
 * past its time claims it, once; a shorter read claims nothing.
 */
public class ReadingTaskCoinsTest extends ServerTest {

    @After
    public void tearDown() {
        ShelfScreens.closeShelf();
    }

    @Test
    public void readingPastTheTaskCreditsItsCoinsOnce() throws Exception {
        ActivityBookShelf main = ReaderBooks.shelfWithTasks("13800000001");
        ReaderBooks.readFromShelf(main, "River", 310);
        Backend.idleUntil(() -> "获得50金币~".equals(ShadowToast.getTextOfLatestToast()));
        ReaderBooks.loadTasks(main, "Lake");                   // 福利: the tasks load again
        ReaderBooks.readFromShelf(main, "Lake", 190);           // today's 500 s: claimed again, refused
        MinePage.showsCoins(main, "50阅饼/2代金券");
    }

    @Test
    public void aShortReadClaimsNothing() throws Exception {
        ActivityBookShelf main = ReaderBooks.shelfWithTasks("13800000001");
        ReaderBooks.readFromShelf(main, "River", 250);
        MinePage.showsCoins(main, "0阅饼/2代金券");
    }
}
