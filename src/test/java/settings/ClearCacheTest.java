/*
 * Clearing the cache must delete its files and report it with a toast. The test puts a file in the
 * cache directory and calls clearCache on a presenter built around a new fragment. It waits for
 * the success toast, then checks that the file is gone.
 */
package settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.torbedor.iReader.app.PATH;
import com.torbedor.iReader.ui.fragment.ClearCacheFragment;
import com.torbedor.iReader.ui.presenter.ClearCachePresenter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import testing.Backend;

/** The cache help page's "clear" button (ClearCachePresenter with CacheCleanTask). */
@RunWith(RobolectricTestRunner.class)
public class ClearCacheTest {

    @Test
    public void clearingEmptiesTheCacheAndSaysSo() throws Exception {
        Backend.bareApplication();
        File cached = new File(PATH.getCacheDir(), "page.tmp");
        // createNewFile returns false when the file already exists, so a file left by an earlier
        // run is accepted too.
        assertTrue(cached.createNewFile() || cached.exists());

        new ClearCachePresenter(new ClearCacheFragment()).clearCache();

        // Clearing finishes after clearCache returns, so the toast is awaited before the file is
        // checked.
        Backend.idleUntil(() -> "清除缓存成功".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(cached.exists());
        assertEquals("清除缓存成功", ShadowToast.getTextOfLatestToast());
    }
}
