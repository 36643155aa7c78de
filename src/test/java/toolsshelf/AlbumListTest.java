/*
 * Checks that the container activity, opened on the album-list page URL with two books in its
 * extras, builds a recycler view that holds exactly those two books in the order they were added.
 * Each row shows the name and author of its book. The app's base context is attached first and the
 * activity is built through Robolectric. The list is then measured and laid out at a fixed phone
 * size so that its rows exist to be read.
 */
package toolsshelf;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.IreaderApplication;
import com.torbedor.iReader.bookshelf.rec.bean.ShelfRecBookData.BooksBean;
import com.torbedor.iReader.ui.activity.ActivityContainer;
import com.vellelor.cata.zyts.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;

/** The shelf's book-list page (page://main/AlbumListFragment) lists the books it is handed. */
@RunWith(RobolectricTestRunner.class)
@Config(application = IreaderApplication.class)
public class AlbumListTest {

    /**
     * Builds a bean that carries only an id, a name and an author, with every other field left at
     * its default; the name and author checks below need nothing more.
     */
    private static BooksBean book(int id, String name, String author) {
        BooksBean book = new BooksBean();
        book.setId(id);
        book.setName(name);
        book.setAuthor(author);
        return book;
    }

    @Test
    public void pageListsTheBooksItIsHanded() {
        // Done before the activity is built, so the app-wide context is already in place when the
        // container and its page are created.
        APP.onApplicationAttachBaseContext(RuntimeEnvironment.getApplication());
        ArrayList<BooksBean> books = new ArrayList<>();
        books.add(book(11002, "雨季的书店", "苏晴"));
        books.add(book(11001, "山路灯火", "林远"));
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ActivityContainer.class);
        intent.putExtra("url", "page://main/AlbumListFragment");
        // ArrayList is Serializable, so this call stores the list as a Serializable extra; its
        // order is kept, so position 0 must be 11002 and position 1 must be 11001.
        intent.putExtra("ALBUM_LIST", books);
        ActivityContainer activity = Robolectric.buildActivity(ActivityContainer.class, intent).setup().get();

        RecyclerView list = activity.findViewById(R.id.rlv_album);
        assertEquals(2, list.getAdapter().getItemCount());
        // Nothing lays the list out on its own here; without this measure and layout at 1080x1920,
        // the layout manager has no child rows and findViewByPosition returns null.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        View first = list.getLayoutManager().findViewByPosition(0);
        assertEquals("雨季的书店", ((TextView) first.findViewById(R.id.album_book_name)).getText().toString());
        // Row 1 belongs to the second book added, so its author is 林远 and not the first book's 苏晴.
        assertEquals("林远", ((TextView) list.getLayoutManager().findViewByPosition(1)
                .findViewById(R.id.album_book_author)).getText().toString());
    }
}
