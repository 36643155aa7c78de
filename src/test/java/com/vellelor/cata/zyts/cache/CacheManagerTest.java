/*
 * Runs CacheManager against a JUnit temporary folder. copyFile creates missing parent folders,
 * copies the bytes and returns false when the source does not exist. clearDirectory with false
 * deletes a folder's contents recursively but keeps the folder itself. A manager flagged with
 * setCancelled leaves the files in place. The static exists reports an empty folder as not
 * existing.
 */
package com.vellelor.cata.zyts.cache;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * Cache files (CacheManager): copying a backup into place, clearing a cache folder, and a clear
 * that is cancelled.
 */
public class CacheManagerTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void copiesAFileIntoANewFolder() throws Exception {
        File from = tmp.newFile("a.db");
        Files.write(from.toPath(), "rows".getBytes(StandardCharsets.UTF_8));
        // The "backup" folder does not exist yet, so the copy succeeds only if copyFile creates
        // the parent.
        File to = new File(tmp.getRoot(), "backup/a.db");

        assertTrue(new CacheManager().copyFile(from, to));
        assertArrayEquals(Files.readAllBytes(from.toPath()), Files.readAllBytes(to.toPath()));
        assertTrue(CacheManager.isCached(to.getPath()));
        // The target already exists from the copy above, so a false result comes from the missing
        // source alone.
        assertFalse("a missing source copies nothing",
                new CacheManager().copyFile(new File(tmp.getRoot(), "none"), to));
    }

    @Test
    public void clearEmptiesTheFolderAndStopsWhenCancelled() throws Exception {
        File dir = tmp.newFolder("cache");
        new File(dir, "sub").mkdirs();
        // A file in a subfolder checks that the clear recurses, not just that it empties the top
        // level.
        Files.write(new File(dir, "sub/x.jpg").toPath(), new byte[]{1});
        Files.write(new File(dir, "y.jpg").toPath(), new byte[]{2});

        CacheManager cancelled = new CacheManager();
        // The flag is set before the call, so the clear stops before it reaches y.jpg.
        cancelled.setCancelled(true);
        // false keeps the folder itself, as the isDirectory check after the real clear confirms.
        cancelled.clearDirectory(dir.getPath(), false);
        assertTrue(CacheManager.exists(new File(dir, "y.jpg").getPath()));

        new CacheManager().clearDirectory(dir.getPath(), false);
        assertTrue(dir.isDirectory());
        assertTrue(dir.list().length == 0);
        // The folder still exists on disk, yet exists returns false, so CacheManager.exists treats
        // an empty folder as absent.
        assertFalse(CacheManager.exists(dir.getPath()));
    }
}
