/*
 * Covers both branches of Account.logoutWithCallback against the stub server, each after a real
 * sign-in as u1001. With force, the listener must get onClearing and a successful onClearFinished.
 * The account must then hold a non-empty user name other than u1001. Without force, only the
 * session key is emptied and the user name stays. Neither listener method has run by the time the
 * call returns.
 */
package accountjobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.torbedor.iReader.account.Account;
import com.torbedor.iReader.account.AccountClearListener;
import com.torbedor.iReader.account.K12RegisterManager;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.IreaderApplication;
import com.torbedor.iReader.app.URL;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.lang.reflect.Field;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

import stubserver.StubServer;
import testing.Backend;

/**
 * Logout with a callback (Account.logoutWithCallback): a forced logout gives the device its own
 * account again (K12RegisterManager against the backend replacement) and tells the listener.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = IreaderApplication.class)
public class LogoutCallbackTest {

    @Before
    public void setUp() throws Exception {
        // Each test starts its own stub server and points the app at it through this system
        // property, which tearDown clears.
        System.setProperty(URL.SERVER_URL_PROPERTY, StubServer.start());
        // Attaching comes after the property is set, so anything the app reads while attaching
        // already sees the stub server's address.
        APP.onApplicationAttachBaseContext(RuntimeEnvironment.getApplication());
        // Registrations closer than 20 s to the last one (of any earlier test too) are dropped.
        Field last = K12RegisterManager.class.getDeclaredField("lastRequestTime");
        last.setAccessible(true);
        // The field is static, hence the null receiver. Zero places the last registration far
        // enough back for this test's registration to go through.
        last.setLong(null, 0L);
    }

    @After
    public void tearDown() {
        StubServer.stop();
        System.clearProperty(URL.SERVER_URL_PROPERTY);
    }

    @Test
    public void forcedLogoutRegistersTheDeviceAccountAndTellsTheListener() throws Exception {
        assertEquals(0, Backend.signIn("u1001", "reader-1001"));
        final AtomicBoolean clearing = new AtomicBoolean();
        // The reference stays null until onClearFinished runs, so a missing call is told apart
        // from a failed one, and the success value itself is what gets asserted.
        final AtomicReference<Boolean> finished = new AtomicReference<>();
        Account.getInstance().logoutWithCallback(true, new AccountClearListener() {
            public void onClearing() {
                clearing.set(true);
            }

            public void onClearFinished(boolean success, int responseCode) {
                finished.set(success);
            }
        });
        // The callbacks come after network work, so the test waits for onClearFinished before
        // checking that onClearing ran too.
        assertTrue(Backend.await(finished));
        assertTrue(clearing.get());
        String name = Account.getInstance().getUserName();
        assertFalse(name == null || name.isEmpty());
        // A non-empty name other than u1001 shows that the device registered an account of its
        // own.
        assertNotEquals("u1001", name);
    }

    @Test
    public void logoutWithoutForceOnlyEndsTheSession() throws Exception {
        assertEquals(0, Backend.signIn("u1001", "reader-1001"));
        final AtomicBoolean called = new AtomicBoolean();
        Account.getInstance().logoutWithCallback(false, new AccountClearListener() {
            public void onClearing() {
                called.set(true);
            }

            public void onClearFinished(boolean success, int responseCode) {
                called.set(true);
            }
        });
        // Checked right after the call returns: the session key is empty while the user name is
        // kept.
        assertEquals("", Account.getInstance().getSessionKey());
        assertEquals("u1001", Account.getInstance().getUserName());
        // In the non-forced case, neither listener method has been called by this point.
        assertFalse(called.get());
    }
}
