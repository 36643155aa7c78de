/*
 * Exercises the library's channel editor, opened through the app's router inside an
 * ActivityContainer. Before each test the channel list is reset and reloaded from the stub server,
 * the tap rate limit is cleared, and the editor's two grids are taken as mine and more. Tests move
 * channels by taps, a long press and drag, or in edit mode. The main looper is advanced by settle
 * to let animations and posted work finish. Closing the page through its toolbar saves a changed
 * layout to ChannelDatabase and broadcasts guidePreference; an unchanged one leaves the stored
 * bean alone.
 */
package channels;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.torbedor.iReader.bookLibrary.model.Channel;
import com.torbedor.iReader.bookLibrary.model.ChannelManager;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.toolbar.ZYToolbar;
import com.torbedor.iReader.tools.Util;
import com.torbedor.iReader.ui.activity.ActivityContainer;
import com.torbedor.iReader.ui.fragment.ChannelManagerFragment;
import com.vellelor.cata.zyts.R;
import com.vellelor.cata.zyts.channel.ChannelDatabase;
import com.vellelor.cata.zyts.channel.ChannelJsonUtil;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicReference;

import testing.Backend;
import testing.ServerTest;

/**
 * The library's channel editor (page://main/ChannelManagerFragment), with the channels of
 * stubs/data/channels.json: mine 推荐 (fixed), 男生, 女生; more 听书.
 */
public class ChannelManagerTest extends ServerTest {

    /**
     * The container page, its top fragment (the editor) and its two grids, found once per test in
     * setUp.
     */
    private ActivityContainer page;
    private ChannelManagerFragment editor;
    private GridView mine;
    private GridView more;

    @Before
    public void loadChannelsAndOpenTheEditor() throws Exception {
        // Channels are reset and reloaded each time, so one test's moves do not carry into the
        // next.
        ChannelManager.getInstance().resetChannels();
        AtomicReference<Boolean> loaded = new AtomicReference<>();
        ChannelManager.getInstance().loadChannels(null, () -> loaded.set(true));
        // Waits for the load callback, so the editor opens on the stub server's channels.
        Backend.await(loaded);

        // Taps are rate-limited app-wide (Util.inQuickClick): start with no recent tap.
        ReflectionHelpers.setStaticField(Util.class, "sLastClickTime", 0L);
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        // The editor is the top fragment of the container's cover fragment manager. A null top
        // fragment later means the editor page has closed.
        page = open(host, "page://main/ChannelManagerFragment");
        editor = (ChannelManagerFragment) page.getCoverFragmentManager().getTopFragment();
        mine = editor.getView().findViewById(R.id.grid_my_channel);
        more = editor.getView().findViewById(R.id.grid_add_channel);
        // Runs work already posted to the main looper, so the grids hold their items before any
        // test touches them.
        settle(0);
    }

    /** The page of url, opened through the app's router (ActivityContainer). */
    private static ActivityContainer open(Activity host, String url) {
        // The router starts an activity from host. Its intent is taken from host's shadow and used
        // to build and set up the container.
        PluginRely.startActivityOrFragment(host, url, null);
        Intent opened = shadowOf(host).getNextStartedActivity();
        return Robolectric.buildActivity(ActivityContainer.class, opened).setup().get();
    }

    /** Runs the main looper for ms of clock time. */
    private static void settle(int ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /**
     * Channel names in the order the grid's adapter holds them. The overload below does the same
     * for a parsed list.
     */
    private static ArrayList<String> names(GridView grid) {
        ArrayList<String> names = new ArrayList<>();
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            names.add(((Channel) grid.getAdapter().getItem(i)).name);
        }
        return names;
    }

    private static ArrayList<String> names(ArrayList<Channel> channels) {
        ArrayList<String> names = new ArrayList<>();
        for (Channel c : channels) {
            names.add(c.name);
        }
        return names;
    }

    /**
     * A single-pointer event at the centre of the view at, in the grid's own coordinates, since
     * getLeft and getTop are relative to the grid. It goes straight to the grid's onTouchEvent,
     * not through dispatch.
     */
    private static void touch(GridView grid, int action, View at) {
        long now = SystemClock.uptimeMillis();
        grid.onTouchEvent(MotionEvent.obtain(now, now, action, at.getLeft() + at.getWidth() / 2f, at.getTop() + at.getHeight() / 2f, 0));
    }

