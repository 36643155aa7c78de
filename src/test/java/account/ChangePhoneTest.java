package account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;

import com.torbedor.iReader.account.Account;
import com.torbedor.iReader.account.Login.ui.LoginActivity;
import com.torbedor.iReader.bookshelf.ui.ActivityBookShelf;
import com.torbedor.iReader.ui.activity.ActivityContainer;
import com.vellelor.cata.zyts.R;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;
import testing.Backend;
import testing.MainScreen;
import testing.MinePage;
import testing.ServerTest;
import testing.ShelfScreens;

/**
 * The account page's "change phone" (its script calls the bridge's changePhone): the code sent to
 * the new phone makes it the signed-in user's phone, and the account page, handed the sign-in
 * screen's result, closes; a wrong code is refused.
 */
public class ChangePhoneTest extends ServerTest {

    @After
    public void tearDown() {
        ShelfScreens.closeShelf();
    }

    @Test
    public void theNewPhoneBecomesTheSignedInUsersPhone() throws Exception {
        ActivityBookShelf main = MinePage.signedIn("13800000001");
        ActivityContainer page = MinePage.accountCommand(main, "changePhone");
        Intent started = MainScreen.started(page, LoginActivity.class);
        ActivityController<LoginActivity> screen = Robolectric.buildActivity(LoginActivity.class, started).setup();
        LoginActivity change = screen.get();
        MainScreen.idle(1000);

        MinePage.submitCode(change, "13900000352", "0000000");   // codes sent are six digits
        Backend.idleUntil(() -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(change.isFinishing());

        ((EditText) change.findViewById(R.id.login_pcode_code)).setText(StubServer.smsCode("13900000352"));
        change.findViewById(R.id.login_pcode_submit).performClick();
        Backend.idleUntil(change::isFinishing);
        assertEquals("u1001", Account.getInstance().getUserName());
        assertEquals("13900000352", Account.getInstance().getUserToken());

        // closed, as Android does; its result (request 28672) closes the account page
        screen.pause().stop().destroy();
        shadowOf(page).receiveResult(started, shadowOf(change).getResultCode(), shadowOf(change).getResultIntent());
        MainScreen.idle(500);
        assertTrue(page.isFinishing());
    }
}
