/*
 * Calls the account classes directly against a fresh stub server for each test and asserts on what
 * their callbacks deliver, not on screens. Each test starts the stub and points the app at it
 * through the server URL system property. It then repeats the application's context attach step so
 * the app uses the new address; teardown stops the stub and clears the property. Requests complete
 * asynchronously, so results go into AtomicReferences that Backend.await reads. Account state is
 * read from the Account singleton, which carries over from test to test.
 */
package account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;

import com.torbedor.iReader.account.Account;
import com.torbedor.iReader.account.AccountPWDChanger;
import com.torbedor.iReader.account.AccountService;
import com.torbedor.iReader.account.AuthToken;
import com.torbedor.iReader.account.BindPhoneRequester;
import com.torbedor.iReader.account.IAccountChangeCallback;
import com.torbedor.iReader.account.Login.ui.AuthorActivity;
import com.torbedor.iReader.account.LoginType;
import com.torbedor.iReader.account.PwdChangeListener;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.IreaderApplication;
import com.torbedor.iReader.app.URL;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.HashMap;
import java.util.concurrent.atomic.AtomicReference;

import account.auth.AuthTokenRequester;
import account.auth.AccountLoginer;
import app.login2.SmsSender;
import account.auth.QrLoginTask;
import account.auth.UserInfoCallback;
import account.auth.UserInfoRequester;
import auth.AuthCallback;
import com.vellelor.cata.zyts.shelfsign.ShelfSignFetcher;
import com.vellelor.cata.zyts.shelfsign.SignInfo;
import stubserver.StubServer;
import testing.Backend;

