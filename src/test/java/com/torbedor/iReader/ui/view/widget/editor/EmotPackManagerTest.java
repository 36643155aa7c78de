/*
 * Runs EmotPackManager.checkUpdates against the ServerTest backend and waits for the listener's
 * update call. The first check fetches two packs, stores them and unzips their icons, and leaves
 * no zip behind. The second check finds nothing newer, reports false and leaves the list as it
 * was. setUp creates both tables and resets the manager's static fields, so each test starts with
 * no packs and no sync running.
 */
package com.torbedor.iReader.ui.view.widget.editor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.torbedor.iReader.ui.view.widget.editor.bean.EmotPackInfo;
import com.vellelor.cata.zyts.emot.EmotInfoDao;
import com.vellelor.cata.zyts.emot.EmotPackDao;

import org.junit.Before;
import org.junit.Test;

import java.io.File;
import java.lang.ref.SoftReference;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import testing.Backend;
import testing.ServerTest;

/** The editor's emoticon packs: fetched from the server, stored, their zips unzipped; nothing newer, nothing new. */
public class EmotPackManagerTest extends ServerTest {

    /**
     * Holds the last update result, where null means no call yet. awaitUpdate sets it back to
     * null, so the next check waits afresh.
     */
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
        EmotPackDao.getInstance().createTable();
        EmotInfoDao.getInstance().createTable();
        EmotPackManager.packs = null;
        EmotPackManager.syncing = false;
        // The manager keeps only a soft reference. The listener field above keeps the strong
        // reference that stops it being collected.
        EmotPackManager.listener = new SoftReference<>(listener);
    }

    private boolean awaitUpdate() throws Exception {
        // Drives the test backend until update has been called, then takes the result and clears
        // it.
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
        // Once its icons are unzipped, the pack icon zip is removed.
        assertFalse(new File(ZyEditorHelper.getPackIconZipPath(1)).exists());

        // the server has nothing updated after the newest stored pack
        EmotPackManager.checkUpdates();
        assertFalse(awaitUpdate());
        assertEquals(2, EmotPackManager.packs.size());
    }
}
