/*
 * Checks two GuideStateManager queries against preference values that each test writes just before
 * asserting. First-install status and the guides' enabled flag follow the version string saved
 * under iReader_version. A once-only guide follows a boolean stored under its own key in the
 * SPHelperTemp store. Because every test writes its preference before it asserts, the results do
 * not depend on test order.
 */
package com.torbedor.iReader.guide;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.torbedor.iReader.DB.SPHelper;
import com.torbedor.iReader.DB.SPHelperTemp;
import com.torbedor.iReader.app.APP;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * First install (no saved version) turns the new-user guides on; a guide shown once is marked.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class GuideStateManagerTest {

    @Before
    public void setUp() {
        // Runs before each test, so the application context is attached before SPHelper or
        // SPHelperTemp is touched.
        APP.onApplicationAttachBaseContext(RuntimeEnvironment.getApplication());
    }

    @Test
    public void firstInstallUntilAVersionIsSaved() {
        // An empty saved version counts as a first install, and that same case turns the guides
        // on.
        SPHelper.getInstance().setString("iReader_version", "");
        assertTrue(GuideStateManager.isFirstInstall());
        assertTrue(GuideStateManager.isEnabled());

        // Any non-empty version flips both answers to false. The digits themselves are not checked
        // here.
        SPHelper.getInstance().setString("iReader_version", "7420200");
        assertFalse(GuideStateManager.isFirstInstall());
        assertFalse(GuideStateManager.isEnabled());
    }

    @Test
    public void alwaysGuideShowsUntilItsKeyIsMarked() {
        String key = "test_guide_once";
        SPHelperTemp.getInstance().setBoolean(key, false);
        assertTrue(GuideStateManager.shouldShowGuideOnce(key));
        SPHelperTemp.getInstance().setBoolean(key, true);
        assertFalse(GuideStateManager.shouldShowGuideOnce(key));
    }
}
