package com.torbedor.iReader.read.task.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.bookshelf.ui.ActivityBookShelf;
import com.torbedor.iReader.tools.Util;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.time.Duration;

/**
 * The weekly task notice: a tap on a notice whose jumpType is 2 opens the main screen on the tab
 * its jumpUrl names; a name that is no tab opens nothing.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class WeekTaskNotifyDialogTest {

    private static Intent tap(String tabKey) throws Exception {
        APP.onApplicationAttachBaseContext(RuntimeEnvironment.getApplication());
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        APP.setCurrActivity(activity);
        WeekTaskNotifyDialog dialog = new WeekTaskNotifyDialog(activity);
        // A global dialog that an earlier test left up would keep this one from binding.
        com.torbedor.iReader.plugin.GlobalFieldRely.isShowingGlobalDialog = false;
        JSONObject data = new JSONObject("{\"showName\":\"week\",\"ext\":{\"title\":\"t\",\"desc\":\"d\",\"btn\":\"go\","
                + "\"jumpType\":2,\"jumpUrl\":\"" + tabKey + "\"}}");
        dialog.bindData(1, data);
        // Past the quick-click window, so the tap counts.
        Util.resetLastClickTime();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        dialog.onClick(contentOf(dialog));
        return shadowOf(activity).getNextStartedActivity();
    }

    private static android.view.View contentOf(WeekTaskNotifyDialog dialog) throws Exception {
        java.lang.reflect.Field f = WeekTaskNotifyDialog.class.getDeclaredField("contentView");
        f.setAccessible(true);
        return (android.view.View) f.get(dialog);
    }

    @Test
    public void aTabNoticeOpensTheMainScreenOnItsTab() throws Exception {
        Intent started = tap("welfare");
        assertEquals(ActivityBookShelf.class.getName(), started.getComponent().getClassName());
        assertEquals(2, started.getIntExtra("tabFocus", -1));
    }

    @Test
    public void aNoticeNamingNoTabOpensNothing() throws Exception {
        assertNull(tap("nowhere"));
    }
}
