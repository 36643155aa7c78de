/*
 * Writes Lake.txt into the download folder, opens the main shelf through MainShelf, then imports
 * the first listed file from the "+" menu and goes back. The test checks that the book's cell is
 * absent before the import and present after the return.
 */
package shelf;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.os.Environment;
import android.widget.ListView;

import com.torbedor.iReader.bookshelf.ui.ShelfSetting;
import com.torbedor.iReader.ui.window.BookShelfMenuHelper;
import com.vellelor.cata.zyts.R;

import org.junit.After;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;

import testing.ServerTest;
import testing.ShelfScreens;

/** Local import from the shelf's "+" menu: the imported book is on the shelf when its page closes. */
public class ShelfImportTest extends ServerTest {

    @After
    public void tearDown() {
        ShelfScreens.closeShelf();
    }

    @Test
    public void importedBookShowsOnTheShelfOnReturn() throws Exception {
        ShelfScreens.freshShelf();
        ShelfSetting.getInstance().setShowType(ShelfSetting.SHOW_TYPE_GRID);
        File downloads = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
        File book = new File(downloads, "Lake.txt");
        book.getParentFile().mkdirs();
        // The file holds a "# One" line and a body line. Only its presence on the shelf is
        // checked, not its text.
        Files.write(book.toPath(), "# One\nwater\n".getBytes("UTF-8"));
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        MainShelf shelf = new MainShelf();
        // Checked before the import, so the final assertNotNull shows that the import itself added
        // the cell.
        assertNull(shelf.cell("Lake"));

        shelf.menu(BookShelfMenuHelper.ITEM_LOCAL_IMPORT);
        ListView list = shelf.root.findViewById(R.id.local_book_list);
        list.performItemClick(null, 0, 0);
        shelf.main.onBackPressed();
        // Only one second of main-looper time is given after back, with no polling, so the cell
        // must be there by then.
        MainShelf.pass(1);

        assertNotNull(shelf.cell("Lake"));
    }
}
