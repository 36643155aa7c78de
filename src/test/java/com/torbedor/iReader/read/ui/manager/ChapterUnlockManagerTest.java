/*
 * Puts a stub in place of the ad module in ProxyFactory's static PROXIES map, so the chapter lock
 * reads lock settings that the test controls. The test then checks canUnlockChapter and
 * isChapterLocked as the settings, the book kind, the listening flag and today's read time change.
 * setUp installs the stub with no settings and builds a fresh manager by reflection. tearDown
 * removes the stub from the map so that later tests get the default module again.
 */
package com.torbedor.iReader.read.ui.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.os.Bundle;

import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.module.idriver.Callback;
import com.torbedor.iReader.module.proxy.AdProxy;
import com.torbedor.iReader.module.proxy.Proxy;
import com.torbedor.iReader.module.proxy.ProxyFactory;
import com.torbedor.iReader.read.Book.BookItem;
import com.torbedor.iReader.task.ReadDuration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

import java.util.Map;

/**
 * The chapter lock of the reader: it applies only with the ad module's lock settings, to the book
 * kind they name, from their start chapter on, after enough reading.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ChapterUnlockManagerTest {

    /** The ad module as far as the lock asks it: its lock settings, or none. */
    public static class LockAdModule extends AdProxy {
        /**
         * Static so the test can set it while the instance in the map reads it; null means no
         * settings, and the request then falls through to AdProxy's own transact.
         */
        static Bundle unlockConfig;

        @Override
        public Bundle transact(Bundle request, Callback callback) {
            if ("get_unlock_config".equals(request.getString("transact_command")) && unlockConfig != null) {
                // Returns a copy, so whatever the lock does with its bundle leaves the test's
                // config untouched.
                return new Bundle(unlockConfig);
            }
            return super.transact(request, callback);
        }
    }

    private ChapterUnlockManager manager;
    private final BookItem book = new BookItem("/sdcard/book.epub");

    @Before
    public void setUp() {
        APP.onApplicationAttachBaseContext(RuntimeEnvironment.getApplication());
        Map<Class<?>, Proxy> proxies = ReflectionHelpers.getStaticField(ProxyFactory.class, "PROXIES");
        proxies.put(AdProxy.class, new LockAdModule());
        LockAdModule.unlockConfig = null;
        // Built by reflection for every test, so no lock state carries over from an earlier test's
        // manager.
        manager = ReflectionHelpers.callConstructor(ChapterUnlockManager.class);
        book.mBookID = 11001;
    }

    @After
    public void tearDown() {
        Map<Class<?>, Proxy> proxies = ReflectionHelpers.getStaticField(ProxyFactory.class, "PROXIES");
        proxies.remove(AdProxy.class);
    }

    private void readFor(long millis) {
        ReadDuration timer = ReadDuration.create();
        // Today's read time in milliseconds: readFor(120_000) is two minutes and readFor(30_000)
        // is thirty seconds.
        timer.todayReportedDuration = millis;
        manager.setReadTimer(timer);
    }

    @Test
    public void lockFollowsTheAdModulesSettings() {
        readFor(120_000);
        assertFalse(manager.canUnlockChapter(6, book, false));     // no settings, no lock
        assertEquals(0, manager.isChapterLocked(0));

        Bundle config = new Bundle();
        config.putString("id", "L1");
        config.putInt("supportBookType", ChapterUnlockManager.BOOK_TYPE_PAID);
        config.putInt("startChapterId", 5);
        // Checked against today's read time: the asserts show that 120 000 ms passes this 60 and
        // 30 000 ms does not.
        config.putLong("readTime", 60);
        LockAdModule.unlockConfig = config;

        // Chapter 6 is past startChapterId 5, the book is not marked free, and enough reading has
        // been done, so the chapter can be unlocked.
        assertTrue(manager.canUnlockChapter(6, book, false));
        assertFalse(manager.canUnlockChapter(6, book, true));      // asked from the listening menu
        manager.setFreeBook(true);
        assertFalse(manager.canUnlockChapter(6, book, false));     // paid books only
        manager.setFreeBook(false);
        readFor(30_000);
        assertFalse(manager.canUnlockChapter(6, book, false));     // not read long enough today
    }
}
