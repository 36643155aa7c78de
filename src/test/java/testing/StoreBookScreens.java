package testing;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.torbedor.iReader.DB.SPHelperTemp;
import com.torbedor.iReader.app.PATH;
import com.torbedor.iReader.read.ui.Activity_BookBrowser_TXT;
import com.torbedor.iReader.read.ui.BookBrowserFragment;
import com.torbedor.iReader.recommend.NovelRecommendActivity;
import com.torbedor.iReader.tools.FILE;
import com.vellelor.cata.zyts.R;
import com.vellelor.cata.zyts.recommend.RecommendGuideManager;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;

import app.presenter.BookBrowserPresenter;
import testing.Backend;
import testing.MainScreen;
import testing.ReaderBooks;
import testing.ServerTest;
import testing.ShelfScreens;

/**
 * The reader of a store book opened by its id as a new user opens it: the launcher, the privacy
 * agreed, the "大家都在看" page the app opens after the launch, a tap on the book. Each test starts
 * as a first install and leaves no downloaded book behind.
 */
public abstract class StoreBookScreens extends ServerTest {

    private static final int[] BOOKS = {11002, 11003};

    /**
     * A first install: no account, no new-user answer or guide count of an earlier test (the
     * bookkeeping preferences are read anew), no store book downloaded.
     */
    @Before
    public void firstInstall() {
        ShelfScreens.closeShelf();
        MainScreen.noAccount();
        ReflectionHelpers.setStaticField(SPHelperTemp.class, "sInstance", null);
        RecommendGuideManager.Companion.clearCachedResult();
        for (int id : BOOKS) {
            FILE.deleteDirectorySafe(new File(PATH.getSerializedEpubBookDir(id)));
        }
    }

    @After
    public void leaveNoBook() {
        firstInstall();
        BookBrowserPresenter.orderCache.clear();
    }

    /** The reader of the book named name, tapped on the recommendations the launch opens: once its first chapter came. */
    public static BookBrowserFragment openRecommended(String name) throws Exception {
        Activity main = MainScreen.start();
        Intent[] recommended = new Intent[1];
        Backend.idleUntil(() -> {
            for (Intent i = shadowOf(main).getNextStartedActivity(); i != null; i = shadowOf(main).getNextStartedActivity()) {
                if (NovelRecommendActivity.class.getName().equals(i.getComponent().getClassName())) {
                    recommended[0] = i;
                }
            }
            return recommended[0] != null;
        });
        NovelRecommendActivity page = Robolectric.buildActivity(NovelRecommendActivity.class, recommended[0]).setup().get();
        RecyclerView list = page.findViewById(R.id.list_recycler_view);
        Backend.idleUntil(() -> ReaderBooks.findText(list, name) != null);
        View row = ReaderBooks.findText(list, name);
        while (row.getId() != R.id.root_view) {
            row = (View) row.getParent();
        }
        row.performClick();
        // Opened by its id: its first chapter downloads, then the reader opens anew on it.
        Activity first = Robolectric.buildActivity(Activity_BookBrowser_TXT.class, ShelfScreens.nextStarted(page)).setup().get();
        return Robolectric.buildActivity(Activity_BookBrowser_TXT.class, ShelfScreens.nextStarted(first)).setup().get()
                .getBrowserFragment();
    }

    /** A finger's tap on the page at x (across), halfway down. */
    public static void tapPage(BookBrowserFragment reader, float x) {
        long now = SystemClock.uptimeMillis();
        float y = reader.renderView.getHeight() / 2f;
        reader.renderView.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        reader.renderView.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        MainScreen.idle(500);
    }
}
