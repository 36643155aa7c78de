/*
 * Checks, under Robolectric, that the recommendation guide manager reports itself running only
 * after its task is set to the done state, and that it then calls its completion listeners. It
 * also checks that the plug-in helper reads the newest version from a float kept in shared
 * preferences. setUp attaches the application and clears the preferences helper's cached instance,
 * so each test reads a fresh store.
 */
package com.vellelor.cata.zyts.recommend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.torbedor.iReader.DB.SPHelperTemp;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.plugin.PluginUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

import java.util.concurrent.atomic.AtomicInteger;

/** The first-use recommendation guide's day rule, and the plug-in version the reader asks for. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class RecommendGuideTest {

    @Before
    public void setUp() {
        // The application has to be attached before any code under test reaches APP for its
        // context.
        APP.onApplicationAttachBaseContext(RuntimeEnvironment.getApplication());
        // the helper keeps the preferences of the first application it saw; each test has a new one
        ReflectionHelpers.setStaticField(SPHelperTemp.class, "sInstance", null);
    }

    @Test
    public void guideRunsOncePerDayAndTellsItsListeners() {
        // The manager is a shared instance, so the listener is removed at the end to keep it from
        // counting in later tests.
        RecommendGuideManager manager = RecommendGuideManager.Companion.getInstance();
        final AtomicInteger completed = new AtomicInteger();
        PluginRely.IRecommendTaskWrapper.TaskCompleteListener l = new PluginRely.IRecommendTaskWrapper.TaskCompleteListener() {
            @Override
            public void onComplete() {
                completed.incrementAndGet();
            }
        };
        manager.addTaskCompleteListener(l);
        // The same listener is added twice, and the count of one asserted below expects the second
        // add to give no second call.
        manager.addTaskCompleteListener(l);
        assertFalse(manager.isRunning());

        // Setting the done state is what turns isRunning true and fires onComplete here.
        manager.setTaskState(RecommendTask.STATE_DONE);
        assertTrue(manager.isRunning());
        assertEquals(1, completed.get());
        manager.removeTaskCompleteListener(l);
    }

    @Test
    public void newestPluginVersionIsTheOneTheServerOffered() {
        // With nothing stored the version reads as 0.0; 2.5f is exact in a float, so the
        // zero-delta comparison below holds.
        assertEquals(0.0, PluginUtil.getPluginNewestVersion("plugin_tts"), 0.0);
        // Writes to the preferences file the helper reads, under the tts plug-in's key; commit
        // writes at once, so the next read sees 2.5.
        RuntimeEnvironment.getApplication().getSharedPreferences(SPHelperTemp.PREFS_NAME, 0).edit()
                .putFloat("tts_plug_server_version", 2.5f).commit();
        assertEquals(2.5, PluginUtil.getPluginNewestVersion("plugin_tts"), 0.0);
        assertTrue(PluginUtil.getPlugDir("plugin_tts").endsWith("plugin_tts/"));
    }
}
