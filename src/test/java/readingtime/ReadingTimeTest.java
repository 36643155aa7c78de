/*
 * A minute in the TXT reader must count as today's reading once the reader is left. The test
 * writes a text file and opens it directly in Activity_BookBrowser_TXT. It checks that
 * ReadHistoryDb reports zero for today, advances the main looper 61 seconds, and takes the reader
 * through pause, stop and destroy. It then expects at least 60 seconds recorded, so the time is
 * stored by the time the reader is torn down.
 */
package readingtime;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;

import com.torbedor.iReader.DB.ReadHistoryDb;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.read.ui.Activity_BookBrowser_TXT;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

import testing.ReaderBooks;
import testing.ShelfScreens;

/** Reading time: a minute in the reader counts as today's reading once the reader is left. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ReadingTimeTest {

    @After
    public void tearDown() {
        ReaderBooks.closeDatabase();
        ShelfScreens.closeAllDatabases();                                       // the day's reading is this test's
    }

    @Test
    public void aMinuteReadCountsAsTodaysReading() throws Exception {
        ReaderBooks.freshApp();
        // Closing every database again after freshApp, before the app is created, keeps another
        // test's reading from starting this day above zero.
        ShelfScreens.closeAllDatabases();
        APP.onApplicationCreated(RuntimeEnvironment.getApplication());      // as the app's start: it follows the screens
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), Activity_BookBrowser_TXT.class)
                .putExtra(Activity_BookBrowser_TXT.KEY_FILE_PATH, ReaderBooks.writeTxt("minute.txt", 2, 40).getPath());
        ActivityController<Activity_BookBrowser_TXT> reader = Robolectric.buildActivity(Activity_BookBrowser_TXT.class, intent).setup();
        // The zero baseline shows that opening the reader alone records nothing.
        assertEquals(0, ReadHistoryDb.getInstance().getTodayReadingTime());
        // 61 seconds rather than 60 gives one second of margin over the 60 asserted below.
        ShadowLooper.idleMainLooper(61, TimeUnit.SECONDS);
        reader.pause().stop().destroy();                                        // the reader is left
        // The check is at least 60, not equal, because the reader's own setup time may count too.
        assertTrue(ReadHistoryDb.getInstance().getTodayReadingTime() >= 60);
    }
}
