/*
 * Checks two rules of CartoonBook against the stub server. The first book loads the chapter list
 * from the server and stores a chapter count of 2 under "bookKey9001". After StubServer.stop(), a
 * second book opened at chapter 2, page 1 still names its chapters and its book from that stored
 * list. isPositionRead is then checked around that current position, comparing chapter first and
 * page second.
 */
package cartoon5;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.torbedor.iReader.DB.DBAdapter;
import com.torbedor.iReader.DB.SPHelperTemp;
import com.torbedor.iReader.DB.TmpBookPreferences;
import com.torbedor.iReader.cartoon.CartoonBook;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.util.ReflectionHelpers;

import stubserver.StubServer;
import testing.Backend;
import testing.ReaderBooks;
import testing.ServerTest;

/**
 * The rules the reader's book (CartoonBook) rests on: the chapter list the server gave is stored,
 * with its count, so the book opens with it when the server can't be reached; read positions are
 * compared chapter first, then page.
 */
public class CartoonBookRulesTest extends ServerTest {

    @Before
    public void setUp() {
        // Clears the cached singletons, so this test does not reuse a database adapter, helper or
        // preferences instance left from an earlier test.
        ReflectionHelpers.setStaticField(DBAdapter.class, "instance", null);
        ReflectionHelpers.setStaticField(com.torbedor.iReader.DB.BookDatabaseHelper.class, "instance", null);
        ReflectionHelpers.setStaticField(SPHelperTemp.class, "sInstance", null);
    }

    @After
    public void closeDatabase() {
        ReaderBooks.closeDatabase();
    }

    @Test
    public void storedChapterListOpensTheBookOffline() throws Exception {
        CartoonBook first = new CartoonBook("9001", 1, 0);
        first.startLoading();
        // The name of the second chapter (index 1) appears only once the server's list has
        // arrived, so the stored count below is read after that.
        Backend.idleUntil(() -> "第2话 过河".equals(first.getPaintName(1)));
        assertEquals(2, TmpBookPreferences.getInstance().getInt("bookKey9001", 0));
        first.release();

        // From here the server cannot answer, so anything the book shows must come from what the
        // first book stored.
        StubServer.stop();
        CartoonBook offline = new CartoonBook("9001", 2, 1);
        offline.startLoading();
        // There is no wait here: the stored list is already readable right after startLoading.
        assertEquals("第1话 出门", offline.getPaintName(0));
        assertEquals("小猫漫游记", offline.getBook().mName);
        assertEquals(2, offline.getCurrentChapterIndex());
        assertEquals(1, offline.getCurrentPageIndex());

        // Current position is 2,1. 2,2 and 3,0 count as read; 2,1 itself and 1,9 do not. 3,0 wins
        // on chapter although its page 0 is below 1. 1,9 loses on chapter despite page 9.
        assertTrue(offline.isPositionRead("2,2"));
        assertTrue(offline.isPositionRead("3,0"));
        assertFalse(offline.isPositionRead("2,1"));
        assertFalse(offline.isPositionRead("1,9"));
        offline.release();
    }
}
