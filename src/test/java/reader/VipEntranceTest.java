/*
 * A store book opened by id must show its VIP entrance, and tapping it must open the membership
 * offer. The test starts a stub server and points the app at it through a system property. It then
 * opens store book 11002 and waits until the "VIP免费读" label is both present and visible. Finally
 * it taps the label and checks that the newest dialog is showing and holds the vip_buy_title text.
 */
package reader;

import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.app.Dialog;
import android.view.View;

import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.read.ui.BookBrowserFragment;
import com.vellelor.cata.zyts.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

import stubserver.StubServer;
import testing.Backend;
import testing.ReaderBooks;

/** The VIP entrance: a member book shows it on its page, and its tap offers the membership. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class VipEntranceTest {

    @After
    public void tearDown() {
        ReaderBooks.closeDatabase();
        // Stopping the server and clearing the property keeps the next test in the same JVM from
        // inheriting this server's address.
        StubServer.stop();
        System.clearProperty(URL.SERVER_URL_PROPERTY);
    }

    @Test
    public void aMemberBookShowsTheEntranceWhoseTapOffersTheMembership() throws Exception {
        ReaderBooks.freshApp();
        // The address returned by start() is set before the book is opened, so the book's requests
        // go to the stub server.
        System.setProperty(URL.SERVER_URL_PROPERTY, StubServer.start());
        BookBrowserFragment fragment = ReaderPromotionTest.openStoreBook(11002);   // a member book (books.json)
        Backend.idleUntil(() -> {
            // Each poll first advances the main looper 300 ms so posted UI work can run; isShown
            // also needs every ancestor visible, not just the label in the tree.
            ShadowLooper.idleMainLooper(300, TimeUnit.MILLISECONDS);
            View entrance = ReaderBooks.findText(fragment.getView(), "VIP免费读");
            return entrance != null && entrance.isShown();
        });
        ReaderBooks.findText(fragment.getView(), "VIP免费读").performClick();
        // A second of main-looper time lets the dialog open before getLatestDialog is read.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        Dialog offer = ShadowDialog.getLatestDialog();
        assertTrue(offer.isShowing());
        assertTrue(ReaderBooks.findText(offer.getWindow().getDecorView(), APP.getString(R.string.vip_buy_title)) != null);
    }
}
