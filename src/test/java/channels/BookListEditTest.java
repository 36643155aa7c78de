package channels;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.torbedor.iReader.Entrance.BookListEntrance;
import com.torbedor.iReader.online.ui.booklist.detail.AbsBeanDetail;
import com.torbedor.iReader.online.ui.booklist.detail.ActivityDetailEdit;
import com.torbedor.iReader.ui.general.ListLayoutView;
import com.vellelor.cata.zyts.R;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.lang.reflect.Field;

import testing.Backend;
import testing.ServerTest;

/**
 * A book list's edit page (ActivityDetailEdit, an AbsActivityDetail), opened the way the detail
 * page's edit button opens it, on the lists of stubs/data/booklists.json (two books a page).
 */
public class BookListEditTest extends ServerTest {

    private static ActivityDetailEdit open(String id, String name) {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        BookListEntrance.startEditBookList(host, id, name);
        Intent intent = shadowOf(host).getNextStartedActivity();
        return Robolectric.buildActivity(ActivityDetailEdit.class, intent).setup().get();
    }

    private static ListAdapter rows(ListView list) {
        return ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
    }

    /** The list's last footer: the replenish part once the books are all loaded. */
    private static View lastFooter(ListView list) {
        return list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list);
    }

    @Test
    public void showsTheBooksPageByPageThenTheBooksReadersAdded() throws Exception {
        // List 503: four books, three added by readers.
        ActivityDetailEdit page = open("503", "四季书架");
        ListView list = page.findViewById(R.id.listView_lv);
        Backend.idleUntil(() -> rows(list).getCount() == 2);
        assertEquals("雨季的书店", ((AbsBeanDetail) rows(list).getItem(1)).mBookName);

        // Scrolling stops with the footer in view: the next page comes.
        Field f = AbsListView.class.getDeclaredField("mOnScrollListener");
        f.setAccessible(true);
        AbsListView.OnScrollListener scroll = (AbsListView.OnScrollListener) f.get(list);
        scroll.onScroll(list, 0, 3, 3);
        scroll.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        Backend.idleUntil(() -> rows(list).getCount() == 4);

        ListLayoutView added = lastFooter(list).findViewById(R.id.booklist_replenish_book_lv);
        Backend.idleUntil(() -> added.getChildCount() == 3);
    }

    @Test
    public void aListNobodyAddedToStillShowsTheAddedPartWithItsDefaultText() throws Exception {
        // List 501: two books (one page), none added.
        ActivityDetailEdit page = open("501", "雨天读物");
        ListView list = page.findViewById(R.id.listView_lv);
        Backend.idleUntil(() -> rows(list).getCount() == 2);
        Backend.idleUntil(() -> lastFooter(list).findViewById(R.id.replenish_default_tv) != null);
        TextView defaultText = lastFooter(list).findViewById(R.id.replenish_default_tv);
        assertEquals(View.VISIBLE, defaultText.getVisibility());
    }
}
