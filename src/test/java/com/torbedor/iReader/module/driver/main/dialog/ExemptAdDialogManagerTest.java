/*
 * Drives ExemptAdDialogManager with Bundle commands built by command(), then reads the manager's
 * private dialog fields by reflection to see what is on screen. After show commands the main
 * looper is idled, so posted work has run before anything is asserted. One test follows the coin
 * style to the read-time dialog and then to the order page its VIP button opens. The other shows
 * that a show-or-update command leaves the credited-time dialog hidden at zero remaining videos
 * and shows it at two, and that DISMISS hides it again.
 */
package com.torbedor.iReader.module.driver.main.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;

import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.online.ui.ActivityFee;
import com.torbedor.iReader.tools.Util;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.lang.reflect.Field;
import java.time.Duration;

import testing.Backend;

/**
 * The ad-free-time dialogs: the manager shows the dialog a command's style names, its VIP link
 * opens the privilege order page, and a "show or update" command with no reward videos left shows
 * nothing.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ExemptAdDialogManagerTest {

    private Activity activity;
    private ExemptAdDialogManager manager;

    @Before
    public void setUp() {
        // The activity is registered as the current one through APP.setCurrActivity. The same
        // activity's shadow later yields the intent the VIP button starts.
        Backend.bareApplication();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        APP.setCurrActivity(activity);
        manager = new ExemptAdDialogManager();
    }

    /**
     * Looks the field up only on the owner's own class, because getDeclaredField does not search
     * superclasses. A field inherited from a parent class would throw NoSuchFieldException.
     */
    private static Object field(Object owner, String name) throws Exception {
        Field f = owner.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(owner);
    }

    /**
     * Holds only the command name and the main style. Callers add the extras that their style
     * needs.
     */
    private static Bundle command(String cmd, int style) {
        Bundle b = new Bundle();
        b.putString(ExemptAdDialogManager.COMMAND, cmd);
        b.putInt(ExemptAdDialogManager.MAIN_STYLE_KEY, style);
        return b;
    }

    @Test
    public void coinStyleShowsTheReadTimeDialogWhoseVipLinkOpensTheOrderPage() throws Exception {
        Bundle b = command(ExemptAdDialogManager.SHOW, RewardType.TYPE_COIN);
        b.putString(AbstractPopupDialog.TITLE_KEY, "领取无广告阅读时长");
        // Ten minutes of remaining ad-free time works out to 10 × 60 × 1000 = 600000 ms.
        b.putLong(AbstractExemptAdDialog.KEY_REMAIN_EXEMPT_AD_TIME, 10 * 60 * 1000L);
        manager.handleCommand(b, null);
        shadowOf(Looper.getMainLooper()).idle();

        ExemptReadTimeDialog dialog = (ExemptReadTimeDialog) field(manager, "progressDialog");
        assertTrue(dialog.isShowing());
        ExemptReadTimeContentView view = (ExemptReadTimeContentView) field(dialog, "contentView");
        assertEquals("领取无广告阅读时长", view.titleText.getText().toString());

        Util.resetLastClickTime();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        view.vipButton.performClick();

        Intent started = shadowOf(activity).getNextStartedActivity();
        assertNotNull(started);
        assertEquals(ActivityFee.class.getName(), started.getComponent().getClassName());
        // The order page URL must end with this window's source marker. Clicking the VIP link also
        // closes the dialog.
        assertTrue(started.getStringExtra(ActivityFee.KEY_FEE_URL).endsWith("source_detail=vip_adfree_window"));
        assertFalse(dialog.isShowing());
    }

    @Test
    public void showOrUpdateShowsTheCreditedTimeDialogOnlyWhileVideosRemain() throws Exception {
        Bundle none = command(ExemptAdDialogManager.SHOW_OR_UPDATE, RewardType.TYPE_FREE_AD);
        // With zero remaining videos the show-or-update command is expected to leave the dialog
        // hidden.
        none.putInt("params_video_total_remain_count", 0);
        manager.handleCommand(none, null);
        // The dialog object already exists before it is ever shown. The later assertions rely on
        // the manager reusing this same instance.
        ExemptAdTimeDialog dialog = (ExemptAdTimeDialog) field(manager, "videoRewardDialog");
        assertFalse(dialog.isShowing());

        Bundle some = command(ExemptAdDialogManager.SHOW_OR_UPDATE, RewardType.TYPE_FREE_AD);
        some.putInt("params_video_total_remain_count", 2);
        // The reward amount travels as a string rather than as a number.
        some.putString("param_exempt_ad_read_time_acquire_reward", "30");
        manager.handleCommand(some, null);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(dialog.isShowing());

        // DISMISS ignores the style, so -1 is passed. The dialog is hidden without any idling of
        // the looper.
        manager.handleCommand(command(ExemptAdDialogManager.DISMISS, -1), null);
        assertFalse(dialog.isShowing());
    }
}
