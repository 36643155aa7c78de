package com.torbedor.iReader.ui.view.widget.editor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;


import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.IreaderApplication;
import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.ui.view.widget.editor.bean.EmotPackInfo;
import com.vellelor.cata.zyts.emot.EmotInfoDao;
import com.vellelor.cata.zyts.emot.EmotPackDao;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.lang.ref.SoftReference;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import stubserver.StubServer;
import testing.Backend;

/** The editor's emoticon packs: fetched from the server, stored, their zips unzipped; nothing newer, nothing new. */
@RunWith(RobolectricTestRunner.class)
@Config(application = IreaderApplication.class)
public class EmotPackManagerTest {

    private final AtomicReference<Boolean> updated = new AtomicReference<>();
    private final EmotPackManager.EmotPackListener listener = new EmotPackManager.EmotPackListener() {
        public void update(boolean success) {
            updated.set(success);
        }

        public void onPackOwned(int pid) {
        }

        public void onPacksLoaded(List<EmotPackInfo> packList) {
        }
    };

    @Before
    public void setUp() {
        System.setProperty(URL.SERVER_URL_PROPERTY, StubServer.start());
        APP.onApplicationAttachBaseContext(RuntimeEnvironment.getApplication());
        EmotPackDao.getInstance().createTable();
        EmotInfoDao.getInstance().createTable();
        EmotPackManager.packs = null;
        EmotPackManager.syncing = false;
        EmotPackManager.listener = new SoftReference<>(listener);
    }

    @After
    public void tearDown() {
        StubServer.stop();
        System.clearProperty(URL.SERVER_URL_PROPERTY);
    }

    private boolean awaitUpdate() throws Exception {
        Backend.idleUntil(() -> updated.get() != null);
        return updated.getAndSet(null);
    }

    @Test
    public void packsAreFetchedStoredAndUnzippedOnce() throws Exception {
        EmotPackManager.checkUpdates();
        assertTrue(awaitUpdate());
        assertEquals(2, EmotPackManager.packs.size());
        assertEquals(2, EmotPackManager.packs.get(0).sticker_info.size());
        assertTrue(new File(ZyEditorHelper.getEmotIconPath(201)).exists());
        assertFalse(new File(ZyEditorHelper.getPackIconZipPath(1)).exists());

        // the server has nothing updated after the newest stored pack
        EmotPackManager.checkUpdates();
        assertFalse(awaitUpdate());
        assertEquals(2, EmotPackManager.packs.size());
    }
}
