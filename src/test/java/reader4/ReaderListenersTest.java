package reader4;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.torbedor.iReader.DB.BookDatabaseHelper;
import com.torbedor.iReader.DB.DBAdapter;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.read.Config.ConfigMgr;
import com.torbedor.iReader.read.ui.Activity_BookBrowser_TXT;
import com.torbedor.iReader.read.ui.BookBrowserFragment;
import com.torbedor.iReader.tools.Util;
import com.torbedor.iReader.ui.window.ListenerMenuBar;
import com.vellelor.cata.zyts.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.TimeUnit;

import testing.Backend;

/** The read menu's listeners as the reader joins them: the bookmark items and the night item. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ReaderListenersTest {

    private BookBrowserFragment fragment;

    @Before
    public void setUp() throws Exception {
        ReflectionHelpers.setStaticField(ConfigMgr.class, "sInstance", null);
        Backend.bareApplication();
        ReflectionHelpers.setStaticField(DBAdapter.class, "instance", null);
        ReflectionHelpers.setStaticField(BookDatabaseHelper.class, "instance", null);
        StringBuilder sb = new StringBuilder();
        for (int c = 1; c <= 2; c++) {
            sb.append("第").append(c).append("章 标题").append(c).append('\n');
            for (int p = 0; p < 40; p++) {
                sb.append("第").append(c).append("章第").append(p).append("段文字，用来排成几页。\n");
            }
        }
        File book = new File(RuntimeEnvironment.getApplication().getCacheDir(), "marks.txt");
        FileOutputStream out = new FileOutputStream(book);
        out.write(sb.toString().getBytes(StandardCharsets.UTF_8));
        out.close();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), Activity_BookBrowser_TXT.class);
        intent.putExtra(Activity_BookBrowser_TXT.KEY_FILE_PATH, book.getPath());
        fragment = Robolectric.buildActivity(Activity_BookBrowser_TXT.class, intent).setup().get().getBrowserFragment();
        ReflectionHelpers.callInstanceMethod(fragment, "onTap",                  // middle tap: the read menu
                ReflectionHelpers.ClassParameter.from(float.class, fragment.renderView.getWidth() / 2f));
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertTrue(fragment.isMenuShowing());
    }

    @After
    public void tearDown() {
        ReflectionHelpers.setStaticField(DBAdapter.class, "instance", null);
        ReflectionHelpers.setStaticField(BookDatabaseHelper.class, "instance", null);
        ReflectionHelpers.setStaticField(ConfigMgr.class, "sInstance", null);
    }

    @Test
    public void bookmarkItemAddsOnceAndRemoveItemTakesItOff() {
        fragment.gotoChapter(1);
        ListenerMenuBar menu = ReflectionHelpers.getField(fragment.mReadMenuBar, "listenerMenuBar");
        menu.onMenuBar(fragment.mReadMenuBar.getId(), 3, 0, 0);            // add a bookmark here
        assertEquals(1, fragment.mBook.getBookMarks().size());
        assertEquals(1, fragment.highLighter.getBookMarks().size());

        ShadowToast.reset();
        menu.onMenuBar(fragment.mReadMenuBar.getId(), 3, 0, 0);            // same page again
        assertEquals(APP.getString(R.string.toast_read_add_mark_fail), ShadowToast.getTextOfLatestToast());
        assertEquals(1, fragment.mBook.getBookMarks().size());

        fragment.gotoChapter(0);                                           // no mark on this page
        menu.onMenuBar(fragment.mReadMenuBar.getId(), 16, 0, 0);
        assertEquals(1, fragment.mBook.getBookMarks().size());
        fragment.gotoChapter(1);
        menu.onMenuBar(fragment.mReadMenuBar.getId(), 16, 0, 0);           // the mark on this page
        assertEquals(0, fragment.mBook.getBookMarks().size());
        assertEquals(0, fragment.highLighter.getBookMarks().size());
    }

    @Test
    public void nightItemTogglesNightMode() {
        boolean before = ConfigMgr.getInstance().getReadConfig().isNightMode();
        View night = findText(fragment.mReadMenuBar, APP.getString(R.string.read_menu_night));
        Util.resetLastClickTime();
        ((View) night.getParent()).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(!before, ConfigMgr.getInstance().getReadConfig().isNightMode());
        Util.resetLastClickTime();
        ((View) night.getParent()).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(before, ConfigMgr.getInstance().getReadConfig().isNightMode());
    }

    private static View findText(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = findText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
