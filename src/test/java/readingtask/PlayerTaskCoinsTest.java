package readingtask;

import static org.junit.Assert.assertNotEquals;

import android.view.View;

import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.bookshelf.ui.ActivityBookShelf;
import com.torbedor.iReader.read.TtsNew.TtsHelper;
import com.torbedor.iReader.read.ui.Activity_BookBrowser_TXT;
import com.torbedor.iReader.ui.activity.ActivityContainer;
import com.vellelor.cata.zyts.R;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import testing.Backend;
import testing.MainScreen;
import testing.MinePage;
import testing.ReaderBooks;
import testing.ServerTest;
import testing.ShelfScreens;

/**
 * The listening player opened from the read menu's 听书 shows its task corner, and its listening
 * counts toward the new user's reading task (300 s for 50 coins, from the 福利 tab): none at 250 s,
 * the 50 coins credited once past 300 s.
 */
public class PlayerTaskCoinsTest extends ServerTest {

    @After
    public void tearDown() {
        TtsHelper.stop();
        ShelfScreens.closeShelf();
    }

    @Test
    public void listeningInThePlayerPastTheTaskCreditsItsCoinsOnce() throws Exception {
        ActivityBookShelf main = ReaderBooks.shelfWithTasks("13800000044");

        // the book opened from the shelf, the read menu by a tap on the page, its 听书
        ShelfScreens.tapBook(main, "River");
        ActivityController<Activity_BookBrowser_TXT> reader = Robolectric.buildActivity(Activity_BookBrowser_TXT.class,
                ShelfScreens.nextStarted(main)).setup();
        MainScreen.touch(reader.get().getBrowserFragment().renderView);
        View content = reader.get().findViewById(android.R.id.content);
        MainScreen.touch(ReaderBooks.findText(content, APP.getString(R.string.read_menu_listen)));
        ActivityContainer player = Robolectric.buildActivity(ActivityContainer.class,
                MainScreen.started(reader.get(), ActivityContainer.class)).setup().get();
        View root = player.getWindow().getDecorView();
        Backend.idleUntil(() -> shown(root, "已听0分钟"));

        MainScreen.idle(250000);
        Backend.idleUntil(() -> shown(root, "已听4分钟"));
        assertNotEquals("获得50金币~", ShadowToast.getTextOfLatestToast());
        MainScreen.idle(70000);
        Backend.idleUntil(() -> "获得50金币~".equals(ShadowToast.getTextOfLatestToast()));
        MainScreen.idle(60000);                                 // listening on claims nothing more
        player.finish();
        reader.pause().stop().destroy();
        MinePage.showsCoins(main, "50阅饼/0代金券");
    }

    private static boolean shown(View root, String text) {
        View label = ReaderBooks.findText(root, text);
        return label != null && label.isShown();
    }
}
