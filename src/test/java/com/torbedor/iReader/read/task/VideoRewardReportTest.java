/*
 * Reports reward-video packets through VideoRewardManager against a StubServer started by the
 * test. The server's address is passed in the URL.SERVER_URL_PROPERTY system property and cleared
 * after each test. The report helper turns the async callback into a string and waits on a latch
 * while idling the main looper. Repeating a packet at the same position gives error 20001, while a
 * different position is accepted.
 */
package com.torbedor.iReader.read.task;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.torbedor.iReader.account.Account;
import com.torbedor.iReader.app.IreaderApplication;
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
 * The report of a reward video's red packet (VideoRewardManager.reportReward) against the backend
 * replacement: a packet counts once a day at each position.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class VideoRewardReportTest {

    @After
    public void tearDown() {
        // Clearing the property keeps the stub's address from reaching later tests in the same
        // JVM.
        System.clearProperty(URL.SERVER_URL_PROPERTY);
    }

    /**
     * Returns ok, or the error code and message joined by a space; it returns null if neither
     * callback came within 200 rounds of 50 ms.
     */
    private static String report(String id, String position) throws InterruptedException {
        final String[] result = new String[1];
        final CountDownLatch done = new CountDownLatch(1);
        VideoRewardManager.getInstance().reportReward(id, position, new VideoRewardManager.RewardCallback() {
            @Override
            public void onLoadSuccess() {
                result[0] = "ok";
                done.countDown();
            }

            @Override
            public void onError(int code, String msg) {
                result[0] = code + " " + msg;
                done.countDown();
            }
        });
        // Each round waits up to 50 ms on the latch and then runs main-looper tasks, so a callback
        // posted to the main thread can arrive.
        for (int i = 0; i < 200 && !done.await(50, TimeUnit.MILLISECONDS); i++) {
            shadowOf(Looper.getMainLooper()).idle();
        }
        return result[0];
    }

    @Test
    public void aPacketIsReportedOncePerPosition() throws Exception {
        // The account reaches IreaderApplication.getInstance(); an instance on the test's context
        // stands for it, without the app's start-up.
        Backend.bareApplication();
        System.setProperty(URL.SERVER_URL_PROPERTY, StubServer.start());
        // The account gets the user name u_video_1, with an empty second argument, before any
        // report.
        Account.getInstance().updateUserName("u_video_1", "");

        assertEquals("ok", report("rp1", "chapter_end"));
        // With the same id and position a second time, the stub answers code 20001 with 已上报
        // (already reported).
        assertEquals("20001 已上报", report("rp1", "chapter_end"));
        assertEquals("ok", report("rp1", "shelf"));
    }
}
