/*
 * Drives the shelf's local import end to end for a PDF and an HTML file, then checks which reader
 * screen a tap on the imported cell starts. Both tests go through importAndTap, which writes the
 * file into the download folder, grants storage permissions, builds the main shelf, imports the
 * first listed file and returns the intent the tap on its cell starts. Each test then builds that
 * screen from the intent. tearDown runs a shelf sync and closes the shelf after every test.
 */
package shelf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.widget.ListView;

import com.torbedor.iReader.PDF2.ui.ActivityPDF2;
import com.torbedor.iReader.bookshelf.manager.ShelfSyncManager;
import com.torbedor.iReader.bookshelf.ui.ShelfSetting;
import com.torbedor.iReader.read.ui.Activity_BookBrowser_HTML;
import com.torbedor.iReader.read.ui.Activity_BookBrowser_TXT;
import com.torbedor.iReader.read.ui.BookBrowserFragment;
import com.torbedor.iReader.ui.window.BookShelfMenuHelper;
import com.vellelor.cata.zyts.R;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import testing.Backend;
import testing.ReaderBooks;
import testing.ServerTest;
import testing.ShelfScreens;

/** PDF and HTML books put on the shelf by its local import, then tapped there. */
public class LocalFormatsTest extends ServerTest {

    @After
    public void tearDown() {
        ShelfSyncManager.getInstance().syncToShelf(false);
        ShelfScreens.closeShelf();
    }

    /** The file name with text written to the download folder, imported from the shelf's "+", then tapped: the screen the tap starts. */
    private static Intent importAndTap(String name, String text) throws Exception {
        ShelfScreens.freshShelf();
        // ShelfScreens.cell looks up cells in the shelf grid, so the grid show type is set before
        // MainShelf builds the screen.
        ShelfSetting.getInstance().setShowType(ShelfSetting.SHOW_TYPE_GRID);
        File downloads = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
        // Files.write does not create missing parent folders and would throw NoSuchFileException,
        // so the download folder is made first.
        downloads.mkdirs();
        Files.write(new File(downloads, name).toPath(), text.getBytes(StandardCharsets.UTF_8));
        // The grant is made on the application's shadow before the shelf and its import page are
        // built, so the page reads storage with both permissions in place.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        MainShelf shelf = new MainShelf();
        shelf.menu(BookShelfMenuHelper.ITEM_LOCAL_IMPORT);
        ((ListView) shelf.root.findViewById(R.id.local_book_list)).performItemClick(null, 0, 0);
        // Back closes the import page; pass(1) then runs the main looper a second so the shelf
        // handles the return.
        shelf.main.onBackPressed();
        MainShelf.pass(1);
        // The title is the name before the first dot: "Moor.pdf" gives "Moor", "Fen.html" gives
        // "Fen". A name without a dot makes indexOf return -1, and substring then throws.
        String title = name.substring(0, name.indexOf('.'));
        Backend.idleUntil(() -> ShelfScreens.cell(shelf.root, title) != null);     // the import runs on its own thread
        ShelfScreens.tapBook(shelf.main, title);
        // The returned intent is what both tests check and build their screen from.
        return ShelfScreens.nextStarted(shelf.main);
    }

    @Test
    public void pdfTappedOnTheShelfOpensThePdfScreenWithItsName() throws Exception {
        // The text is only a PDF header line and an end marker.
        Intent intent = importAndTap("Moor.pdf", "%PDF-1.4\n%%EOF\n");
        assertEquals(ActivityPDF2.class.getName(), intent.getComponent().getClassName());
        Activity pdf = Robolectric.buildActivity(ActivityPDF2.class, intent).setup().get();
        // The PDF screen must show the file's title "Moor" somewhere in its views, and back must
        // finish it.
        assertNotNull(ReaderBooks.findText(pdf.getWindow().getDecorView(), "Moor"));
        pdf.onBackPressed();
        assertTrue(pdf.isFinishing());
    }

    @Test
    public void htmlTappedOnTheShelfShowsItsText() throws Exception {
        Intent intent = importAndTap("Fen.html",
                "<html><head><title>Fen</title></head><body><p>The fen was quiet &amp; grey.</p></body></html>");
        // Building the HTML screen does not show the text itself: it starts the text reader, whose
        // intent is read next from the shadow.
        Activity html = Robolectric.buildActivity(Activity_BookBrowser_HTML.class, intent).setup().get();
        Intent reader = shadowOf(html).getNextStartedActivity();
        assertEquals(Activity_BookBrowser_TXT.class.getName(), reader.getComponent().getClassName());
        BookBrowserFragment fragment = Robolectric.buildActivity(Activity_BookBrowser_TXT.class, reader).setup().get()
                .getBrowserFragment();
        String page = fragment.layoutCore.getPageContent();
        // The paragraph must appear with "&amp;" decoded to "&" and with no "<p>" tag left. The
        // page string is the assert message, so a failure prints it.
        assertTrue(page, page.contains("The fen was quiet & grey."));
        assertFalse(page, page.contains("<p>"));
    }
}