    /**
     * Clicks every ImageButton in the editor's toolbar, which is how the page is closed here, then
     * runs the posted work the close starts.
     */
    private void close() {
        ZYToolbar bar = findToolbar(editor.getView());
        for (int i = 0; i < bar.getChildCount(); i++) {
            if (bar.getChildAt(i) instanceof ImageButton) {
                bar.getChildAt(i).performClick();
            }
        }
        settle(0);
    }

    /**
     * Depth-first search for the first ZYToolbar in the tree. Returns null if there is none.
     */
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
    public void addingAndDraggingAChannelIsSavedAndTheLibraryIsTold() throws Exception {
        // Tapping the first item of more, 听书, moves it into mine at the end.
        more.performItemClick(more.getChildAt(0), 0, 0);
        // The channel flies over (400 ms), then the grids take the change.
        settle(600);
        assertEquals("[推荐, 男生, 女生, 听书]", names(mine).toString());
        assertEquals(0, more.getAdapter().getCount());
        // A long press on 女生 picks it up; dropped on 男生's place, it goes there.
        mine.getOnItemLongClickListener().onItemLongClick(mine, mine.getChildAt(2), 2, 2);
        // A move then an up over 男生's cell finishes the drag started by the long press.
        touch(mine, MotionEvent.ACTION_MOVE, mine.getChildAt(1));
        touch(mine, MotionEvent.ACTION_UP, mine.getChildAt(1));
        settle(0);
        assertEquals("[推荐, 女生, 男生, 听书]", names(mine).toString());

        // The receiver is registered before close so the broadcast sent on closing is caught.
        AtomicReference<Intent> told = new AtomicReference<>();
        LocalBroadcastManager.getInstance(RuntimeEnvironment.getApplication()).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                told.set(intent);
            }
        }, new IntentFilter("com.torbedor.iReader.dj.guidePreference"));
        close();
        // Closing after a change saves the new order. The parsed list has 女生 second and 听书 fourth.
        ArrayList<Channel> saved = ChannelJsonUtil.parseChannels(ChannelDatabase.getInstance().queryBean().myChannelStr, 0);
        assertEquals("女生", saved.get(1).name);
        assertEquals("听书", saved.get(3).name);
        // The library's pager is told, and rebuilds from ChannelManager's list, which is the saved one.
        Backend.await(told);
        // The manager's channel_my list has the same order as the saved one.
        assertEquals("[推荐, 女生, 男生, 听书]", names(ChannelManager.getInstance().getChannelMap().get("channel_my")).toString());
    }

    @Test
    public void whileEditingATapPutsAChannelAwayButTheFixedOneIsOnlyChosenAndClosesThePage() throws Exception {
        // In edit mode the button's text switches to channel_editing_finish.
        TextView edit = editor.getView().findViewById(R.id.tv_edit);
        edit.performClick();
        assertEquals(page.getString(R.string.channel_editing_finish), edit.getText().toString());

        // While editing, tapping 男生 moves it out of mine and onto the end of more.
        mine.performItemClick(mine.getChildAt(1), 1, 1);
        settle(600);
        assertEquals("[推荐, 女生]", names(mine).toString());
        assertEquals("[听书, 男生]", names(more).toString());

        // Tapping the fixed 推荐 does not remove it. It closes the page instead, and the close saves
        // the changed more list with 男生 second.
        mine.performItemClick(mine.getChildAt(0), 0, 0);
        settle(0);
        assertEquals("[推荐, 女生]", names(mine).toString());
        assertNull(page.getCoverFragmentManager().getTopFragment());
        ArrayList<Channel> saved = ChannelJsonUtil.parseChannels(ChannelDatabase.getInstance().queryBean().moreChannelStr, 1);
        assertEquals("男生", saved.get(1).name);
    }

    @Test
    public void closingWithoutAChangeWritesNothing() throws Exception {
        // Closing with no change still closes the page.
        close();
        assertNull(page.getCoverFragmentManager().getTopFragment());
        // The stored bean is still the server's (saving stamps a time).
        assertEquals(0, ChannelDatabase.getInstance().queryBean().time);
    }
}
