package i29;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.GridView;

import androidx.viewpager.widget.ViewPager;

import com.torbedor.iReader.bookLibrary.model.Channel;
import com.torbedor.iReader.bookLibrary.model.ChannelManager;
import com.torbedor.iReader.bookshelf.ui.ActivityBookShelf;
import com.torbedor.iReader.ui.fragment.BookLibraryFragment;
import com.torbedor.iReader.ui.view.booklibrary.TabStripView;
import com.vellelor.cata.zyts.R;

import org.junit.Test;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;

import testing.Backend;
import testing.ReaderBooks;
import testing.MainScreen;
import testing.ServerTest;

/**
 * A fresh start: the library (page://main/BookLibraryFragment) loads its channels from the server
 * (stubs/data/channels.json: mine 推荐, 男生, 女生; more 听书) on its first open, and the channel
 * editor then shows them.
 */
public class LibraryChannelsTest extends ServerTest {

    private static String names(android.widget.Adapter adapter) {
        ArrayList<String> names = new ArrayList<>();
        for (int i = 0; i < adapter.getCount(); i++) {
            names.add(((Channel) adapter.getItem(i)).name);
        }
        return names.toString();
    }

    @Test
    public void theLibraryLoadsItsChannelsOnItsFirstOpenAndTheEditorShowsThem() throws Exception {
        // As in a new process: no channels from the server yet.
        ChannelManager.getInstance().resetChannels();
        ReflectionHelpers.setField(ChannelManager.getInstance(), "isServerLoaded", false);
        ActivityBookShelf main = MainScreen.start();

        BookLibraryFragment library = (BookLibraryFragment) MainScreen.open(main, "page://main/BookLibraryFragment")
                .getCoverFragmentManager().getTopFragment();
        ViewPager pager = library.getView().findViewById(R.id.channel_viewpager);
        Backend.idleUntil(() -> pager.getAdapter().getCount() == 3);
        TabStripView tabs = library.getView().findViewById(R.id.channel_tab);
        // A tap on a tab shows its channel.
        ReaderBooks.findText(tabs, "女生").performClick();
        MainScreen.idle(500);
        assertEquals(2, pager.getCurrentItem());

        View editor = MainScreen.open(main, "page://main/ChannelManagerFragment").getCoverFragmentManager().getTopFragment().getView();
        assertEquals("[推荐, 男生, 女生]", names(((GridView) editor.findViewById(R.id.grid_my_channel)).getAdapter()));
        assertEquals("[听书]", names(((GridView) editor.findViewById(R.id.grid_add_channel)).getAdapter()));
    }
}
