package channels;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageButton;

import androidx.viewpager.widget.ViewPager;

import com.torbedor.iReader.bookLibrary.model.Channel;
import com.torbedor.iReader.bookLibrary.model.ChannelManager;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.toolbar.ZYToolbar;
import com.torbedor.iReader.ui.activity.ActivityContainer;
import com.torbedor.iReader.ui.fragment.ChannelManagerFragment;
import com.vellelor.cata.zyts.R;
import com.vellelor.cata.zyts.channel.ChannelDatabase;
import com.vellelor.cata.zyts.channel.ChannelJsonUtil;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicReference;

import testing.Backend;
import testing.ServerTest;

/**
 * The library's channel editor (page://main/ChannelManagerFragment) over the library
 * (page://main/BookLibraryFragment), with the channels of stubs/data/channels.json: mine 推荐 (fixed),
 * 男生, 女生; more 听书.
 */
public class ChannelManagerTest extends ServerTest {

    private ActivityContainer library;
    private ChannelManagerFragment editor;
    private GridView mine;
    private GridView more;

    @Before
    public void loadChannelsAndOpenTheEditor() throws Exception {
        ChannelManager.getInstance().resetChannels();
        AtomicReference<Boolean> loaded = new AtomicReference<>();
        ChannelManager.getInstance().loadChannels(null, () -> loaded.set(true));
        Backend.await(loaded);

        library = Robolectric.buildActivity(ActivityContainer.class, new Intent(RuntimeEnvironment.getApplication(),
                ActivityContainer.class).putExtra("url", "page://main/BookLibraryFragment")).setup().get();
        PluginRely.startActivityOrFragment(library, "page://main/ChannelManagerFragment", null);
        Intent opened = shadowOf(library).getNextStartedActivity();
        ActivityContainer page = Robolectric.buildActivity(ActivityContainer.class, opened).setup().get();
        editor = (ChannelManagerFragment) page.getCoverFragmentManager().getTopFragment();
        mine = editor.getView().findViewById(R.id.grid_my_channel);
        more = editor.getView().findViewById(R.id.grid_add_channel);
        settle();
    }

    private static void settle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    private static ArrayList<String> names(GridView grid) {
        ArrayList<String> names = new ArrayList<>();
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            names.add(((Channel) grid.getAdapter().getItem(i)).name);
        }
        return names;
    }

    private static void touch(GridView grid, int action, View at) {
        long now = SystemClock.uptimeMillis();
        grid.onTouchEvent(MotionEvent.obtain(now, now, action, at.getLeft() + at.getWidth() / 2f, at.getTop() + at.getHeight() / 2f, 0));
    }

    private void close() {
        ZYToolbar bar = findToolbar(editor.getView());
        for (int i = 0; i < bar.getChildCount(); i++) {
            if (bar.getChildAt(i) instanceof ImageButton) {
                bar.getChildAt(i).performClick();
            }
        }
        settle();
    }

    private static ZYToolbar findToolbar(View view) {
        if (view instanceof ZYToolbar) {
            return (ZYToolbar) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                ZYToolbar found = findToolbar(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void addingAndDraggingAChannelIsSavedAndTheLibraryPagerFollows() throws Exception {
        more.performItemClick(more.getChildAt(0), 0, 0);
        settle();
        assertEquals("[推荐, 男生, 女生, 听书]", names(mine).toString());
        assertEquals(0, more.getAdapter().getCount());

        // A long press on 女生 picks it up; dropped on 男生's place, it goes there.
        mine.getOnItemLongClickListener().onItemLongClick(mine, mine.getChildAt(2), 2, 2);
        touch(mine, MotionEvent.ACTION_MOVE, mine.getChildAt(1));
        touch(mine, MotionEvent.ACTION_UP, mine.getChildAt(1));
        settle();
        assertEquals("[推荐, 女生, 男生, 听书]", names(mine).toString());

        close();
        ArrayList<Channel> saved = ChannelJsonUtil.parseChannels(ChannelDatabase.getInstance().queryBean().myChannelStr, 0);
        assertEquals("女生", saved.get(1).name);
        assertEquals("听书", saved.get(3).name);
        ViewPager pager = library.findViewById(R.id.channel_viewpager);
        assertEquals(4, pager.getAdapter().getCount());
        assertEquals("女生", pager.getAdapter().getPageTitle(1).toString());
        assertEquals("听书", pager.getAdapter().getPageTitle(3).toString());
    }
}
