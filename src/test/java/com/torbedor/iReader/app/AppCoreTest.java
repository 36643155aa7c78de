/*
 * Exercises APP, the static hub the screens use. Each test attaches and creates APP on the
 * Robolectric application, and builds TestScreen activities so that APP can track the screen in
 * front. Messages sent through APP reach that screen's handleMessage only after the main looper is
 * idled. Other tests cover PATH's per-book file names, the device id hashing, values stored
 * through AppStatsReporter and FeatureSwitch, and FeatureSwitch's held permission answer, which
 * only dispatchPendingCallback delivers.
 */
package com.torbedor.iReader.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.os.Looper;
import android.os.Message;

import org.robolectric.RuntimeEnvironment;

import com.torbedor.iReader.app.ui.ActivityBase;
import com.vellelor.cata.zyts.permission.FeatureSwitch;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

/**
 * The core that the screens rest on: APP's current screen, messages, toasts and progress dialog;
 * where PATH keeps files; how device ids are hashed; the stores kept in preferences; and when a
 * permission request gives its answer.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AppCoreTest {

    /** A screen that keeps the messages it gets. */
    public static class TestScreen extends ActivityBase {
        /**
         * Keeps the what codes in arrival order, so the test can check that all three sends
         * arrived in the order they were sent.
         */
        final List<Integer> handled = new ArrayList<>();

        @Override
        public boolean handleMessage(Message msg) {
            handled.add(msg.what);
            return true;
        }
    }

    private Application app;

    @Before
    public void setUp() {
        // Both lifecycle hooks are called by hand because the runner uses a plain Application, so
        // nothing else sets APP up.
        app = RuntimeEnvironment.getApplication();
        APP.onApplicationAttachBaseContext(app);
        APP.onApplicationCreated(app);
    }

    @Test
    public void theScreenInFrontGetsTheMessagesAndTheAppTracksForeground() {
        ActivityController<TestScreen> controller = Robolectric.buildActivity(TestScreen.class).setup();
        TestScreen screen = controller.get();
        assertSame(screen, APP.getCurrActivity());
        assertTrue(APP.sIsFontground);

        APP.sendEmptyMessage(7);
        APP.sendMessage(8, "x");
        APP.sendMessage(9, 1, 2);
        // The sends are queued on the main looper; without this idle, handled would still be
        // empty.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of(7, 8, 9), screen.handled);

        controller.pause().stop();
        // Pausing and stopping the only screen puts the app in the background and records a
        // positive background time; destroying it clears the current activity.
        assertFalse(APP.sIsFontground);
        assertTrue(APP.backgroundTime > 0);
        controller.destroy();
        assertNull(APP.getCurrActivity());
    }

    @Test
    public void cancellingTheProgressDialogCallsTheListenerWithItsTagAndHidingDoesNot() {
        Robolectric.buildActivity(TestScreen.class).setup();
        final List<Object> cancelled = new ArrayList<>();
        APP.showProgressDialog("wait", cancelled::add, "task-1");
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        APP.hideProgressDialog();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertTrue(cancelled.isEmpty());

        APP.showProgressDialog("wait", cancelled::add, "task-2");
        // Unlike hideProgressDialog, cancelling calls the listener with the tag given when the
        // dialog was shown. The idle runs any posted work before the check.
        APP.cancelProgressDialog();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of("task-2"), cancelled);
    }

    @Test
    public void toastsAndStringReferences() {
        APP.showToast("hello");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("hello", ShadowToast.getTextOfLatestToast());

        // The entry name is looked up from the id, so "@string/" plus that name resolves to the
        // same text as getString on the id. An unknown name gives the default.
        String name = app.getResources().getResourceEntryName(com.vellelor.cata.zyts.R.string.privacy_dialog_agree);
        assertEquals(app.getString(com.vellelor.cata.zyts.R.string.privacy_dialog_agree),
                APP.getString("@string/" + name, "dflt"));
        assertEquals("dflt", APP.getString("@string/no_such_string_here", "dflt"));
        assertEquals("plain", APP.getString("plain", "plain"));
    }

    @Test
    public void eachBookGetsItsOwnFilesUnderTheWorkFolder() {
        // Two books with different file names get different cover names, both under the work
        // folder. Chapter files differ by their second number, and getBookNameNoQuotation strips
        // the book-title brackets.
        String a = PATH.getCoverPathName("/sd/books/a.epub");
        String b = PATH.getCoverPathName("/sd/books/b.epub");
        assertNotEquals(a, b);
        assertTrue(a.startsWith(PATH.getWorkDir()));
        assertTrue(new File(PATH.getCoverDir()).isDirectory());
        assertNotEquals(PATH.getChapPathName(1, 1), PATH.getChapPathName(1, 2));
        assertTrue(PATH.getPaintPath("/x/y", "3").startsWith("/x/y/"));
        assertEquals("三体", PATH.getBookNameNoQuotation("《三体》"));
    }

    @Test
    public void sameNamedBooksInTwoFoldersKeepTheirOwnCoverAndCache() {
        // The same file name in two folders still gives different cover and cache names, so the
        // names depend on more than the file name.
        assertNotEquals(PATH.getCoverPathName("/sd/books/a.epub"), PATH.getCoverPathName("/sd/other/a.epub"));
        assertNotEquals(PATH.getBookCachePathNamePostfix("/sd/books/a.epub"),
                PATH.getBookCachePathNamePostfix("/sd/other/a.epub"));
    }

    @Test
    public void deviceIdsAreSentOnlyHashedAndTheInstallIdStays() {
        // A fixed input gives a fixed 32-character hex string, and null hashes the same as the
        // empty string. getDeviceId gives the same id on repeat calls, and getEncryptDeviceId is
        // that id passed through the hasher.
        assertEquals("0cc175b9c0f1b6a831c399e269772661", DeviceIdHasher.hash("a"));
        assertEquals(DeviceIdHasher.hash(""), DeviceIdHasher.hash(null));
        String id = DeviceInfor.getDeviceId();
        assertEquals(id, DeviceInfor.getDeviceId());
        assertEquals(DeviceIdHasher.hash(id), DeviceInfor.getEncryptDeviceId());
        assertTrue(DeviceInfor.getURL(app).contains("p2=" + Device.CHANNEL_ID));
    }

    @Test
    public void storedValuesRoundTrip() {
        // Slot 1 starts empty, holds the stored string, and is empty again after clearValue. A
        // FeatureSwitch key with no saved time counts as expired; saving a request time sets its
        // flag and makes it unexpired, and clearFlag makes it expired again.
        assertFalse(AppStatsReporter.hasValue(1));
        AppStatsReporter.setValue(1, "{\"at\":1}");
        assertEquals("{\"at\":1}", AppStatsReporter.getValue(1));
        AppStatsReporter.clearValue(1);
        assertFalse(AppStatsReporter.hasValue(1));

        assertTrue(FeatureSwitch.isIntervalExpired("k"));
        FeatureSwitch.saveRequestTime("k");
        assertTrue(FeatureSwitch.hasFlag("k"));
        assertFalse(FeatureSwitch.isIntervalExpired("k"));
        FeatureSwitch.clearFlag("k");
        assertTrue(FeatureSwitch.isIntervalExpired("k"));
    }

    @Test
    public void aPendingPermissionAnswerWaitsForDispatch() {
        TestScreen screen = Robolectric.buildActivity(TestScreen.class).setup().get();
        final List<Boolean> answers = new ArrayList<>();
        String[] perms = {"android.permission.READ_PHONE_STATE"};
        FeatureSwitch.requestPermissionWithCallback(perms, 5, new FeatureSwitch.PermissionCallback() {
            @Override
            public void onPermissionResult(boolean granted) {
                answers.add(granted);
            }
        });
        // The answer is held back: a dispatch before any result does nothing, and the result alone
        // calls nothing. The next dispatch delivers true for grant code 0, and a further dispatch
        // adds nothing.
        FeatureSwitch.dispatchPendingCallback();
        assertTrue(answers.isEmpty());

        screen.onRequestPermissionsResult(5, perms, new int[]{0});
        assertTrue(answers.isEmpty());
        FeatureSwitch.dispatchPendingCallback();
        assertEquals(List.of(true), answers);
        FeatureSwitch.dispatchPendingCallback();
        assertEquals(1, answers.size());
    }
}
