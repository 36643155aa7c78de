package i36b;

import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.torbedor.iReader.account.Login.ui.LoginActivity;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.read.ui.BookBrowserFragment;
import com.torbedor.iReader.ui.activity.ActivityContainer;
import com.vellelor.cata.zyts.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import testing.Backend;
import testing.MainScreen;
import testing.MinePage;
import testing.ReaderBooks;
import testing.StoreBookScreens;

/**
 * A fee chapter's membership offer tapped by a user not signed in (AccountHelper keeps the order
 * while the sign-in screen is up): once signed in there, the membership's order page opens.
 */
public class SignInFirstTest extends StoreBookScreens {

    @Test
    public void membershipTappedSignedOutOpensItsOrderOnceSignedIn() throws Exception {
        BookBrowserFragment reader = openRecommended("星图测绘员");
        Backend.idleUntil(() -> reader.getChapterCount() == 3);
        tapPage(reader, reader.renderView.getWidth() - 10f);    // on to chapter 2's lock page
        Backend.idleUntil(() -> reader.unlockOrderView != null && reader.unlockOrderView.isShown());
        ReaderBooks.findText(reader.unlockOrderView, APP.getString(R.string.unlock_order_vip)).performClick();

        ActivityController<LoginActivity> login = Robolectric.buildActivity(LoginActivity.class,
                MainScreen.started(reader.getActivity(), LoginActivity.class)).setup();
        MainScreen.idle(1000);
        MinePage.signIn(login, "13800000361");
        MainScreen.idle(1000);
        Intent order = MainScreen.started(reader.getActivity(), ActivityContainer.class);
        assertTrue(order.getStringExtra("url").endsWith("/zyapi/vip/order?bookId=11003&chapterId=2"));
    }
}
