/*
 * Points the app at a stub server, fakes a signed-in account by writing Account's fields through
 * reflection, and checks the message counts for each type that MessageCenterManager fetches. The
 * counts arrive asynchronously, so each check waits through Backend.idleUntil. The second request
 * is sent after a last-visit time is set, and the counts for both types are then expected to drop
 * to zero.
 */
package com.torbedor.iReader.thirdplatform.push;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import com.torbedor.iReader.DB.SPHelper;
import com.torbedor.iReader.DB.SPHelperTemp;
import com.torbedor.iReader.account.Account;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.URL;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

import stubserver.StubServer;
import testing.Backend;

/** The message centre's counts from the server: new messages per type since the last visit. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class MessageCenterCountTest {

    /**
     * The account's session id from before the test, put back in tearDown so later tests see it
     * unchanged.
     */
    private String savedUser;

    @Before
    public void setUp() {
        System.setProperty(URL.SERVER_URL_PROPERTY, StubServer.start());
        APP.onApplicationAttachBaseContext(RuntimeEnvironment.getApplication());
        // Clears both preference singletons so they are rebuilt against this test's application.
        ReflectionHelpers.setStaticField(SPHelper.class, "sInstance", null);
        ReflectionHelpers.setStaticField(SPHelperTemp.class, "sInstance", null);
        // a signed-in account, as Account keeps it (its name under "UserName" too)
        Object user = ReflectionHelpers.getField(Account.getInstance(), "userInfo");
        savedUser = ReflectionHelpers.getField(user, "sessionId");
        ReflectionHelpers.setField(user, "sessionId", "msg_user");
        SPHelper.getInstance().setString("UserName", "msg_user");
        // Marks the account as signed in; tearDown sets it back to false.
        ReflectionHelpers.setField(Account.getInstance(), "loginSuccess", true);
    }

    @After
    public void tearDown() {
        ReflectionHelpers.setField(Account.getInstance(), "loginSuccess", false);
        ReflectionHelpers.setField(ReflectionHelpers.getField(Account.getInstance(), "userInfo"), "sessionId", savedUser);
        StubServer.stop();
        System.clearProperty(URL.SERVER_URL_PROPERTY);
    }

    private static void awaitCount(String type, int expected) throws Exception {
        // Polls until the count for the type equals the expected value, since the request's answer
        // comes back asynchronously.
        Backend.idleUntil(() -> MessageCenterManager.getInstance().getMsgNumForType(type) == expected);
    }

    @Test
    public void countsOfNewMessagesAndNoneAfterTheLastVisit() throws Exception {
        MessageCenterManager.getInstance().requestMsgNum();
        awaitCount("community", 2);
        awaitCount("level", 1);
        // getMsgNum is checked apart from the counts for each type; here it is expected to be 1,
        // not their sum of 3.
        assertEquals(1, MessageCenterManager.getInstance().getMsgNum());

        Thread.sleep(200); // the first request ends (its flag clears) before the next is sent
        // The last-visit time is passed as a string, and the counts from the request after it are
        // expected to drop to 0.
        MessageCenterManager.getInstance().setLastEnterMsgCenterTime("1700000300");
        MessageCenterManager.getInstance().requestMsgNum();
        awaitCount("community", 0);
        awaitCount("level", 0);
    }
}
