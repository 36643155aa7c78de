package accountjobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.CheckBox;
import android.widget.EditText;

import com.torbedor.iReader.account.Account;
import com.torbedor.iReader.account.Login.model.LoginBroadReceiver;
import com.torbedor.iReader.account.Login.ui.LoginActivity;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.IreaderApplication;
import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.idea.ActionManager;
import com.torbedor.iReader.tools.Util;
import com.vellelor.cata.zyts.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.lang.reflect.Field;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.UnaryOperator;

import account.auth.LoginLauncher;
import stubserver.StubServer;
import testing.Backend;

/**
 * Sign-in through the login screen (LoginActivity, opened by LoginLauncher) with a phone and the
 * SMS code the backend replacement sent: the screen closes signed in and the work that waited for
 * the sign-in runs; a wrong code is refused; closing it without signing in drops that work.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = IreaderApplication.class)
public class LoginActivityTest {

    /** The login screen the test opened: destroyed after it, as leaving the screen does, so its receiver leaves ActionManager. */
    private ActivityController<LoginActivity> loginScreen;

    @Before
    public void setUp() throws Exception {
        System.setProperty(URL.SERVER_URL_PROPERTY, StubServer.start());
        APP.onApplicationAttachBaseContext(RuntimeEnvironment.getApplication());
        // Taps closer than 200 ms to the last one (of any earlier test too) count as repeats.
        Field lastClick = Util.class.getDeclaredField("sLastClickTime");
        lastClick.setAccessible(true);
        lastClick.setLong(null, 0L);
    }

    @After
    public void tearDown() {
        if (loginScreen != null) {
            loginScreen.destroy();
        }
        StubServer.stop();
        System.clearProperty(URL.SERVER_URL_PROPERTY);
    }

    /** Opens the login screen from a host screen, with onLoggedIn waiting for the sign-in. */
    private LoginActivity openLogin(Runnable onLoggedIn) {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        LoginLauncher.launchLoginThen(host, onLoggedIn);
        Intent started = shadowOf(host).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), started.getComponent().getClassName());
        loginScreen = Robolectric.buildActivity(LoginActivity.class, started).setup();
        LoginActivity login = loginScreen.get();
        shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.SECONDS);
        return login;
    }

    /** From the first page to the phone page; types the phone, asks a code, types code(sent), submits. */
    private static void submitPhoneAndCode(LoginActivity activity, String phone, UnaryOperator<String> code)
            throws Exception {
        ((CheckBox) activity.findViewById(R.id.login_wx_privacy)).setChecked(true);
        activity.findViewById(R.id.login_wx_phone).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ((EditText) activity.findViewById(R.id.login_pcode_phone)).setText(phone);
        activity.findViewById(R.id.login_pcode_send).performClick();
        Backend.idleUntil(() -> StubServer.smsCode(phone) != null);
        ((EditText) activity.findViewById(R.id.login_pcode_code)).setText(code.apply(StubServer.smsCode(phone)));
        ((CheckBox) activity.findViewById(R.id.login_pcode_privacy)).setChecked(true);
        activity.findViewById(R.id.login_pcode_submit).performClick();
    }

    @Test
    public void phoneAndSmsCodeSignInRunsTheWaitingWork() throws Exception {
        String phone = "13900000078";
        AtomicBoolean ran = new AtomicBoolean();
        LoginActivity activity = openLogin(() -> ran.set(true));
        submitPhoneAndCode(activity, phone, sent -> sent);

        Backend.idleUntil(ran::get);
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals(phone, Account.getInstance().getUserToken());
        assertNull(LoginLauncher.pendingCallback);
    }

    @Test
    public void aOneClickSignInRunsTheWaitingWork() throws Exception {
        AtomicBoolean ran = new AtomicBoolean();
        LoginActivity activity = openLogin(() -> ran.set(true));
        assertEquals(0, Backend.signIn("u1001", "reader-1001"));
        // The one-click sign-in tells the screen through the login-finish broadcast (QuickLoginManager).
        Intent done = new Intent(LoginBroadReceiver.ACTION_LOGIN_FINISH);
        done.putExtra(LoginBroadReceiver.EXTRA_LOGIN_SUCCESS, true);
        done.putExtra(LoginBroadReceiver.EXTRA_NEED_FINISH_ANIMATION, true);
        ActionManager.sendBroadcast(done);

        Backend.idleUntil(ran::get);
        assertTrue(activity.isFinishing());
        assertNull(LoginLauncher.pendingCallback);
    }

    @Test
    public void aWrongSmsCodeIsRefusedAndTheScreenStays() throws Exception {
        String phone = "13900000079";
        AtomicBoolean ran = new AtomicBoolean();
        LoginActivity activity = openLogin(() -> ran.set(true));
        submitPhoneAndCode(activity, phone, sent -> "000000".equals(sent) ? "111111" : "000000");

        EditText code = activity.findViewById(R.id.login_pcode_code);
        Backend.idleUntil(() -> code.getText().length() == 0);   // the refused code is cleared
        assertFalse(activity.isFinishing());
        assertFalse(phone.equals(Account.getInstance().getUserToken()));
        assertFalse(ran.get());
    }

    @Test
    public void closingWithoutSigningInDropsTheWaitingWork() throws Exception {
        AtomicBoolean ran = new AtomicBoolean();
        LoginActivity activity = openLogin(() -> ran.set(true));
        activity.onNavigationClick(activity.contentLayout);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
        assertNull(LoginLauncher.pendingCallback);
        assertFalse(ran.get());
    }
}
