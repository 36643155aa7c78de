/*
 * Drives VideoUnlock.unlock against the stub server and turns each callback into a string: a
 * success reads "unlocked n" and a failure reads the code, a space and the message. The test sets
 * the server URL through a system property, and tearDown clears it so it does not reach other
 * tests.
 */
package com.torbedor.iReader.ad.video;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.torbedor.iReader.account.Account;
import com.torbedor.iReader.app.URL;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import stubserver.StubServer;
import testing.Backend;

/**
 * The chapters a watched reward video unlocks (VideoUnlock.unlock and UnlockCallback) against the
 * backend replacement.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class VideoUnlockTest {

    @After
    public void tearDown() {
        System.clearProperty(URL.SERVER_URL_PROPERTY);
    }

    /**
     * Waits at most 200 rounds of 50 ms, about ten seconds, and idles the main looper between
     * waits so that callbacks posted there can run. It returns null if neither callback fires in
     * time.
     */
    private static String unlock(String bookId, int num, String afterChapter) throws InterruptedException {
        final String[] result = new String[1];
        final CountDownLatch done = new CountDownLatch(1);
        VideoUnlock.unlock(bookId, num, afterChapter, new VideoUnlock.RewardCallback() {
            @Override
            public void onSuccess(int n) {
                result[0] = "unlocked " + n;
                done.countDown();
            }

            @Override
            public void onFail(int code, String msg) {
                result[0] = code + " " + msg;
                done.countDown();
            }
        });
        for (int i = 0; i < 200 && !done.await(50, TimeUnit.MILLISECONDS); i++) {
            shadowOf(Looper.getMainLooper()).idle();
        }
        return result[0];
    }

    @Test
    public void aWatchedVideoUnlocksTheNextChapters() throws Exception {
        Backend.bareApplication();
        System.setProperty(URL.SERVER_URL_PROPERTY, StubServer.start());
        // A user name is set before unlocking. Asking for 0 chapters brings the server's parameter
        // error back through onFail as code 10001 and its message.
        Account.getInstance().updateUserName("u_unlock_1", "");

        assertEquals("unlocked 2", unlock("1001", 2, "5"));
        assertEquals("10001 参数错误", unlock("1001", 0, "5"));
    }
}
