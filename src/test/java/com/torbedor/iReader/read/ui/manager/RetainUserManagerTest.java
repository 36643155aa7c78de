package com.torbedor.iReader.read.ui.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Bundle;
import android.os.Looper;

import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.IreaderApplication;
import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.read.ui.RetainUserDialog;
import com.vellelor.cata.zyts.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;

import stubserver.StubServer;
import testing.Backend;

/**
 * Leaving the reader with content still locked: the backend's retention popup, reported before it
 * shows, unlocks the content for the day; the same popup is refused a second time that day.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = IreaderApplication.class)
public class RetainUserManagerTest {

    @Before
    public void setUp() {
        System.setProperty(URL.SERVER_URL_PROPERTY, StubServer.start());
        APP.onApplicationAttachBaseContext(RuntimeEnvironment.getApplication());
        ReflectionHelpers.setStaticField(RetainUserManager.class, "INSTANCE", null);
        // A global dialog that an earlier test left up would keep the popup away.
        com.torbedor.iReader.plugin.GlobalFieldRely.isShowingGlobalDialog = false;
    }

    @After
    public void tearDown() {
        StubServer.stop();
        System.clearProperty(URL.SERVER_URL_PROPERTY);
        ReflectionHelpers.setStaticField(RetainUserManager.class, "INSTANCE", null);
    }

    @Test
    public void exitPopupUnlocksContentOncePerDay() throws Exception {
        assertEquals(0, Backend.signIn("u1001", "reader-1001"));
        RetainUserManager manager = RetainUserManager.getInstance();
        manager.requestRetainBeans();
        manager.setEnabled(true);
        int exit = RetainUserManager.SCENE_EXIT_READER;
        Backend.idleUntil(() -> manager.shouldShowExitDialog(exit));

        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        final List<Integer> replies = new ArrayList<>();
        manager.showRetainDialog(exit, activity, (Bundle b, Object... o) -> replies.add(b.getInt(RetainUserManager.ACTION_KEY)));
        Backend.idleUntil(() -> ShadowDialog.getLatestDialog() instanceof RetainUserDialog);
        RetainUserDialog dialog = (RetainUserDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals(31, dialog.getRetainBean().getPopId());      // the exit popup with a content unlock
        assertTrue(manager.isContentUnlockedToday());
        assertFalse(manager.shouldShowExitDialog(exit));          // unlocked and shown today

        dialog.findViewById(R.id.retain_user_close).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of(RetainUserManager.ACTION_SKIP, RetainUserManager.ACTION_CANCEL), replies);

        // The backend grants the same popup once a day (the report reads its kept answer first,
        // then the backend's).
        final List<Integer> again = new ArrayList<>();
        manager.reportRetain(dialog.getRetainBean(), (Bundle b, Object... o) -> again.add(b.getInt(RetainUserManager.ACTION_KEY)));
        Backend.idleUntil(() -> again.contains(RetainUserManager.ACTION_FAILED));
        assertEquals(RetainUserManager.ACTION_FAILED, (int) again.get(again.size() - 1));
    }
}
