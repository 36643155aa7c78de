/*
 * A Robolectric test that a settings zip written by ConfigMgr.saveToZipFile is read back by
 * restoreFromZipFile. Before each test, the static sInstance is reset so that getInstance works
 * against the current test's Application. The first test saves a skin, changes it, restores, and
 * expects the saved skin back. The second test expects a non-zip file and a missing file to both
 * return false and to leave the current skin in place.
 */
package com.torbedor.iReader.core.download;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.read.Config.ConfigMgr;
import com.torbedor.iReader.tools.FILE;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;

/**
 * The settings backup's zip (ConfigMgr.saveToZipFile) read back by the restore side
 * (ConfigMgr.restoreFromZipFile, which FileDownloadRestore runs on the downloaded zip).
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SettingsRestoreTest {

    /** ConfigMgr keeps the settings of the Application it first saw; each test has its own. */
    @Before
    public void dropSettingsOfEarlierTests() {
        // With sInstance cleared, this test's first getInstance call gets an instance for this
        // test's Application instead of one kept from an earlier test.
        ReflectionHelpers.setStaticField(com.torbedor.iReader.read.Config.ConfigMgr.class, "sInstance", null);
    }

    @Test
    public void restoredZipBringsBackTheSavedSettings() throws Exception {
        // APP gets the application before ConfigMgr is first used in the test.
        APP.onApplicationAttachBaseContext(RuntimeEnvironment.getApplication());
        File zip = new File(RuntimeEnvironment.getApplication().getCacheDir(), "config.zip");
        ConfigMgr.getInstance().getGeneralConfig().changeReaderSkinTo("skin_green");
        assertTrue(ConfigMgr.getInstance().saveToZipFile(zip.getPath()));

        // The skin is changed after saving, so a restore that did nothing would leave "skin_night"
        // and fail the final check.
        ConfigMgr.getInstance().getGeneralConfig().changeReaderSkinTo("skin_night");
        assertTrue(ConfigMgr.getInstance().restoreFromZipFile(zip.getPath()));
        assertEquals("skin_green", ConfigMgr.getInstance().getGeneralConfig().mReaderSkin);
    }

    @Test
    public void aFileThatIsNoSettingsZipRestoresNothing() throws Exception {
        APP.onApplicationAttachBaseContext(RuntimeEnvironment.getApplication());
        File bad = new File(RuntimeEnvironment.getApplication().getCacheDir(), "bad.zip");
        // Plain text bytes under a .zip name: the file exists but does not hold a settings zip.
        FILE.writeFile("not a zip".getBytes(), bad.getPath());
        ConfigMgr.getInstance().getGeneralConfig().changeReaderSkinTo("skin_kept");

        assertFalse(ConfigMgr.getInstance().restoreFromZipFile(bad.getPath()));
        // Appending ".missing" names a file that was never written. This is the second way the
        // restore must fail.
        assertFalse(ConfigMgr.getInstance().restoreFromZipFile(bad.getPath() + ".missing"));
        // Neither failed restore may touch the setting made before them.
        assertEquals("skin_kept", ConfigMgr.getInstance().getGeneralConfig().mReaderSkin);
    }
}
