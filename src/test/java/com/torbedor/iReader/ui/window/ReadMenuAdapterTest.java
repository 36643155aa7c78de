/*
 * Checks that ReadMenuAdapter picks its night resources when night reading is on, and also when
 * the chosen theme alone calls for them. The ConfigMgr singleton is cleared by reflection before
 * and after the test, because the test changes its config objects in place.
 */
package com.torbedor.iReader.ui.window;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import android.app.Application;

import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.read.Config.ConfigMgr;
import com.vellelor.cata.zyts.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

/** The reading menus take their night form with night reading and with a night theme. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ReadMenuAdapterTest {

    @Before
    public void setUp() {
        APP.onApplicationAttachBaseContext(RuntimeEnvironment.getApplication());
        // sInstance is the cached singleton. Clearing it makes getInstance build a new config, so
        // earlier changes do not carry over.
        ReflectionHelpers.setStaticField(ConfigMgr.class, "sInstance", null);
    }

    @After
    public void tearDown() {
        ReflectionHelpers.setStaticField(ConfigMgr.class, "sInstance", null);
    }

    @Test
    public void menusFollowNightReadingAndNightThemes() {
        ConfigMgr.getInstance().getGeneralConfig().mEnableNight = false;
        ConfigMgr.getInstance().getReadConfig().mUseTheme = "theme_bg_white";
        assertEquals(R.drawable.read_menu_back_day, ReadMenuAdapter.getMenuBackIconRes());
        // The day colour is kept only to show that it changes below; its value is not pinned.
        int dayBar = ReadMenuAdapter.getTopToolBarBgColor();

        ConfigMgr.getInstance().getGeneralConfig().mEnableNight = true;
        assertEquals(R.drawable.read_menu_back_night, ReadMenuAdapter.getMenuBackIconRes());
        assertNotEquals(dayBar, ReadMenuAdapter.getTopToolBarBgColor());

        ConfigMgr.getInstance().getGeneralConfig().mEnableNight = false;
        // Night reading is off, so this theme alone selects the night TTS window background.
        ConfigMgr.getInstance().getReadConfig().mUseTheme = "theme_bg_yejian1";
        assertEquals(R.drawable.read_tts_window_bg_night, ReadMenuAdapter.getTTSWindowBgRes());
    }
}
