package reader;

import static org.junit.Assert.assertEquals;

import android.app.AlertDialog;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.torbedor.iReader.DB.DBAdapter;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.read.ui.BookBrowserFragment;
import com.torbedor.iReader.tools.Util;
import com.vellelor.cata.zyts.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import testing.Backend;
import testing.MainScreen;
import testing.ReaderBooks;
import testing.StoreBookScreens;

/**
 * A store book opened by its id (book 11002 of stubs/data/books.json): its name and its whole
 * chapter list come from the server; a chapter picked from the list that is not on the device yet
 * comes too.
 */
public class StoreBookTest extends StoreBookScreens {

    @Test
    public void storeBookOpenedByIdShowsItsNameAndItsWholeChapterList() throws Exception {
        BookBrowserFragment reader = openRecommended("雨季的书店");
        Backend.idleUntil(() -> reader.getChapterCount() == 3);
        TextView title = reader.getActivity().findViewById(R.id.book_browser_title);
        assertEquals("雨季的书店", title.getText().toString());
        assertEquals("雨季的书店", DBAdapter.getInstance().queryBookID(11002).mName);

        tapPage(reader, reader.renderView.getWidth() / 2f);                    // the read menu
        Util.resetLastClickTime();
        ((View) ReaderBooks.findText(reader.mReadMenuBar, APP.getString(R.string.read_menu_catalog)).getParent()).performClick();
        MainScreen.idle(1000);
        ListView chapters = ((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getListView();
        assertEquals(3, chapters.getAdapter().getCount());
        assertEquals("第二章 常客", chapters.getAdapter().getItem(1).toString());
        assertEquals("第三章 晴天", chapters.getAdapter().getItem(2).toString());
        chapters.performItemClick(chapters.getChildAt(2), 2, 2);              // not on the device yet
        Backend.idleUntil(() -> reader.layoutCore.getPageContent().contains("雨停的那天"));
    }
}
