package launchflow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.pm.ShortcutInfo;
import android.content.pm.ShortcutManager;
import android.os.Looper;

import com.torbedor.iReader.DB.BookDatabaseHelper;
import com.torbedor.iReader.DB.DBAdapter;
import com.torbedor.iReader.DB.SPHelper;
import com.torbedor.iReader.DB.SPHelperTemp;
import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.tools.Util;
import com.vellelor.cata.zyts.R;
import com.vellelor.iReader.ui.activity.SelectBook.SelectBookOldActivity;
import com.vellelor.iReader.ui.activity.SelectBook.SelectCategoryOldFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;

import app.bookdialog.BookDeliveryManager;
import app.shortcut.ZhuiduShortcutManager;
import preference.ReaderPreferenceManager;
import stubserver.StubServer;
import testing.Backend;

/**
 * The first-launch page SelectBookOldActivity: after its loading wait it shows the category
 * picker; the choice is kept where the app reads it back, and once the page's wait ends the
 * home-screen shortcuts are published and the page closes. The book the server delivers for the
 * install channel (321002: book 11001) lands on the shelf, closes the page, and becomes the book
 * the "continue reading" shortcut opens.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class OnboardingTest {

    @Before
    public void setUp() {
        System.setProperty(URL.SERVER_URL_PROPERTY, StubServer.start());
        Backend.bareApplication();
        ReflectionHelpers.setStaticField(SPHelper.class, "sInstance", null);
        ReflectionHelpers.setStaticField(SPHelperTemp.class, "sInstance", null);
        ReflectionHelpers.setStaticField(DBAdapter.class, "instance", null);
        ReflectionHelpers.setStaticField(BookDatabaseHelper.class, "instance", null);
        ReflectionHelpers.setStaticField(BookDeliveryManager.class, "instance", null);
        Util.resetLastClickTime();
    }

    @After
    public void tearDown() {
        StubServer.stop();
        System.clearProperty(URL.SERVER_URL_PROPERTY);
        ReaderPreferenceManager.getInstance().release();
    }

    private static void idle(int seconds) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    /** The home-screen shortcut that continues reading. */
    private static ShortcutInfo readShortcut(SelectBookOldActivity page) {
        for (ShortcutInfo info : page.getSystemService(ShortcutManager.class).getDynamicShortcuts()) {
            if ("read".equals(info.getId())) {
                return info;
            }
        }
        return null;
    }

    @Test
    public void pickedCategoryIsKeptAndReadBack() {
        // A delivery done before: the page is not closed by a delivered book while the user picks.
        SPHelperTemp.getInstance().setBoolean(BookDeliveryManager.IS_REQUEST_SUCCESS_KEY, true);
        SelectBookOldActivity page = Robolectric.buildActivity(SelectBookOldActivity.class).setup().get();
        idle(9);                                   // the OAID wait, then the picker
        assertTrue(page.getSupportFragmentManager().findFragmentById(R.id.fragment_container)
                instanceof SelectCategoryOldFragment);
        assertFalse(PluginRely.hasShowedSelect());

        page.categoryFragment.getView().findViewById(R.id.layout_category_boy).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(PluginRely.hasShowedSelect());
        assertEquals(SelectCategoryOldFragment.CATEGORY_BOY, ReaderPreferenceManager.getInstance().getPreference());

        Util.resetLastClickTime();
        page.categoryFragment.getView().findViewById(R.id.btn_select).performClick();   // confirm
        idle(1);
        assertEquals(SelectCategoryOldFragment.CATEGORY_BOY, ReaderPreferenceManager.getInstance().getCategory());

        idle(4);                                   // the loading wait ends: shortcuts, then the page closes
        assertTrue(page.isFinishing());
        assertEquals("《" + ZhuiduShortcutManager.DEFAULT_BOOK_NAME + "》继续阅读",   // empty shelf: the default book
                readShortcut(page).getShortLabel().toString());
    }

    @Test
    public void deliveredBookLandsOnTheShelfAndClosesThePage() throws Exception {
        assertFalse(DBAdapter.getInstance().queryBookIDIsExist(11001));
        SelectBookOldActivity page = Robolectric.buildActivity(SelectBookOldActivity.class).setup().get();
        idle(9);
        Backend.idleUntil(() -> DBAdapter.getInstance().queryBookIDIsExist(11001));
        Backend.idleUntil(page::isFinishing);
        assertTrue(SPHelperTemp.getInstance().getBoolean(BookDeliveryManager.IS_REQUEST_SUCCESS_KEY, false));
        idle(2);
        assertEquals("11001", readShortcut(page).getIntent().getData().getQueryParameter("bookId"));   // continue reading it
        assertEquals("《山路灯火》继续阅读", readShortcut(page).getShortLabel().toString());          // by its delivered name
    }
}
