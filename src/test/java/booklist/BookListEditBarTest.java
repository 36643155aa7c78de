package booklist;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.torbedor.iReader.Entrance.BookListEntrance;
import com.torbedor.iReader.online.ui.booklist.ActivityBookListAddBook;
import com.torbedor.iReader.online.ui.booklist.detail.ActivityDetailEdit;
import com.torbedor.iReader.online.ui.booklist.detail.BookListShareUtil;
import com.torbedor.iReader.ui.activity.ActivityNotFullScreen;
import com.vellelor.cata.zyts.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.util.ReflectionHelpers;

import testing.Backend;
import testing.MainScreen;
import testing.MinePage;
import testing.ServerTest;

/**
 * The edit bar of the user's own book list (list 501 of stubs/data/booklists.json, u1001's), opened
 * as BookListEntrance.open opens it: its "add books" and "edit" buttons show their words and a
 * finger's touch on each opens its page; the head's share button shows its word.
 */
public class BookListEditBarTest extends ServerTest {

    @Test
    public void ownListsAddBookAndEditButtonsShowTheirWordsAndOpenTheirPages() throws Exception {
        ReflectionHelpers.setStaticField(BookListShareUtil.class, "sLastTime", 0L);   // an earlier test's last tap
        Activity main = MainScreen.start();
        assertEquals(0, Backend.signIn("u1001", "reader-1001"));
        BookListEntrance.open(main, "501");
        ActivityNotFullScreen own = Robolectric.buildActivity(ActivityNotFullScreen.class,
                MainScreen.started(main, ActivityNotFullScreen.class)).setup().get();
        View edit = own.findViewById(R.id.booklist_edit_bt);
        Backend.idleUntil(edit::isShown);
        assertEquals("分享", ((TextView) own.findViewById(R.id.booklist_share_num_tv)).getText().toString());

        assertEquals("编辑", ((TextView) edit).getText().toString());
        MainScreen.touch(edit);
        assertEquals("雨天读物", MainScreen.started(own, ActivityDetailEdit.class).getStringExtra("bookListName"));

        View add = MinePage.shown(own.findViewById(R.id.detail_edit_add_book), "添加书籍");
        assertTrue(add.getHeight() > 0);
        MainScreen.touch(add);
        assertEquals(501, MainScreen.started(own, ActivityBookListAddBook.class).getIntExtra("BOOK_LIST_ID", 0));
    }
}
