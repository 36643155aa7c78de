package i34;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.webkit.WebView;

import androidx.viewpager.widget.ViewPager;

import com.torbedor.iReader.account.Account;
import com.torbedor.iReader.account.Login.ui.LoginActivity;
import com.torbedor.iReader.bookLibrary.model.ChannelManager;
import com.torbedor.iReader.read.ui.Activity_BookBrowser_TXT;
import com.torbedor.iReader.ui.activity.ActivityContainer;
import com.torbedor.iReader.ui.fragment.BookLibraryFragment;
import com.torbedor.iReader.ui.fragment.WebFragment;
import com.torbedor.iReader.ui.view.booklibrary.TabStripView;
import com.vellelor.cata.zyts.R;

import org.junit.Test;
import org.robolectric.util.ReflectionHelpers;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import testing.Backend;
import testing.MainScreen;
import testing.ReaderBooks;
import testing.ServerTest;
import testing.ShelfScreens;

/**
 * The library's channel pages (stubs/data/channels.json), reached as i29's LibraryChannelsTest
 * reaches the library: each channel's page is served from its stored books, and a page hosted by
 * the library starts screens for a result and gets it back.
 */
public class ChannelPageTest extends ServerTest {

    private ActivityContainer container;
    private BookLibraryFragment library;

    /**
     * The library opened from the main screen; with a user, signed in first: a sign-in while the
     * library is up loads its channels and pages anew (onAfterAccountChange).
     */
    private void openLibrary(String user) throws Exception {
        ChannelManager.getInstance().resetChannels();
        ReflectionHelpers.setField(ChannelManager.getInstance(), "isServerLoaded", false);
        MainScreen.noAccount();
        Activity main = MainScreen.start();
        if (user != null) {
            Backend.idleUntil(() -> !TextUtils.isEmpty(Account.getInstance().getUserName()));    // the launch's device account
            assertEquals(0, Backend.signIn(user, "reader-1001"));
        }
        container = MainScreen.open(main, "page://main/BookLibraryFragment");
        library = (BookLibraryFragment) container.getCoverFragmentManager().getTopFragment();
        ViewPager pager = library.getView().findViewById(R.id.channel_viewpager);
        Backend.idleUntil(() -> pager.getAdapter().getCount() == 3);
        // The server's channels come after: the library makes its pages anew on them (message 210006).
        Backend.idleUntil(() -> ReflectionHelpers.getField(ChannelManager.getInstance(), "isServerLoaded"));
        Thread.sleep(200);
        MainScreen.idle(500);
    }

    @Test
    public void aChannelShowsItsBooksAndABookLinkOpensTheReader() throws Exception {
        openLibrary(null);
        TabStripView tabs = library.getView().findViewById(R.id.channel_tab);
        MainScreen.touch(ReaderBooks.findText(tabs, "男生"));
        WebView page = ShelfScreens.find(library.getCurrentFragment().getView(), WebView.class);
        HttpURLConnection c = (HttpURLConnection) new java.net.URL(shadowOf(page).getLastLoadedUrl()).openConnection();
        assertEquals(200, c.getResponseCode());
        String html;
        try (InputStream in = c.getInputStream()) {
            html = new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
        assertTrue(html, html.contains(">山路灯火</a>") && !html.contains("雨季的书店"));

        // The web view hands a tapped link to the page's link handler.
        Matcher link = Pattern.compile("href=\"([^\"]+)\">星图测绘员<").matcher(html);
        assertTrue(link.find());
        shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, link.group(1));
        assertEquals(11003, MainScreen.started(container, Activity_BookBrowser_TXT.class).getIntExtra("BookId", 0));
    }

    @Test
    public void aChannelPageGetsTheResultOfTheSignInItStarted() throws Exception {
        openLibrary("u1001");
        WebFragment page = (WebFragment) library.getCurrentFragment();
        page.gotoLogin();           // as its cover's shopping-cart event does
        Intent login = MainScreen.started(container, LoginActivity.class);
        shadowOf(container).receiveResult(login, Activity.RESULT_OK, new Intent());
        MainScreen.idle(500);
        // Signed in, the page opens the user's shop over the library.
        String url = container.getCoverFragmentManager().getTopFragment().getArguments().getString("url");
        assertTrue(url, url.contains("Shop.Index&usr=u1001"));
    }
}
