/*
 * Runs TipManager.loadTips against the stub server and checks that the config it loads is what
 * EndChapterConfigManager gives the reader. setUp clears the singleton's config and loading fields
 * through reflection so each test starts unloaded. tearDown stops the server and clears the URL
 * property.
 */
package com.torbedor.iReader.bookshelf.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.IreaderApplication;
import com.torbedor.iReader.app.URL;
import com.vellelor.cata.zyts.config.ReadingConfig;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

import stubserver.StubServer;
import testing.Backend;

/** The chapter-end recommendation's config: loaded from the server by TipManager, read by the reader. */
@RunWith(RobolectricTestRunner.class)
@Config(application = IreaderApplication.class)
public class TipManagerTest {

    @Before
    public void setUp() {
        APP.onApplicationAttachBaseContext(RuntimeEnvironment.getApplication());
        ReflectionHelpers.setField(TipManager.INSTANCE, "config", null);
        ReflectionHelpers.setField(TipManager.INSTANCE, "loading", false);
    }

    @After
    public void tearDown() {
        StubServer.stop();
        System.clearProperty(URL.SERVER_URL_PROPERTY);
    }

    /**
     * Reads the private loading flag, which the failure test waits on to know that the first
     * attempt has ended.
     */
    private static boolean loading() {
        return ReflectionHelpers.<Boolean>getField(TipManager.INSTANCE, "loading");
    }

    @Test
    public void theLoadedConfigReachesTheReader() throws Exception {
        System.setProperty(URL.SERVER_URL_PROPERTY, StubServer.start());
        TipManager.INSTANCE.loadTips();
        // Loading runs asynchronously; idleUntil keeps going until the config appears.
        Backend.idleUntil(() -> EndChapterConfigManager.getRecommendConfig() != null);

        ReadingConfig config = EndChapterConfigManager.getRecommendConfig();
        assertEquals(3, config.firstChapter);
        assertEquals(5, config.chapterInterval);
        assertEquals(3, config.maxShowPerDay);
    }

    @Test
    public void aFailedLoadLetsTheNextOneTry() throws Exception {
        // The first load goes to a port with no stub behind it and leaves no config. Once loading
        // is false again, a second load against the stub succeeds, so a failed load does not block
        // later ones.
        System.setProperty(URL.SERVER_URL_PROPERTY, "http://127.0.0.1:9");
        TipManager.INSTANCE.loadTips();
        Backend.idleUntil(() -> !loading());
        assertNull(EndChapterConfigManager.getRecommendConfig());

        System.setProperty(URL.SERVER_URL_PROPERTY, StubServer.start());
        TipManager.INSTANCE.loadTips();
        Backend.idleUntil(() -> EndChapterConfigManager.getRecommendConfig() != null);
        assertEquals(2, EndChapterConfigManager.getRecommendConfig().fixedChapter);
    }
}
