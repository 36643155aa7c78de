/*
 * Drives the login and related screens through their views as a user would, against the stub
 * server from ServerTest, and checks both the Account singleton and what later screens show. Each
 * test starts from a bare host activity made current for the app, with the account loaded and a
 * static throttle cleared. LoginLauncher or a web page command asks the host to start
 * LoginActivity, and started() builds that activity from the recorded intent. Helpers type into
 * fields, tap buttons and wait on async results with Backend.idleUntil. The static last-click time
 * is reset by reflection so that a test's taps in a row are not dropped as repeats.
 */
package account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.CheckBox;
import android.widget.EditText;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import org.robolectric.shadows.ShadowView;

import androidx.appcompat.app.AlertDialog;
import com.torbedor.iReader.View.box.Line_SlideText;
import com.torbedor.iReader.setting.ui.ActivityMySetting;
import org.robolectric.shadows.ShadowDialog;

import androidx.viewpager.widget.ViewPager;

import com.torbedor.iReader.account.Account;
import com.torbedor.iReader.account.K12RegisterManager;
import com.torbedor.iReader.read.task.ReadTaskManager;
import com.torbedor.iReader.bookshelf.manager.MainTabConfig;
import com.torbedor.iReader.bookshelf.ui.ActivityBookShelf;
import com.torbedor.iReader.ui.fragment.base.BaseFragment;
import com.torbedor.iReader.ui.view.mine.MineHeadView;
import com.torbedor.iReader.View.box.NightAnimateMainTabFrameLayout;
import org.robolectric.util.ReflectionHelpers;
import com.torbedor.iReader.account.Login.ui.LoginActivity;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.online.ui.CustomWebView;
import com.torbedor.iReader.tools.Util;
import com.torbedor.iReader.ui.view.DeleteEditText;
import com.vellelor.cata.zyts.R;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

import account.auth.LoginLauncher;
import stubserver.StubServer;
import testing.Backend;
import testing.ShelfScreens;
import testing.ServerTest;

/**
 * The login screen's jobs, each from LoginActivity as the app opens it: phone + SMS code and
 * password sign-in (a wrong password refused), binding a phone to the signed-in account, and the
 * web page's password change.
 */
public class AccountPagesTest extends ServerTest {

    private Activity host;

    @Before
    public void openHost() throws Exception {
        // A plain Activity is enough as the host, since its shadow records every activity it is
        // asked to start.
        host = Robolectric.buildActivity(Activity.class).setup().get();
        // Made current because the app opens its screens from APP's current activity, and
        // started() reads that activity's intents.
        APP.setCurrActivity(host);
        Account.getInstance().refreshAccount(host, null);   // as the launcher (WelcomeActivity) loads it
        ReflectionHelpers.setStaticField(K12RegisterManager.class, "lastRequestTime", 0L);   // an earlier test's launch registered
    }

