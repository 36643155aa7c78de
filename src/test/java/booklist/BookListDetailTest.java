package booklist;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.torbedor.iReader.Entrance.BookListEntrance;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.online.ui.booklist.detail.ActivityDetailEdit;
import com.torbedor.iReader.online.ui.booklist.detail.ActivityDetailReplenishMore;
import com.torbedor.iReader.ui.activity.ActivityNotFullScreen;
import com.vellelor.cata.zyts.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import testing.Backend;
import testing.MainScreen;
import testing.ServerTest;

/**
 * A book list's detail page, opened from the main screen the way the app opens it
 * (BookListEntrance.open: ActivityNotFullScreen with BookListDetailFragment), signed in as u1001:
 * list 504 of stubs/data/booklists.json (u1002's, one book, four books added by readers) is liked,
 * kept as a favourite and commented on, and its added books' "more" opens their page; the user's own
 * list 501 offers the edit page.
 */
public class BookListDetailTest extends ServerTest {

    private static ActivityNotFullScreen open(Activity main, String id) {
        BookListEntrance.open(main, id);
        return Robolectric.buildActivity(ActivityNotFullScreen.class, MainScreen.started(main, ActivityNotFullScreen.class)).setup().get();
    }

    private static void tapUntil(View view, String text) throws Exception {
        MainScreen.idle(1000);      // a second after the last tap: the page drops taps that follow closer
        view.performClick();
        Backend.idleUntil(() -> text.contentEquals(((TextView) view).getText()));
    }

    @Test
    public void likeFavouriteCommentMoreAndEditRunFromTheDetail() throws Exception {
        Activity main = MainScreen.start();
        assertEquals(0, Backend.signIn("u1001", "reader-1001"));

        ActivityNotFullScreen page = open(main, "504");
        TextView like = page.findViewById(R.id.booklist_like_num_tv);
        Backend.idleUntil(() -> "喜欢 3".contentEquals(like.getText()));
        tapUntil(like, "喜欢 4");
        tapUntil(page.findViewById(R.id.booklist_collect_num_tv), "收藏 1");

        EditText comment = page.findViewById(R.id.booklist_comment_et);
        comment.setText("合集里的书都不错");
        MainScreen.idle(1000);
        page.findViewById(R.id.submit_bt).performClick();
        Backend.idleUntil(() -> comment.getText().length() == 0);
        assertEquals(APP.getString(R.string.booklist_detail_sumbit_send), ShadowToast.getTextOfLatestToast());

        // All of the list's books are shown: the added books follow, with "more" past the first three.
        ListView list = page.findViewById(R.id.listView_lv);
        View added = list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list);
        ((View) added.findViewById(R.id.click_load_more_tv).getParent()).performClick();
        Intent more = MainScreen.started(page, ActivityDetailReplenishMore.class);
        assertEquals(4, more.getIntExtra("totalCount", 0));

        ActivityNotFullScreen own = open(main, "501");
        View edit = own.findViewById(R.id.booklist_edit_bt);
        Backend.idleUntil(() -> edit.getVisibility() == View.VISIBLE && edit.isShown());
        edit.performClick();
        Intent editing = MainScreen.started(own, ActivityDetailEdit.class);
        assertEquals("雨天读物", editing.getStringExtra("bookListName"));
    }
}
