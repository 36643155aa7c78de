package readingtime;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import com.torbedor.iReader.DB.DBAdapter;
import com.torbedor.iReader.bookshelf.ui.ActivityBookShelf;
import com.torbedor.iReader.bookshelf.ui.ShelfSetting;
import com.torbedor.iReader.read.ui.Activity_BookBrowser_TXT;
import com.vellelor.cata.zyts.R;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import stubserver.BehaviorApi;
import testing.Backend;
import testing.MainScreen;
import testing.MinePage;
import testing.ReaderBooks;
import testing.ServerTest;
import testing.ShelfScreens;

/**
 * Today's reading time on the shelf's sign-in bar is what the app reported: two books read from
 * the shelf (181 s and 121 s) make five minutes in the sign data.
 */
public class ReadTimeSignDataTest extends ServerTest {

    @After
    public void tearDown() {
        ShelfScreens.closeShelf();
    }

    @Test
    public void twoBooksReadMakeTodaysReadingTime() throws Exception {
        DBAdapter db = ShelfScreens.freshShelf();
        ReaderBooks.shelve(db, "River", 3501);
        ReaderBooks.shelve(db, "Lake", 3502);
        ShelfSetting.getInstance().setShowType(ShelfSetting.SHOW_TYPE_GRID);
        ActivityBookShelf main = MinePage.signedIn("13800000001");
        MinePage.tap(main, "bookshelf_button");
        Backend.idleUntil(() -> ShelfScreens.cell(main.getWindow().getDecorView(), "Lake") != null);

        read(main, "River", 181, 1);
        read(main, "Lake", 121, 2);
        TextView time = main.findViewById(R.id.Id_shelf_top_time);
        MainScreen.idle(1000);                          // the shelf asks a second after a book is closed
        Backend.idleUntil(() -> time.getText().toString().startsWith(main.getString(R.string.shelf_digest_readtime_str, 5)));
    }


    /** The book tapped on the shelf, read for seconds and left; the shelf gets the reader's result. */
    private static void read(Activity main, String name, int seconds, int reports) throws Exception {
        ShelfScreens.tapBook(main, name);
        MainScreen.idle(2000);
        Intent opened = MainScreen.started(main, Activity_BookBrowser_TXT.class);
        ActivityController<Activity_BookBrowser_TXT> reader = Robolectric.buildActivity(Activity_BookBrowser_TXT.class, opened).setup();
        MainScreen.idle(seconds * 1000);
        reader.pause().stop().destroy();
        Backend.idleUntil(() -> BehaviorApi.received("u1001").stream()
                .filter(e -> "dj.read.time".equals(e.get("topic"))).count() == reports);   // the report has reached the server
        shadowOf(main).receiveResult(opened, Activity.RESULT_OK, null);
    }
}
