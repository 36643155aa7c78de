/*
 * Drives ActivityDetailReplenishMore, the page of books readers added to list 503, under
 * Robolectric against the test backend. open builds the intent extras the page reads, rows unwraps
 * the list's HeaderViewListAdapter to count data rows without the footer, and paging is triggered
 * by calling the list's own scroll listener. The failure cases point the server URL system
 * property elsewhere before opening the page and set it back afterwards, so later requests reach
 * the test backend again.
 */
package booklist;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.online.ui.booklist.detail.ActivityDetailReplenishMore;
import com.torbedor.iReader.online.ui.booklist.detail.BeanReplenishBook2;
import com.vellelor.cata.zyts.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import com.sun.net.httpserver.HttpServer;

import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.atomic.AtomicInteger;

import testing.Backend;
import testing.ServerTest;

/**
 * The page of the books readers added to a book list (list 503 of the stored data: three added
 * books, two per page): it opens the way BookListEntrance.startReplenishList opens it, shows the
 * first page, and scrolling to its end loads the next page, after which the list ends.
 */
public class ReplenishMoreTest extends ServerTest {

    /**
     * The outer adapter wraps the data adapter together with the footer; counts here exclude the
     * footer, while getView on the outer adapter still reaches it.
     */
    private static ListAdapter rows(ListView list) {
        return ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
    }

    /**
     * totalCount 3 matches the three added books of list 503, which the page loads two per page.
     */
    private static ActivityDetailReplenishMore open() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ActivityDetailReplenishMore.class);
        intent.putExtra("totalCount", 3);
        intent.putExtra("bookListId", "503");
        intent.putExtra("bookListName", "四季书架");
        intent.putExtra("canAdd", "yes");
        return Robolectric.buildActivity(ActivityDetailReplenishMore.class, intent).setup().get();
    }

    @Test
    public void showsTheAddedBooksAndLoadsTheNextPageAtTheEnd() throws Exception {
        ActivityDetailReplenishMore page = open();
        ListView list = page.findViewById(R.id.booklist_lv);

        Backend.idleUntil(() -> rows(list).getCount() == 2);
        assertEquals("雨季的书店", ((BeanReplenishBook2) rows(list).getItem(0)).mBookName);
        assertEquals("城南旧事新编", ((BeanReplenishBook2) rows(list).getItem(1)).mBookName);

        // Scrolling stops with the last row (and the footer) in view.
        Field f = AbsListView.class.getDeclaredField("mOnScrollListener");
        // Reads the listener the page set on the list from AbsListView's private field, so paging
        // can be triggered without layout or real scrolling.
        f.setAccessible(true);
        AbsListView.OnScrollListener scroll = (AbsListView.OnScrollListener) f.get(list);
        // First visible 0 with 3 visible of 3 total puts the end in view, and the idle state
        // change then asks for the next page.
        scroll.onScroll(list, 0, 3, 3);
        scroll.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);

        Backend.idleUntil(() -> rows(list).getCount() == 3);
        BeanReplenishBook2 third = (BeanReplenishBook2) rows(list).getItem(2);
        assertEquals("山路灯火", third.mBookName);
        assertEquals("夜读者", third.mNickName);
        // The footer (the list's last view) says the list has ended.
        TextView footerText = list.getAdapter().getView(3, null, list).findViewById(R.id.load_more_text);
        Backend.idleUntil(() -> "END".contentEquals(footerText.getText()));
    }

    @Test
    public void aFailedRequestShowsTheErrorAndATapOnTheFooterRetries() throws Exception {
        // Port 1 on localhost normally has no listener, so the first request fails and the footer
        // shows the cloud_note_error text with no rows.
        String server = System.getProperty(URL.SERVER_URL_PROPERTY);
        System.setProperty(URL.SERVER_URL_PROPERTY, "http://127.0.0.1:1");
        ActivityDetailReplenishMore page = open();
        ListView list = page.findViewById(R.id.booklist_lv);
        View footer = list.getAdapter().getView(0, null, list);
        TextView footerText = footer.findViewById(R.id.load_more_text);
        String error = page.getString(R.string.cloud_note_error);
        Backend.idleUntil(() -> error.contentEquals(footerText.getText()));
        assertEquals(0, rows(list).getCount());

        // The backend URL is restored before the tap, so the footer click retries and the first
        // page of two rows arrives.
        System.setProperty(URL.SERVER_URL_PROPERTY, server);
        footer.performClick();
        Backend.idleUntil(() -> rows(list).getCount() == 2);
    }

    /** The first page's answer is body; once the server answers again, scrolling to the end loads it. */
    private static void scrollingRetriesAfter(String body) throws Exception {
        // A throwaway HttpServer on a free port answers every request with body and counts
        // answers, so the test can wait for the first page's request alone.
        String server = System.getProperty(URL.SERVER_URL_PROPERTY);
        AtomicInteger answered = new AtomicInteger();
        HttpServer other = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        other.createContext("/", exchange -> {
            byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, bytes.length);
            exchange.getResponseBody().write(bytes);
            exchange.close();
            answered.incrementAndGet();
        });
        other.start();
        try {
            System.setProperty(URL.SERVER_URL_PROPERTY, "http://127.0.0.1:" + other.getAddress().getPort());
            ActivityDetailReplenishMore page = open();
            ListView list = page.findViewById(R.id.booklist_lv);
            // Once the bad answer is in, the URL goes back to the test backend; scrolling must
            // then be able to ask for the page again.
            Backend.idleUntil(() -> answered.get() == 1);
            System.setProperty(URL.SERVER_URL_PROPERTY, server);

            Field f = AbsListView.class.getDeclaredField("mOnScrollListener");
            f.setAccessible(true);
            AbsListView.OnScrollListener scroll = (AbsListView.OnScrollListener) f.get(list);
            // The scroll calls repeat on each poll until two rows appear, so the test does not
            // depend on when the page accepts a new request; one visible of one puts the end in
            // view.
            Backend.idleUntil(() -> {
                scroll.onScroll(list, 0, 1, 1);
                scroll.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
                return rows(list).getCount() == 2;
            });
        } finally {
            // Stopped in finally so the port is freed even when the wait fails.
            other.stop(0);
        }
    }

    @Test
    public void anAnswerThatIsNotOkLetsScrollingAskAgain() throws Exception {
        // Well-formed JSON whose code is not 0.
        scrollingRetriesAfter("{\"code\":5,\"msg\":\"busy\"}");
    }

    @Test
    public void aMalformedAnswerLetsScrollingAskAgain() throws Exception {
        // A reply that is not JSON at all.
        scrollingRetriesAfter("<html>busy</html>");
    }
}