/**
 * The account part's jobs against the backend replacement: password sign-in (and a wrong
 * password), the profile, the open-platform token refresh, another app's authorization screen,
 * QR sign-in, password change, phone binding with an SMS code, SMS sign-in, the sign-in calendar,
 * a profile update, logout.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = IreaderApplication.class)
public class AccountJobsTest {

    private String server;

    @Before
    public void setUp() {
        // StubServer.start returns the base address that the app's server URL property must hold.
        server = StubServer.start();
        System.setProperty(URL.SERVER_URL_PROPERTY, server);
        // Repeated after the property is set, since each test has its own server address.
        APP.onApplicationAttachBaseContext(RuntimeEnvironment.getApplication());
    }

    @After
    public void tearDown() {
        // Stops the server before clearing the property, which undoes setUp in reverse order.
        StubServer.stop();
        System.clearProperty(URL.SERVER_URL_PROPERTY);
    }

    @Test
    public void passwordLoginSignsInAndAWrongPasswordIsRefused() throws Exception {
        // Backend.signIn returns the server's code: 0 means signed in, and any other value is a
        // refusal.
        assertNotEquals(0, Backend.signIn("u1001", "wrong-1001"));

        assertEquals(0, Backend.signIn("u1001", "reader-1001"));
        assertEquals("u1001", Account.getInstance().getUserName());
        assertTrue(Account.getInstance().isLoggedIn());
    }

    @Test
    public void profileAndTokenRefreshFollowTheSession() throws Exception {
        assertEquals(0, Backend.signIn("u1002", "reader-1002"));

        final AtomicReference<Bundle> profile = new AtomicReference<>();
        UserInfoRequester info = new UserInfoRequester();
        info.setListener(new UserInfoCallback() {
            public void onStart() {
            }

            public void onResult(boolean success, Bundle result) {
                // The success flag rides inside the result Bundle, so one reference carries both.
                // This relies on result being non-null on failure too.
                result.putBoolean("ok", success);
                profile.set(result);
            }
        });
        info.requestUserInfo();
        // Backend.await blocks until the callback has set the reference and then returns its
        // value.
        assertTrue(Backend.await(profile).getBoolean("ok"));
        // These values come from the stub's stored profile for u1002.
        assertEquals("夜读者", profile.get().getString("nick"));
        assertEquals("13800000002", profile.get().getString("phone"));

        // Two requests for the same app must give the same uid but a different token each time, so
        // a refresh issues a new token instead of handing back the first one.
        AuthToken first = requestToken();
        AuthToken second = requestToken();
        assertEquals(first.getUid(), second.getUid());
        assertNotEquals(first.getToken(), second.getToken());
        assertTrue(second.getExpire() > 0);
    }

    private static AuthToken requestToken() throws Exception {
        final AtomicReference<AuthToken> got = new AtomicReference<>();
        // Uses the same app id and signature hash that the authorization test sends through
        // AuthorActivity.
        new AuthTokenRequester().requestAuthToken("app.one", "com.example.one", "hash1", new AuthCallback() {
            public void onStart() {
            }

            public void onResult(boolean success, int code, AuthToken token, String msg) {
                assertTrue("code " + code, success);
                got.set(token);
            }
        });
        return Backend.await(got);
    }

    @Test
    public void authorizationWaitsForTheUsersPress() throws Exception {
        Account.getInstance().refreshAccount(RuntimeEnvironment.getApplication(), null);   // as the app's start does
        assertEquals(0, Backend.signIn("u1002", "reader-1002"));
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AuthorActivity.class);
        intent.putExtra(AuthorActivity.EXTRA_APP_ID, "app.one");
        intent.putExtra(AuthorActivity.EXTRA_PACKAGE_NAME, RuntimeEnvironment.getApplication().getPackageName());
        intent.putExtra(AuthorActivity.EXTRA_PACKAGE_SIGN, "hash1");
        intent.putExtra(AuthorActivity.EXTRA_AUTH_FLAG, 1);
        // setup() takes the screen through create, start, resume and visible, so it begins its
        // request at once.
        AuthorActivity screen = Robolectric.buildActivity(AuthorActivity.class, intent).setup().get();
        // The flag is static and may be left set by an earlier test. Resetting it here means a
        // later true can come only from this screen's confirmation.
        AccountService.authSuccess = false;
        // FLAG_DONE in the screen's state flags marks its request to the server as finished.
        Backend.idleUntil(() -> (screen.stateFlags & AuthorActivity.FLAG_DONE) != 0);

        // The screen stays open past its three seconds until the user agrees.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        assertFalse(screen.isFinishing());
        assertFalse(AccountService.authSuccess);

        // The screen finishes, sets authSuccess and holds a valid token for app.one only after
        // this press.
        screen.findViewById(com.vellelor.cata.zyts.R.id.btn_author_submit).performClick();
        assertTrue(screen.isFinishing());
        assertTrue(AccountService.authSuccess);
        assertTrue(AccountService.tokenCache.get("app.one").isValid());
    }

    @Test
    public void qrLoginIsConfirmedOnceBySignedInUser() throws Exception {
        assertEquals(0, Backend.signIn("u1001", "reader-1001"));
        final AtomicReference<Integer> status = new AtomicReference<>();
        HashMap<String, String> scanned = new HashMap<>();
        // The scanned code's data arrives as a map, and qr_id identifies the login request being
        // confirmed.
        scanned.put("qr_id", "desk-42");
        new QrLoginTask(scanned).start(s -> status.set(s));
        // Status 1 is what the task reports once the signed-in user has confirmed.
        assertEquals(1, (int) Backend.await(status));
    }

    @Test
    public void passwordChangeNeedsTheOldPassword() throws Exception {
        assertEquals(0, Backend.signIn("u1001", "reader-1001"));
        // The change is refused when the old password is wrong.
        assertFalse(changePassword("not-mine1", "newpass2024"));
        assertTrue(changePassword("reader-1001", "newpass2024"));
        // After the change, the old password no longer signs in and the new one does, so the
        // change reached the server and not only local state.
        assertNotEquals(0, Backend.signIn("u1001", "reader-1001"));
        assertEquals(0, Backend.signIn("u1001", "newpass2024"));
    }

    private static boolean changePassword(String old, String now) throws Exception {
        final AtomicReference<Boolean> ok = new AtomicReference<>();
        AccountPWDChanger changer = new AccountPWDChanger();
        changer.setListener(new PwdChangeListener() {
            public void onStart() {
            }

            public void onResult(boolean success, int code, String message) {
                ok.set(success);
            }
        });
        changer.changePassword(old, now);
        return Backend.await(ok);
    }

    @Test
    public void phoneBindsWithTheCodeSentToIt() throws Exception {
        assertEquals(0, Backend.signIn("u1002", "reader-1002"));
        String phone = "13900000077";
        // No code has been sent to this phone yet, so any code fails.
        assertFalse(bindPhone(phone, "000000"));

        // The code is requested with a raw form POST to the stub's SMS endpoint.
        // StubServer.smsCode then reads back the code the stub issued for that phone.
        HttpURLConnection c = (HttpURLConnection) new java.net.URL(server + "/taiji_user/open/sms/sendSms").openConnection();
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        try (OutputStream out = c.getOutputStream()) {
            out.write(("phone=" + phone).getBytes(StandardCharsets.UTF_8));
        }
        assertEquals(200, c.getResponseCode());
        String code = StubServer.smsCode(phone);
        assertNotNull(code);
        assertTrue(bindPhone(phone, code));
    }

    private static boolean bindPhone(String phone, String code) throws Exception {
        final AtomicReference<Boolean> ok = new AtomicReference<>();
        BindPhoneRequester bind = new BindPhoneRequester();
        // The callback only records success; errmsg is ignored.
        bind.setCallback((success, errmsg) -> ok.set(success));
        bind.submitPhone(phone, code);
        return Backend.await(ok);
    }

    @Test
    public void smsLoginTakesOnlyTheCodeSentToThePhone() throws Exception {
        String phone = "13900000088";
        final AtomicReference<String> sent = new AtomicReference<>();
        SmsSender.sendSms(phone, new SmsSender.SmsCallback() {
            public void onFailure(int code, String message) {
                // The failure code is kept in the value, so a failed assertion shows why sending
                // failed.
                sent.set("fail " + code);
            }

            public void onSuccess(String data) {
                sent.set("ok");
            }

            // The request URL is not needed here.
            public void onRequestUrl(String url) {
            }
        });
        assertEquals("ok", Backend.await(sent));
        String code = StubServer.smsCode(phone);
        assertNotNull(code);

        // A code other than the one sent is refused.
        assertNotEquals(0, smsLogin(phone, "0000000"));
        assertEquals(0, smsLogin(phone, code));
        // After an SMS sign-in, the user token holds the phone number.
        assertEquals(phone, Account.getInstance().getUserToken());
        assertTrue(Account.getInstance().isRegistered());

        // The code works once.
        assertNotEquals(0, smsLogin(phone, code));
    }

    @Test
    public void smsLoginFailsWhenTheServerCannotBeReached() throws Exception {
        // The server is stopped before the request, so the login must report a failure and not
        // leave Backend.await waiting.
        StubServer.stop();
        assertNotEquals(0, smsLogin("13900000089", "123456"));
    }

    /** Signs in by phone and SMS code as the login screen does; the server's code (0 on success). */
    private static int smsLogin(String phone, String code) throws Exception {
        final AtomicReference<Integer> got = new AtomicReference<>();
        AccountLoginer loginer = new AccountLoginer();
        // Maps the outcome to one int: success gives 0, failure with errno 5 gives 5, and failure
        // with errno 0 gives -1, so every failure is non-zero.
        loginer.setListener((success, response, errno, errMsg, psid, isNewPhone, isMerged) ->
                got.set(success ? 0 : (errno == 0 ? -1 : errno)));
        // The SMS code goes where a password would; the last argument is left null.
        loginer.login(LoginType.Phone, phone, code, null);
        return Backend.await(got);
    }

    @Test
    public void signCalendarShowsTheSignedInUsersDay() throws Exception {
        assertEquals(0, Backend.signIn("u1002", "reader-1002"));
        final AtomicReference<SignInfo> got = new AtomicReference<>();
        new ShelfSignFetcher().fetch(info -> got.set(info), false);
        // The stub's calendar for u1002 is not yet signed today and shows three days signed.
        assertFalse(Backend.await(got).isSigned);
        assertEquals("已签到3天", got.get().desc);
    }

    @Test
    public void profileUpdateKeepsTheSession() throws Exception {
        assertEquals(0, Backend.signIn("u1002", "reader-1002"));
        Account account = Account.getInstance();
        String session = account.getSessionKey();
        // Passes the account's own user name, type, zyeid and phone with empty avatar values. Only
        // the nickname changes, from the server's 夜读者 to 晨读者.
        account.updateAccountWithAvatar("", "", "u1002", account.getUserType(), "晨读者", "13800000002",
                account.getZyeid(), "wx-1002");
        assertEquals("u1002", account.getUserName());
        assertEquals("晨读者", account.getNickname());
        assertEquals(session, account.getSessionKey());
        assertTrue(account.isLoggedIn());
    }

    @Test
    public void logoutEndsTheSession() throws Exception {
        assertEquals(0, Backend.signIn("u1001", "reader-1001"));
        assertTrue(Account.getInstance().isLoggedIn());
        shadowOf(Looper.getMainLooper()).idle();   // the sign-in's own change notice (posted) goes first
        final AtomicReference<String> changed = new AtomicReference<>();
        IAccountChangeCallback watcher = new IAccountChangeCallback() {
            public boolean onBeforeAccountChange(String oldAccount, String newAccount) {
                return true;
            }

            public boolean onAfterAccountChange(String oldAccount, String newAccount) {
                // compareAndSet keeps only the first notice, so a later change cannot overwrite
                // the logout's.
                changed.compareAndSet(null, oldAccount + "->" + newAccount);
                return true;
            }
        };
        Account.getInstance().addChangeCallback(watcher);
        try {
            Account.getInstance().logout(true);
            assertFalse(Account.getInstance().isLoggedIn());
            assertEquals("", Account.getInstance().getSessionKey());
            // Logout reports the old user name changing to an empty one.
            assertEquals("u1001->", Backend.await(changed));
        } finally {
            // Removed in finally because the Account singleton outlives the test and would
            // otherwise keep calling this watcher.
            Account.getInstance().removeChangeCallback(watcher);
        }
    }
}
