/*
 * Opens the shelf container page in ActivityContainer by its page address and checks two things:
 * the sign line that the server's guide fills in for a signed-in account, and the fragment the
 * pager builds for a web channel added to its list. showsText searches the view tree depth first
 * for a visible TextView with exactly the given text. The second test reaches the container's
 * private adapter, channel list and pager through reflection.
 */
package shelf;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.bookLibrary.model.Channel;
import com.torbedor.iReader.bookshelf.ui.BookShelfContainerPagerAdapter;
import com.torbedor.iReader.ui.activity.ActivityContainer;
import com.torbedor.iReader.ui.fragment.WebFragment;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;

import testing.Backend;
import testing.ServerTest;
import testing.ShelfScreens;

/**
 * Shown, the shelf tab's container asks the server for the shelf guide of the signed-in account,
 * and its sign view tells the account's sign-in state. A web channel among its pages loads the
 * channel's address.
 */
public class ShelfGuideTest extends ServerTest {

    @After
    public void tearDown() {
        ShelfScreens.closeShelf();
    }

    /**
     * The search is depth first through ViewGroups. Only the matching TextView's own visibility
     * counts, not that of its parents.
     */
    private static boolean showsText(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            // A matching TextView that is GONE or INVISIBLE returns false here, and the search
            // then goes on in its siblings.
            return view.getVisibility() == View.VISIBLE;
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
    public void signedInAccountsGuideShowsItsSignInState() throws Exception {
        // The shelf and the history page open the databases, kept in statics past a test.
        ShelfScreens.closeAllDatabases();
        // A result of 0 is expected from signIn. The sign-in comes before the container is built,
        // because the guide is asked for when the container is shown.
        assertEquals(0, Backend.signIn("u1001", "reader-1001"));

        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ActivityContainer.class);
        // This page address makes ActivityContainer open BookShelfContainerFragment.
        intent.putExtra("url", "page://main/BookShelfContainerFragment");
        ActivityContainer activity = Robolectric.buildActivity(ActivityContainer.class, intent).setup().get();
        View root = activity.getWindow().getDecorView();

        // u1001 has signed in on no day: the guide says so.
        Backend.idleUntil(() -> showsText(root, "累计签到0天，今日未签到"));
    }

    @Test
    public void aWebChannelPageGetsTheChannelsAddress() throws Exception {
        ShelfScreens.closeAllDatabases();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ActivityContainer.class);
        intent.putExtra("url", "page://main/BookShelfContainerFragment");
        ActivityContainer activity = Robolectric.buildActivity(ActivityContainer.class, intent).setup().get();
        Object container = activity.getCoverFragmentManager().getTopFragment();
        // mPagerAdapter, mChannelList and mViewPager are private fields read by name, so renaming
        // them breaks this test.
        BookShelfContainerPagerAdapter adapter = ReflectionHelpers.getField(container, "mPagerAdapter");
        Channel web = new Channel();
        web.id = "web";
        // The channel's address is built on the stub server's base address, taken from the system
        // property.
        web.url = System.getProperty(URL.SERVER_URL_PROPERTY) + "/zybk/channel/index?key=MF0069";
        web.sortIndex = 2;
        List<Channel> channels = ReflectionHelpers.getField(adapter, "mChannelList");
        channels.add(web);
        adapter.notifyDataSetChanged();

        // instantiateItem at position 2 must reach the added channel. Its fragment is then read
        // back through the channel's own mFragmentClient.
        adapter.instantiateItem(ReflectionHelpers.getField(container, "mViewPager"), 2);
        WebFragment page = (WebFragment) web.mFragmentClient.getFragment();
        // The web page must receive the channel's address unchanged as its URL_KEY argument.
        assertEquals(web.url, page.getArguments().getString(WebFragment.URL_KEY));
    }
}
