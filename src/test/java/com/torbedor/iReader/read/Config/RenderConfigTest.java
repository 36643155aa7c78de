/*
 * Checks that ConfigRead builds a RenderConfig from the reader settings held by ConfigMgr. Font
 * size and theme changes show up in the next build, and values stored in the user theme
 * preferences override the theme's own. Each test attaches the application and then resets
 * ConfigMgr's static instance, so settings written by one test are read afresh in the next.
 */
package com.torbedor.iReader.read.Config;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.content.Context;

import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.read.Core.RenderConfig;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

/**
 * The reading page's render settings from the reader settings: text size, theme colours and the
 * user's own theme.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class RenderConfigTest {

    @Before
    public void setUp() {
        // Attaches the Robolectric application to APP before any settings are read.
        APP.onApplicationAttachBaseContext(RuntimeEnvironment.getApplication());
        // The settings are a static that the previous test filled: read anew from this test's files.
        ReflectionHelpers.setStaticField(ConfigMgr.class, "sInstance", null);
    }

    @Test
    public void textSizeAndThemeColours() {
        ConfigRead read = ConfigMgr.getInstance().getReadConfig();
        RenderConfig defaults = read.buildRenderConfig();
        // With no changes yet, the font size equals the default size reported by the same config.
        assertEquals(defaults.getDefFontSize(), defaults.getFontSize());

        read.changeFontSizeTo(40);
        // changeThemeTo takes the earlier config as its second argument; the test passes the one
        // built before the change.
        read.changeThemeTo(ThemeConstants.BG_GREEN_KEY, defaults);
        RenderConfig green = read.buildRenderConfig();
        assertEquals(40, green.getFontSize());
        assertEquals(0xFFCCE8CF, green.getBgColor());
        // The chosen theme key is also kept in the mUseTheme field, besides showing in the built
        // colours.
        assertEquals(ThemeConstants.BG_GREEN_KEY, read.mUseTheme);

        read.changeThemeTo(ThemeConstants.BG_DARK_KEY, green);
        assertEquals(0xFF1C1C1E, read.buildRenderConfig().getBgColor());
    }

    @Test
    public void userThemeComesOnTop() {
        // commit writes synchronously, so the FontColor, DayBgColor and LineSpace values are in
        // theme_user_last before the config below is built.
        RuntimeEnvironment.getApplication().getSharedPreferences("theme_user_last", Context.MODE_PRIVATE).edit()
                .putInt("FontColor", 0xFF123456).putInt("DayBgColor", 0xFFABCDEF).putFloat("LineSpace", 0.5f).commit();
        RenderConfig config = ConfigMgr.getInstance().getReadConfig().buildRenderConfig();
        assertEquals(0xFF123456, config.getFontColor());
        assertEquals(0xFFABCDEF, config.getBgColor());
        // Floats are compared with a small tolerance.
        assertEquals(0.5f, config.getLineSpace(), 0.0001f);
    }
}
