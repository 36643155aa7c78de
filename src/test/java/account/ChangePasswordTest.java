/*
 * Drives the change-password flow with touches on a LoginActivity started from the account page:
 * SMS verification first, then the old/new password page. A wrong old password must be refused
 * with the page left open. The right one must then close the page, after which the server accepts
 * only the new password.
 */
package account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static testing.MainScreen.touch;
import static testing.MainScreen.type;

import android.widget.EditText;

import androidx.viewpager.widget.ViewPager;

import com.torbedor.iReader.account.Login.ui.LoginActivity;
import com.torbedor.iReader.bookshelf.ui.ActivityBookShelf;
import com.torbedor.iReader.ui.activity.ActivityContainer;
import com.torbedor.iReader.ui.view.DeleteEditText;
import com.vellelor.cata.zyts.R;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;
import testing.Backend;
import testing.MainScreen;
import testing.MinePage;
import testing.ServerTest;
import testing.ShelfScreens;

/**
 * The account page's change of password, by touches: after the code page, the old and new
 * password fields take a touch and typed text; the page refuses a wrong old password and changes
 * a right one on the server.
 */
public class ChangePasswordTest extends ServerTest {

    /**
     * The shelf opened by MinePage.signedIn is closed after the test, whether it passed or failed.
     */
    @After
    public void tearDown() {
        ShelfScreens.closeShelf();
    }

    @Test
    public void aWrongOldPasswordIsRefusedAndTheRightOneChangesIt() throws Exception {
        ActivityBookShelf main = MinePage.signedIn("13800000001");
        ActivityContainer page = MinePage.accountCommand(main, "changePassword");
        // Robolectric records started activities rather than launching them, so the screen is
        // built from the intent the account page started. The one-second idle lets its pages
        // settle.
        LoginActivity change = Robolectric.buildActivity(LoginActivity.class, MainScreen.started(page, LoginActivity.class)).setup().get();
        MainScreen.idle(1000);

        touch(change.findViewById(R.id.login_pcode_send));                       // the code, to the account's phone
        // The code is sent asynchronously, so the test waits until the stub server holds one for
        // this phone before reading it.
        Backend.idleUntil(() -> StubServer.smsCode("13800000001") != null);
        ((EditText) change.findViewById(R.id.login_pcode_code)).setText(StubServer.smsCode("13800000001"));
        touch(change.findViewById(R.id.login_pcode_privacy));
        touch(change.findViewById(R.id.login_pcode_submit));
        DeleteEditText old = change.findViewById(R.id.account_block_password_change_oldpwd);
        ViewPager pages = change.findViewById(R.id.login_content);
        Backend.idleUntil(() -> pages.getCurrentItem() == 1);                  // on to the old/new password page
        // Frames are drawn until the pager has scrolled exactly one page width, so the second page
        // is fully in place before its fields are touched.
        ShelfScreens.drawFramesUntil(change.getWindow().getDecorView(), () -> pages.getScrollX() == pages.getWidth());

        touch(old);
        // Checking focus before typing makes sure the text typed next goes into the old-password
        // field.
        assertTrue(old.getEditText().isFocused());
        type(change, "not-mine1");
        DeleteEditText fresh = change.findViewById(R.id.account_block_password_change_newpwd);
        touch(fresh);
        assertTrue(fresh.getEditText().isFocused());
        type(change, "reader2001");
        touch(change.findViewById(R.id.account_block_password_change_submit));
        // The refusal is detected by the toast text the page shows for a wrong old password, and
        // the page must still be open.
        Backend.idleUntil(() -> "原密码错误".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(change.isFinishing());

        // The old field still holds the wrong password, so its clear button empties it before the
        // right password is typed.
        touch(old);
        touch(old.findViewById(R.id.clear));                                    // its clear button, shown while it holds text
        type(change, "reader-1001");
        touch(change.findViewById(R.id.account_block_password_change_submit));
        Backend.idleUntil(change::isFinishing);
        // Signing in again through Backend proves the server changed the password: the new one
        // gives 0 and the old one any non-zero result.
        assertEquals(0, Backend.signIn("u1001", "reader2001"));
        assertNotEquals(0, Backend.signIn("u1001", "reader-1001"));
    }
}
