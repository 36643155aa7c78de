/*
 * Checks how MineActivity.parseActivityMenu keeps the activity entry from a menu reply and what
 * getActivityBundle returns afterwards. menu builds a two-item reply whose second item carries the
 * url and a focus block with version and desc, and the tests feed it through the parser and read
 * the bundle back, including after clearActivityDesc.
 */
package app.mine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.os.Bundle;

import com.torbedor.iReader.app.APP;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The mine page's "活动" menu entry as MineActivity keeps it from the server's menu. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class MineActivityTest {

    private static String menu(int version, String desc) {
        return "{\"code\":0,\"body\":{\"items\":[{\"title\":\"帮助\",\"url\":\"h\"},"
                + "{\"title\":\"活动\",\"url\":\"https://act\",\"focus\":{\"version\":" + version + ",\"desc\":\"" + desc + "\"}}]}}";
    }

    @Before
    public void setUp() {
        APP.onApplicationAttachBaseContext(RuntimeEnvironment.getApplication());
    }

    @Test
    public void keepsTheActivityEntry() {
        // A version not yet seen, with a desc, gives hasNew true and copies url and desc into the
        // bundle.
        assertTrue(MineActivity.parseActivityMenu(menu(3, "新活动"), false));
        Bundle b = MineActivity.getActivityBundle();
        assertEquals("https://act", b.getString("url"));
        assertEquals("新活动", b.getString("desc"));
        assertTrue(b.getBoolean("hasNew"));

        // once seen and cleared, the same version stays cleared; a newer one shows again
        MineActivity.clearActivityDesc();
        // After clearActivityDesc the same version 3 leaves hasNew false, while version 4 brings
        // its new desc.
        MineActivity.parseActivityMenu(menu(3, "新活动"), false);
        assertFalse(MineActivity.getActivityBundle().getBoolean("hasNew"));
        MineActivity.parseActivityMenu(menu(4, "更多活动"), false);
        assertEquals("更多活动", MineActivity.getActivityBundle().getString("desc"));
    }

    @Test
    public void dropsTheEntryOnAnEmptyMenuAndKeepsItOnAnError() {
        MineActivity.parseActivityMenu(menu(1, "x"), false);
        // A code other than 0 returns false and keeps the earlier bundle; code 0 with no items
        // returns true and clears the bundle to null.
        assertFalse(MineActivity.parseActivityMenu("{\"code\":500,\"msg\":\"忙\"}", true));
        assertEquals("https://act", MineActivity.getActivityBundle().getString("url"));
        assertTrue(MineActivity.parseActivityMenu("{\"code\":0,\"body\":{\"items\":[]}}", false));
        assertNull(MineActivity.getActivityBundle());
    }
}
