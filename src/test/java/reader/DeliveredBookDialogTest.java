/*
 * Opens the plain-text reader on a one-chapter file written to the cache, then hands
 * BookDialogLoader a delivery JSON that names only file id 11002. The test waits for the dialog,
 * which fills from the stub server's data, and checks its name, description and first chapter
 * title. Static singletons for config and database are nulled by reflection before and after each
 * test, so each test builds them against its own application and server. textView finds a view by
 * its text where the layout gives no id to look up.
 */
package reader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.torbedor.iReader.DB.BookDatabaseHelper;
import com.torbedor.iReader.DB.DBAdapter;
import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.read.Config.ConfigMgr;
import com.torbedor.iReader.read.ui.Activity_BookBrowser_TXT;
import com.vellelor.cata.zyts.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.TimeUnit;

import app.bookdialog.BookDialogLoader;
import stubserver.StubServer;
import testing.Backend;

/**
 * The delivered-book dialog over the reader: a book the server delivers while another one is read
 * is shown with its detail and first chapter; "read now" closes the reader.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class DeliveredBookDialogTest {

    private Activity_BookBrowser_TXT reader;

    @Before
    public void setUp() throws Exception {
        System.setProperty(URL.SERVER_URL_PROPERTY, StubServer.start());
        // Nulling a static instance makes the next getInstance build a new one, instead of reusing
        // one bound to an earlier test's application.
        ReflectionHelpers.setStaticField(ConfigMgr.class, "sInstance", null);
        Backend.bareApplication();
        ReflectionHelpers.setStaticField(DBAdapter.class, "instance", null);
        ReflectionHelpers.setStaticField(BookDatabaseHelper.class, "instance", null);
        // The book is one chapter heading and one line of text, written as UTF-8.
        File book = new File(RuntimeEnvironment.getApplication().getCacheDir(), "local.txt");
        FileOutputStream out = new FileOutputStream(book);
        out.write("第1章 开头\n一段文字。\n".getBytes(StandardCharsets.UTF_8));
        // The stream is closed before the reader opens, so the whole text is on disk when the
        // reader reads it.
        out.close();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), Activity_BookBrowser_TXT.class);
        intent.putExtra(Activity_BookBrowser_TXT.KEY_FILE_PATH, book.getPath());
        // setup() takes the activity through create, start and resume, so the reader is on screen
        // before the dialog comes.
        reader = Robolectric.buildActivity(Activity_BookBrowser_TXT.class, intent).setup().get();
    }

    @After
    public void tearDown() {
        StubServer.stop();
        System.clearProperty(URL.SERVER_URL_PROPERTY);
        ReflectionHelpers.setStaticField(DBAdapter.class, "instance", null);
        ReflectionHelpers.setStaticField(BookDatabaseHelper.class, "instance", null);
        ReflectionHelpers.setStaticField(ConfigMgr.class, "sInstance", null);
    }

    /**
     * Searches depth-first, checking a view before its children, and returns the first TextView
     * whose text equals the given string; contentEquals compares any CharSequence, so styled text
     * matches too. Returns null when nothing matches.
     */
    private static TextView textView(View root, String text) {
        if (root instanceof TextView && text.contentEquals(((TextView) root).getText())) {
            return (TextView) root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                TextView found = textView(((ViewGroup) root).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void showsTheDeliveredBookAndReadNowLeavesTheReader() throws Exception {
        // The JSON carries only the file id; the book's detail and first chapter are fetched from
        // the server afterwards, which is why the test waits next.
        new BookDialogLoader().showBookDialog("{\"Data\":{\"DownloadInfo\":{\"FileId\":11002}}}", 11002, reader);
        // The dialog is shown only after the server's answer, so the wait ends when the latest
        // dialog exists and is showing.
        Backend.idleUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        Dialog dialog = ShadowDialog.getLatestDialog();
        View root = dialog.getWindow().getDecorView();

        assertEquals("雨季的书店", ((TextView) root.findViewById(R.id.dialog_advertising_book_name)).getText().toString());
        assertEquals("小城雨季里，一家旧书店和它的常客们。",
                ((TextView) root.findViewById(R.id.dialog_advertising_book_desc)).getText().toString());
        // The first chapter's title has no id of its own, so it is found by its text.
        assertTrue(textView(root, "第一章 开门") != null);                      // the first chapter's title
        assertEquals(View.VISIBLE, root.findViewById(R.id.dialog_advertising_book_chapter).getVisibility());

        // A null here would mean the read-now button's text is missing from the dialog.
        textView(root, reader.getString(R.string.read_now)).performClick();
        // The reader is finishing as soon as the click returns; the dialog closes later, once the
        // main looper has run for 300 ms.
        assertTrue(reader.isFinishing());
        ShadowLooper.idleMainLooper(300, TimeUnit.MILLISECONDS);
        assertFalse(dialog.isShowing());
    }
}
