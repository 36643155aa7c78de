/*
 * Resets ConfigMgr's singleton, attaches the application, then changes read and general settings
 * through ConfigChanger and the config objects. It checks the in-memory values, then rebuilds
 * ConfigRead and ConfigGeneral from the same SharedPreferences files to show the changes were
 * written. Finally saveToZipFile must produce a zip whose entries are the two preference files.
 */
package com.torbedor.iReader.read.Config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;

import com.torbedor.iReader.app.APP;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.zip.ZipFile;

/**
 * The reader and app settings: defaults, changes kept in SharedPreferences and read back, and the
 * settings backup zip.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ConfigMgrTest {

    /** ConfigMgr keeps the settings of the Application it first saw; each test has its own. */
    @Before
    public void dropSettingsOfEarlierTests() {
        ReflectionHelpers.setStaticField(com.torbedor.iReader.read.Config.ConfigMgr.class, "sInstance", null);
    }

    @Test
    public void changesAreKeptAndReadBackAndZipped() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        APP.onApplicationAttachBaseContext(app);
        ConfigRead read = ConfigMgr.getInstance().getReadConfig();
        ConfigGeneral general = ConfigMgr.getInstance().getGeneralConfig();

        // Defaults: portrait, default theme, day.
        assertEquals(1, read.mScreenDirection);
        assertEquals(ThemeConstants.DEFAULT_THEME_KEY, read.mUseTheme);
        assertFalse(general.mEnableNight);
        assertFalse(read.isNightMode());

        ConfigChanger changer = new ConfigChanger();
        // Night mode is saved in the general config, yet read.isNightMode() is expected to report
        // it as well.
        changer.enableNightMode(true, false);
        changer.restMindTimeTo(30);
        changer.fontFamilyTo("Song", "song.ttf", 2);
        read.setBookShelfSortMode(4);
        read.changeTTSSpeedTo(80);
        // A null skin is stored as an empty string, as the assertion below shows.
        general.changeReaderSkinTo(null);

        assertTrue(read.isNightMode());
        assertEquals("", general.mReaderSkin);

        // A fresh load from the same preferences sees every change.
        ConfigRead reloadedRead = new ConfigRead(app.getSharedPreferences(ConfigMgr.PREFS_READ, Context.MODE_PRIVATE));
        ConfigGeneral reloadedGeneral = new ConfigGeneral(app.getSharedPreferences(ConfigMgr.PREFS_GENERAL, Context.MODE_PRIVATE));
        assertTrue(reloadedGeneral.mEnableNight);
        assertEquals(30, reloadedRead.mRestMindTime);
        assertEquals("Song", reloadedRead.mFontFamily);
        assertEquals("song.ttf", reloadedRead.mFontName);
        assertEquals(2, reloadedRead.mFontType);
        assertEquals(4, reloadedRead.mBookShelfSortMode);
        assertEquals(80, reloadedRead.mTTSSpeed);

        // The backup zip holds both settings files.
        File zip = new File(app.getCacheDir(), "backup/config.zip");
        // Success is reported as true once the zip has been written at the given path.
        assertTrue(ConfigMgr.getInstance().saveToZipFile(zip.getAbsolutePath()));
        List<String> names = new ArrayList<>();
        try (ZipFile zipFile = new ZipFile(zip)) {
            for (java.util.zip.ZipEntry entry : Collections.list(zipFile.entries())) {
                names.add(entry.getName());
            }
        }
        // Entry names are the preference names plus .xml, the file names SharedPreferences uses on
        // disk.
        assertTrue(names.contains(ConfigMgr.PREFS_READ + ".xml"));
        assertTrue(names.contains(ConfigMgr.PREFS_GENERAL + ".xml"));
    }
}
