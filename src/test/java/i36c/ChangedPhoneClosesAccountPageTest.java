package i36c;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.torbedor.iReader.account.Account;
import com.torbedor.iReader.account.Login.ui.LoginActivity;
import com.torbedor.iReader.bookshelf.ui.ActivityBookShelf;
import com.torbedor.iReader.online.ui.CustomWebView;
import com.torbedor.iReader.ui.activity.ActivityContainer;
import com.vellelor.cata.zyts.R;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import testing.Backend;
import testing.MainScreen;
import testing.MinePage;
import testing.ServerTest;
import testing.ShelfScreens;

/**
 * The account page that started "change phone" gets the sign-in screen's result (request 28672)
 * once the new phone is taken, and closes: its account data are the old phone's.
 */
public class ChangedPhoneClosesAccountPageTest extends ServerTest {

    @After
    public void tearDown() {
        ShelfScreens.closeShelf();
    }

    @Test
    public void theAccountPageClosesOnceTheNewPhoneIsTaken() throws Exception {
        ActivityBookShelf main = MinePage.signedIn("13800000001");
        MainScreen.idle(1000);
        main.findViewById(R.id.me_list_item_account).performClick();
        ActivityContainer page = Robolectric.buildActivity(ActivityContainer.class, MainScreen.started(main, ActivityContainer.class)).setup().get();
        ShelfScreens.find(page.getWindow().getDecorView(), CustomWebView.class).getJavascriptAction()
                .do_command("{\"Action\":\"changePhone\"}");
        MainScreen.idle(100);
        Intent started = MainScreen.started(page, LoginActivity.class);
        ActivityController<LoginActivity> change = Robolectric.buildActivity(LoginActivity.class, started).setup();
        MainScreen.idle(1000);
        MinePage.submitCode(change.get(), "13900000353", null);   // the code sent
        Backend.idleUntil(change.get()::isFinishing);
        change.pause().stop().destroy();                           // closed, as Android does
        assertEquals("13900000353", Account.getInstance().getUserToken());

        shadowOf(page).receiveResult(started, shadowOf(change.get()).getResultCode(), shadowOf(change.get()).getResultIntent());
        MainScreen.idle(500);
        assertTrue(page.isFinishing());
    }
}
