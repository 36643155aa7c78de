/*
 * setUp points the app at a newly started stub server, resets the database and preference
 * singletons, signs in and seeds four books. Each test then shows a SubscribeListFragment of a
 * given type in a plain FragmentActivity and works its rows. Rows are read by position: child 1
 * holds the name text and child 2 the switch. The tests check that flipping a switch moves a book
 * from the off list (type 1) to the on list (type 0), and that without a server answer the switch
 * goes back. They also check that the page address opens the two-tab manager.
 */
package subscribe;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Switch;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.torbedor.iReader.DB.DBAdapter;
import com.torbedor.iReader.DB.SPHelperTemp;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.IreaderApplication;
import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.bookshelf.ui.SubscribeListFragment;
import com.torbedor.iReader.bookshelf.ui.SubscribeMgrFragment;
import com.torbedor.iReader.read.Book.BookItem;
import com.torbedor.iReader.ui.activity.ActivityContainer;
import com.torbedor.iReader.ui.view.booklibrary.TabStripView;
import com.vellelor.cata.zyts.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

import java.util.concurrent.atomic.AtomicReference;

import stubserver.StubServer;
import testing.Backend;

/**
 * The update-reminder page's lists (追更提醒管理): the shelf's serial books with the reminder off
 * and on; flipping a row's switch asks the server and moves the book between the lists.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = IreaderApplication.class)
public class SubscribeListTest {

    /**
     * Host activity for the fragments added by show; it is rebuilt in each setUp.
     */
    private FragmentActivity activity;

    @Before
    public void setUp() throws Exception {
        APP.onApplicationAttachBaseContext(RuntimeEnvironment.getApplication());
        // Clearing these singletons makes the next getInstance build new ones, so rows and
        // preferences from an earlier test do not carry over.
        ReflectionHelpers.setStaticField(DBAdapter.class, "instance", null);
        ReflectionHelpers.setStaticField(com.torbedor.iReader.DB.BookDatabaseHelper.class, "instance", null);
        ReflectionHelpers.setStaticField(SPHelperTemp.class, "sInstance", null);
        // The URL that StubServer.start returns is what the app reads from this system property.
        System.setProperty(URL.SERVER_URL_PROPERTY, StubServer.start());
        assertEquals(0, Backend.signIn("u1001", "reader-1001"));
        DBAdapter db = DBAdapter.getInstance();
        addBook(db, "Serial A", 3101, 0);
        addBook(db, "Serial B", 3102, 0);
        addBook(db, "Finished C", 3103, 1);
        // Of the four seeds, the off list keeps only the two serials: the book with over-status 1
        // and the one with bookId 0 are left out.
        addBook(db, "Local D", 0, 0);
        activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
    }

    @After
    public void tearDown() {
        StubServer.stop();
        System.clearProperty(URL.SERVER_URL_PROPERTY);
    }

    private static void addBook(DBAdapter db, String name, int bookId, int overStatus) {
        BookItem book = new BookItem();
        book.mName = name;
        // The path is built from the name, and no file is written there.
        book.mFile = "/sdcard/books/" + name + ".txt";
        book.mType = 1;
        book.mBookID = bookId;
        book.mBookOverStatus = overStatus;
        db.insertBook(book);
    }

    private SubscribeListFragment show(int type) throws Exception {
        SubscribeListFragment fragment = SubscribeListFragment.newInstance(type);
        // commitNow adds the fragment synchronously; the wait that follows is for the adapter,
        // which is set later.
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        Backend.idleUntil(() -> fragment.getRecyclerView().getAdapter() != null);
        return fragment;
    }

    private static String nameOf(View row) {
        // Relies on the row layout: the second child is a group whose first child is the title
        // TextView.
        return ((TextView) ((ViewGroup) ((ViewGroup) row).getChildAt(1)).getChildAt(0)).getText().toString();
    }

    private static Switch switchOf(View row) {
        return (Switch) ((ViewGroup) row).getChildAt(2);
    }

    @Test
    public void turningTheReminderOnMovesTheBookToTheOnList() throws Exception {
        SubscribeListFragment off = show(1);
        RecyclerView offList = off.getRecyclerView();
        // Only the two serial net books: not the finished one, not the local file.
        Backend.idleUntil(() -> offList.getChildCount() == 2);
        // Both the laid-out children and the adapter count are two.
        assertEquals(2, offList.getAdapter().getItemCount());
        View row = offList.getChildAt(0);
        String name = nameOf(row);
        assertFalse(switchOf(row).isChecked());

        AtomicReference<Integer> changed = new AtomicReference<>();
        off.setTypeChangeListener(changed::set);
        switchOf(row).performClick();
        // Backend.await blocks until the listener has stored a value, which must be 1 after the
        // flip.
        assertEquals(1, (int) Backend.await(changed));

        // Reloading the off list drops the flipped book, leaving one row.
        off.refreshData();
        Backend.idleUntil(() -> offList.getAdapter().getItemCount() == 1);
        SubscribeListFragment on = show(0);
        RecyclerView onList = on.getRecyclerView();
        Backend.idleUntil(() -> onList.getChildCount() == 1);
        assertEquals(name, nameOf(onList.getChildAt(0)));
        // The same book is on the on list with its switch checked.
        assertTrue(switchOf(onList.getChildAt(0)).isChecked());
    }

    @Test
    public void theListShowsTheRowsOfAnAdapterWithTheDefaultViewType() throws Exception {
        RecyclerView list = show(1).getRecyclerView();
        // Replaces the fragment's adapter with one whose rows all use the default view type, and
        // checks that the list shows them.
        list.setAdapter(new RecyclerView.Adapter<RecyclerView.ViewHolder>() {
            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                return new RecyclerView.ViewHolder(new TextView(parent.getContext())) {
                };
            }

            @Override
            public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
                ((TextView) holder.itemView).setText("row " + position);
            }

            @Override
            public int getItemCount() {
                return 2;
            }
        });
        Backend.idleUntil(() -> list.getChildCount() == 2);
        // The second row's text comes from its bind position, 1.
        assertEquals("row 1", ((TextView) list.getChildAt(1)).getText().toString());
    }

    @Test
    public void withoutAnAnswerTheSwitchGoesBackAndTheBookStays() throws Exception {
        SubscribeListFragment off = show(1);
        RecyclerView offList = off.getRecyclerView();
        Backend.idleUntil(() -> offList.getChildCount() == 2);
        // Stopping the server makes the switch's request fail.
        StubServer.stop();

        Switch toggle = switchOf(offList.getChildAt(0));
        toggle.performClick();
        // The click checks the switch at once; it only goes back to unchecked after the request
        // fails.
        assertTrue(toggle.isChecked());
        Backend.idleUntil(() -> !toggle.isChecked());

        off.refreshData();
        Backend.idleUntil(() -> offList.getAdapter().getItemCount() == 2);
        // Nothing was stored under serialNotify, so the empty default comes back.
        assertEquals("", SPHelperTemp.getInstance().getString("serialNotify", ""));
    }

    private static boolean showsText(View view, String text) {
        // A matching TextView counts only if isShown is true, so text on hidden views does not
        // match; the search returns on the first shown match.
        if (view instanceof TextView && ((TextView) view).getText().toString().equals(text)) {
            return view.isShown();
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (showsText(((ViewGroup) view).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    @Test
    public void theSettingsAddressOpensThePageAndAChangeRefreshesBothTabs() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ActivityContainer.class);
        // The page address in the url extra chooses the fragment that ActivityContainer puts on
        // top.
        intent.putExtra("url", "page://main/SubscribeMgrFragment");
        ActivityContainer container = Robolectric.buildActivity(ActivityContainer.class, intent).setup().get();
        assertTrue(container.getCoverFragmentManager().getTopFragment() instanceof SubscribeMgrFragment);
        View root = container.getWindow().getDecorView();
        // Waits until both tab titles are shown.
        Backend.idleUntil(() -> showsText(root, "已开启提醒") && showsText(root, "未开启提醒"));

        // The second tab lists the two serial books; turning one on moves it to the first tab.
        TabStripView tabs = root.findViewById(R.id.tab_strip_selections);
        androidx.viewpager.widget.ViewPager pager = root.findViewById(R.id.view_pager);
        ((ViewGroup) tabs.getChildAt(0)).getChildAt(1).performClick();
        assertEquals(1, pager.getCurrentItem());
        Backend.idleUntil(() -> showsText(root, "Serial A") && showsText(root, "Serial B"));
        View row = findRow(root, "Serial A");
        // The row's parent is the off list's RecyclerView, which is checked for the book leaving.
        RecyclerView offList = (RecyclerView) row.getParent();
        switchOf(row).performClick();
        Backend.idleUntil(() -> offList.getAdapter().getItemCount() == 1);
        // Finds the other page's list, where the flipped book must now appear.
        RecyclerView onList = otherList(pager, offList);
        Backend.idleUntil(() -> onList.getChildCount() == 1);
        assertEquals("Serial A", nameOf(onList.getChildAt(0)));
    }

    private static RecyclerView otherList(ViewGroup pager, RecyclerView list) {
        for (int i = 0; i < pager.getChildCount(); i++) {
            RecyclerView other = ((View) pager.getChildAt(i)).findViewById(R.id.list_recycler_view);
            // Returns the first list_recycler_view in a pager child that is not the given list, or
            // null if no other page has one.
            if (other != null && other != list) {
                return other;
            }
        }
        return null;
    }

    private static View findRow(View view, String name) {
        // A row matches by SubscribeItemView type and title; the search is depth-first, and the
        // first match wins.
        if (view instanceof com.torbedor.iReader.bookshelf.ui.view.SubscribeItemView && name.equals(nameOf(view))) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View row = findRow(((ViewGroup) view).getChildAt(i), name);
                if (row != null) {
                    return row;
                }
            }
        }
        return null;
    }
}
