/*
 * Checks the main screen and the app's router on top of ServerTest's setup. The main tabs fragment
 * builds its non-web tabs ahead of time, a page opened by the router closes its container through
 * its back arrow, and the library opened by url shows one pager page per loaded channel. Router
 * pages are reached through open: a plain Activity hands the url to PluginRely, and the
 * ActivityContainer is then built from the intent that call started.
 */
package maintabs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static testing.ShelfScreens.find;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.ImageButton;

import androidx.viewpager.widget.ViewPager;

import com.torbedor.iReader.bookLibrary.model.ChannelManager;
import com.torbedor.iReader.bookshelf.manager.MainTabConfig;
import com.torbedor.iReader.bookshelf.ui.ActivityBookShelf;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.toolbar.ZYToolbar;
import com.torbedor.iReader.ui.activity.ActivityContainer;
import com.torbedor.iReader.ui.fragment.BookLibraryFragment;
import com.torbedor.iReader.ui.fragment.base.BaseFragment;
import com.vellelor.cata.zyts.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.concurrent.atomic.AtomicReference;

import testing.Backend;
import testing.ServerTest;

/** The main screen's tabs, and pages opened through the router (ActivityContainer). */
public class MainScreenTest extends ServerTest {

    @Test
    public void theMainScreenPreloadsItsOtherTabsASecondAfterItStarts() {
        ActivityBookShelf shelf = Robolectric.buildActivity(ActivityBookShelf.class).setup().get();
        // Index 0 of the cover fragment manager holds the main tabs fragment, whose private
        // tabSlots array is read below.
        BaseFragment mainTabs = shelf.getCoverFragmentManager().getFragmentByIndex(0);
        // 1500 ms of looper time passes the one-second preload delay with room to spare.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));

        // The tabs that show no web page are made a second after the start (views ready, not shown).
        Object[] slots = ReflectionHelpers.getField(mainTabs, "tabSlots");
        for (int tab : new int[]{MainTabConfig.SHELF_TAB, MainTabConfig.MINE_TAB}) {
            assertNotNull(slots[tab]);
            BaseFragment page = ReflectionHelpers.getField(slots[tab], "fragment");
            assertNotNull(page.getView());
        }
    }

    @Test
    public void aRouterPageClosedByItsBackArrowClosesItsContainer() {
        ActivityContainer page = open("page://main/ReadHistoryFragment");
        BaseFragment history = page.getCoverFragmentManager().getTopFragment();
        ZYToolbar bar = find(history.getView(), ZYToolbar.class);
        // The back arrow is found as the toolbar's ImageButton.
        find(bar, ImageButton.class).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(page.isFinishing());
        // Besides finishing, the container has no top fragment left, so the history page is gone
        // from its fragment stack.
        assertNull(page.getCoverFragmentManager().getTopFragment());
    }

    @Test
    public void theLibraryOpensThroughTheRouterWithItsChannels() throws Exception {
        // Channels are reset and loaded first, and the load callback is awaited. The page count
        // expected below then comes from the same loaded list the library reads.
        ChannelManager.getInstance().resetChannels();
        AtomicReference<Boolean> loaded = new AtomicReference<>();
        ChannelManager.getInstance().loadChannels(null, () -> loaded.set(true));
        Backend.await(loaded);

        ActivityContainer page = open("page://main/BookLibraryFragment");
        shadowOf(Looper.getMainLooper()).idle();
        BookLibraryFragment library = (BookLibraryFragment) page.getCoverFragmentManager().getTopFragment();
        ViewPager pager = library.getView().findViewById(R.id.channel_viewpager);
        // One pager page per entry of the channel_my list; the first page's title is checked next.
        assertEquals(ChannelManager.getInstance().getChannelMap().get("channel_my").size(), pager.getAdapter().getCount());
        assertEquals("推荐", pager.getAdapter().getPageTitle(0).toString());
        assertNotNull(library.getCurrentFragment().getView());
        // The current channel page must be attached to the window, not only inflated.
        assertTrue(library.getCurrentFragment().getView().isAttachedToWindow());
    }

    /** The page of url, opened through the app's router. */
    private static ActivityContainer open(String url) {
        // A plain host Activity, whose shadow records the intent the router starts.
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        PluginRely.startActivityOrFragment(host, url, null);
        Intent opened = shadowOf(host).getNextStartedActivity();
        return Robolectric.buildActivity(ActivityContainer.class, opened).setup().get();
    }
}
