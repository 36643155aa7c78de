package com.torbedor.iReader.read.history.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.torbedor.iReader.DB.DBAdapter;
import com.torbedor.iReader.DB.SPHelper;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.IreaderApplication;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.read.Book.BookItem;
import com.torbedor.iReader.read.history.model.ReadHistoryModel;
import com.torbedor.iReader.ui.activity.ActivityContainer;
import com.vellelor.cata.zyts.history.ReadHistoryManager;
import com.vellelor.cata.zyts.history.ReadHistoryPresenter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * The reading history page: a book read is listed by the page the app opens by address, and
 * the list's "add to shelf" puts a store book that isn't on the shelf there.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = IreaderApplication.class)
public class ReadHistoryPageTest {

    /**
     * Depth-first search of the view tree. A TextView containing the text counts only if isShown
     * holds, meaning it and all its ancestors are visible and it is attached to a window.
     */
    private static boolean showsText(View view, String text) {
        if (view instanceof TextView && ((TextView) view).getText().toString().contains(text)) {
            return view.isShown();
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                if (showsText(group.getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    @Test
    public void aBookReadIsListedAndCanBeAddedToTheShelf() throws Exception {
        APP.onApplicationAttachBaseContext(RuntimeEnvironment.getApplication());
        // A UserID is stored before the page and the presenter are created.
        SPHelper.getInstance().setString("UserID", "u1001");
        // The BookItem is made from a path alone; its id, name and current chapter are set by hand
        // before ReadHistoryModel.create turns it into a history entry.
        BookItem read = new BookItem("/books/mountain.txt");
        read.mBookID = 11001;
        read.mName = "山中来信";
        read.mCurChapName = "第三章";
        ReadHistoryManager.getInstance().addHistory(ReadHistoryModel.create(read));

        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ActivityContainer.class);
        // The url extra names the page to show; the fragment is then read back as the container's
        // top fragment.
        intent.putExtra("url", "page://main/ReadHistoryFragment");
        ActivityContainer activity = Robolectric.buildActivity(ActivityContainer.class, intent).setup().get();
        ReadHistoryFragment page = (ReadHistoryFragment) activity.getCoverFragmentManager().getTopFragment();

        // Polls for up to 10 s of real time, 20 ms apart, idling the main looper so that the
        // loaded list reaches the views.
        long end = System.currentTimeMillis() + 10000;
        View root = activity.getWindow().getDecorView();
        while (!showsText(root, "山中来信") && System.currentTimeMillis() < end) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(showsText(root, "山中来信"));
        // Both the book name and the current chapter name are shown.
        assertTrue(showsText(root, "第三章"));

        // The book's file isn't here, so the shelf gets the store book by its id.
        ReadHistoryModel entry = ReadHistoryManager.getInstance().findByBookId("11001");
        // Checked first, so a shelf entry found afterwards must come from the download action.
        assertFalse(PluginRely.isExistInBookshelf(11001));
        new ReadHistoryPresenter(page).onDownloadClick(entry);
        // queryBookID reads the shelf database by id; the matching name shows the history entry's
        // data carried over.
        BookItem shelved = DBAdapter.getInstance().queryBookID(11001);
        assertEquals("山中来信", shelved.mName);
        assertTrue(PluginRely.isExistInBookshelf(11001));
    }
}