    /** Builds the LoginActivity that host was last asked to start. */
    private LoginActivity started() throws Exception {
        // getNextStartedActivity also takes the intent off the queue, so the next call sees only a
        // later start.
        Intent intent = shadowOf(host).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), intent.getComponent().getClassName());
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, intent).setup().get();
        // One second of looper time lets the screen's posted setup run before the test types into
        // it.
        shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.SECONDS);
        // Taps closer than 200 ms to the last one (of any earlier test too) count as repeats.
        ReflectionHelpers.setStaticField(Util.class, "sLastClickTime", 0L);
        return login;
    }

    /** On a code page: asks a code for phone, types it, agrees and submits. */
    private static void submitCode(Activity a, String phone) throws Exception {
        ((EditText) a.findViewById(R.id.login_pcode_phone)).setText(phone);
        // The send tap requests a code from the stub, and the wait ends once the stub has issued
        // one for this phone.
        a.findViewById(R.id.login_pcode_send).performClick();
        Backend.idleUntil(() -> StubServer.smsCode(phone) != null);
        ((EditText) a.findViewById(R.id.login_pcode_code)).setText(StubServer.smsCode(phone));
        ((CheckBox) a.findViewById(R.id.login_pcode_privacy)).setChecked(true);
        // The privacy box is ticked first, so the submit goes straight to sign-in without the
        // terms dialog.
        a.findViewById(R.id.login_pcode_submit).performClick();
    }

    /** From the login screen's first page to the phone page, and a sign-in with phone's code. */
    private void signInByPhone(String phone) throws Exception {
        LoginLauncher.launchLogin(host);
        LoginActivity login = started();
        ((CheckBox) login.findViewById(R.id.login_wx_privacy)).setChecked(true);
        // The tap moves from the first page to the phone-and-code page, and idling lets that page
        // show.
        login.findViewById(R.id.login_wx_phone).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        submitCode(login, phone);
        // The screen finishes only after a successful sign-in, so waiting for that is waiting for
        // the result.
        Backend.idleUntil(login::isFinishing);
    }

    @Test
    public void phoneAndSmsCodeSignInLogsTheAccountIn() throws Exception {
        signInByPhone("13800000001");
        assertEquals("u1001", Account.getInstance().getUserName());
        assertTrue(Account.getInstance().isLoggedIn());

        // The mine tab shows the account with its level from the replacement's stored account.
        ActivityBookShelf main = Robolectric.buildActivity(ActivityBookShelf.class).setup().get();
        // Fragment 0 holds the main tabs; its tab bar is a private field read by reflection.
        BaseFragment tabs = main.getCoverFragmentManager().getFragmentByIndex(0);
        // Reset just before the tab tap, since the sign-in taps moments earlier would make it
        // count as a repeat.
        ReflectionHelpers.setStaticField(Util.class, "sLastClickTime", 0L);
        ((NightAnimateMainTabFrameLayout) ReflectionHelpers.getField(tabs, "tabContainer")).getTabAt(MainTabConfig.MINE_TAB).performClick();
        // The mine page's level text formatted with 3, the level expected for this account.
        String level = main.getString(R.string.mine_level, 3);
        Backend.idleUntil(() -> mineHead(main).contains(level));
        // The head also shows the nickname stored for u1001.
        assertTrue(mineHead(main).contains("晨读者"));
    }

    /** The sign-in screen, its terms ticked and its password login tapped: the password page. */
    private LoginActivity openPasswordPage() throws Exception {
        LoginLauncher.launchLogin(host);
        LoginActivity login = started();
        ((CheckBox) login.findViewById(R.id.login_wx_privacy)).setChecked(true);
        login.findViewById(R.id.login_wx_password).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return login;
    }

    @Test
    public void passwordSignInRefusesAWrongPasswordThenSignsIn() throws Exception {
        LoginActivity login = openPasswordPage();
        ((CheckBox) login.findViewById(R.id.login_password_privacy)).setChecked(true);
        ((EditText) login.findViewById(R.id.login_password_phone)).setText("u1002");
        EditText password = login.findViewById(R.id.login_password_pwd);

        // u1001's password does not match u1002, so this attempt must fail.
        password.setText("reader-1001");
        login.findViewById(R.id.login_password_submit).performClick();
        // The refusal shows as this toast, and the screen stays open for another try.
        Backend.idleUntil(() -> "用户名或密码错误".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(login.isFinishing());

        password.setText("reader-1002");
        login.findViewById(R.id.login_password_submit).performClick();
        Backend.idleUntil(login::isFinishing);
        assertEquals("u1002", Account.getInstance().getUserName());
        assertTrue(Account.getInstance().isLoginSuccess());
    }

    @Test
    public void passwordSignInAskedToAgreeToTheTermsSignsInOnceAgreed() throws Exception {
        LoginActivity login = openPasswordPage();
        ((EditText) login.findViewById(R.id.login_password_phone)).setText("u1002");
        ((EditText) login.findViewById(R.id.login_password_pwd)).setText("reader-1002");
        login.findViewById(R.id.login_password_submit).performClick();   // terms not ticked: the dialog asks
        // Reset so the dialog's button press, right after the submit, is not swallowed as a
        // repeat.
        ReflectionHelpers.setStaticField(Util.class, "sLastClickTime", 0L);
        // Pressing the dialog's right button counts as agreeing, and the login then goes ahead.
        ShadowDialog.getLatestDialog().findViewById(R.id.tip_dialog_right).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.SECONDS);   // the login waits 200 ms for the dialog to close

        Backend.idleUntil(login::isFinishing);
        assertEquals("u1002", Account.getInstance().getUserName());
    }

    @Test
    public void bindPhoneBindsItToTheSignedInAccount() throws Exception {
        assertEquals(0, Backend.signIn("u1002", "reader-1002"));
        // Asks the current activity, host, to open the bind-phone page.
        LoginLauncher.startBindPhoneLogin();
        LoginActivity bind = started();
        submitCode(bind, "13900000251");

        Backend.idleUntil(bind::isFinishing);
        assertEquals("u1002", Account.getInstance().getUserName());
        // The bound phone becomes the account's user token, while the user name stays u1002.
        assertEquals("13900000251", Account.getInstance().getUserToken());
        // The server holds the phone on u1002: a code sign-in with it is u1002's.
        signInByPhone("13900000251");
        assertEquals("u1002", Account.getInstance().getUserName());
    }

    @Test
    public void theWebPagesPasswordChangeChangesItOnTheServer() throws Exception {
        assertEquals(0, Backend.signIn("u1001", "reader-1001"));
        CustomWebView page = new CustomWebView(host);
        // The same JSON command the web page sends. It opens LoginActivity asynchronously, so the
        // wait uses peek, which leaves the intent for started() to consume.
        page.getJavascriptAction().do_command("{\"Action\":\"changePassword\"}");
        Backend.idleUntil(() -> shadowOf(host).peekNextStartedActivity() != null);
        LoginActivity change = started();
        // The change page arrives with the signed-in account's phone already filled in.
        assertEquals("13800000001", ((EditText) change.findViewById(R.id.login_pcode_phone)).getText().toString());
        submitCode(change, "13800000001");

        ViewPager pages = change.findViewById(R.id.login_content);
        Backend.idleUntil(() -> pages.getCurrentItem() == 1);   // on to the old/new password page
        ((DeleteEditText) change.findViewById(R.id.account_block_password_change_oldpwd)).setInputText("reader-1001");
        ((DeleteEditText) change.findViewById(R.id.account_block_password_change_newpwd)).setInputText("reader2001");
        // Submits the old and new passwords typed on the second page.
        change.findViewById(R.id.account_block_password_change_submit).performClick();
        Backend.idleUntil(change::isFinishing);
        // The new password signs in on the server, so the change went through.
        assertEquals(0, Backend.signIn("u1001", "reader2001"));
    }

    @Test
    public void logoutFromTheSettingsReturnsToTheDeviceAccount() throws Exception {
        signInByPhone("13800000001");

        ActivityMySetting settings = Robolectric.buildActivity(ActivityMySetting.class).setup().get();
        // The logout row is found by its title text in the settings screen's views.
        Line_SlideText line = row(settings.getWindow().getDecorView(), settings.getString(R.string.setting_logout));
        assertTrue(line.isShown());
        line.performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The device's own account is registered again.
        Backend.idleUntil(() -> Account.getInstance().getUserName().startsWith("i"));
        // The row hides once no user is signed in.
        assertFalse(line.isShown());
        assertFalse(Account.getInstance().isLoginSuccess());
    }

    @Test
    public void theThirtyDayTaskTypeIsTheStoredAccounts() throws Exception {
        assertEquals(0, Backend.signIn("u1002", "reader-1002"));
        AtomicReference<Boolean> ok = new AtomicReference<>();
        // The first callback runs on success and the second on failure, so the reference says
        // which one happened.
        ReadTaskManager.getInstance().requestThirtyTask(true, () -> ok.set(true), () -> ok.set(false));
        assertEquals(true, Backend.await(ok));
        assertEquals(1, ReadTaskManager.getInstance().getThirtyTaskType().taskType);   // u1002 is a brought-back user: the 7-day task
    }

    /** The settings row under root that shows title. */
    private static Line_SlideText row(View root, String title) {
        // The first match in depth-first order wins, even when another row's text also contains
        // title.
        if (root instanceof Line_SlideText && ShadowView.innerText(root).contains(title)) {
            return (Line_SlideText) root;
        }
        // The loop condition skips plain views, which have no children to search.
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            Line_SlideText found = row(((ViewGroup) root).getChildAt(i), title);
            if (found != null) {
                return found;
            }
        }
        // Null when no row under root shows title.
        return null;
    }

    /** The text of the mine page's head on the main screen ("" before it is made). */
    private static String mineHead(Activity main) {
        MineHeadView head = ShelfScreens.find(main.getWindow().getDecorView(), MineHeadView.class);
        // The head exists only after the mine tab is built, so returning an empty string lets
        // idleUntil keep polling.
        return head == null ? "" : ShadowView.innerText(head);
    }
}
