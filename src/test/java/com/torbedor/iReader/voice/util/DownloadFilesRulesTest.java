/*
 * Tests three file rules under Robolectric, because PatchUtil logs a failed patch through Android.
 * CacheTrimmer keeps at most a set number of files with one suffix in a folder. It deletes the
 * oldest by modification time, but never the file just written, and no more than a per-run limit.
 * ChapterParser reads a chapter list, given either as a bare array or inside an answer's body,
 * starting from a given index. PatchUtil applies a binary diff to an old file and leaves no output
 * when the patch is not valid.
 */
package com.torbedor.iReader.voice.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.torbedor.iReader.tools.PatchUtil;
import com.torbedor.iReader.voice.entity.MediaChapterItem;
import com.vellelor.cata.zyts.voice.ChapterParser;

import io.sigpipe.jbsdiff.Diff;

import org.json.JSONException;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;

/**
 * The rules the downloads' files rest on: the cache bound (CacheTrimmer), the legacy chapter
 * lists (ChapterParser) and the diff update's patch (PatchUtil). Robolectric, as a failed patch is
 * logged.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class DownloadFilesRulesTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void trimmerDeletesTheOldestCacheFilesBeyondTheBoundButNeverTheNewOne() throws Exception {
        File dir = tmp.newFolder("info");
        for (int i = 0; i < 5; i++) {
            File f = new File(dir, i + "_bk.a");
            Files.write(f.toPath(), new byte[]{1});
            // Modification times rise with i, so 0_bk.a is the oldest file and 4_bk.a the newest.
            f.setLastModified(1000000L * (i + 1));
        }
        // A file with a different suffix, which the trimmer must not touch.
        File other = new File(dir, "x.token");
        Files.write(other.toPath(), new byte[]{1});
        // 0_bk.a is passed as the file just written. Though it is the oldest, it must survive.
        File written = new File(dir, "0_bk.a");
        // at most 3 kept, at most 1 deleted per run: the oldest that is not the file just written
        assertEquals(1, new CacheTrimmer(written, ".a", 3, 1).trim());
        assertTrue(written.exists());
        assertFalse(new File(dir, "1_bk.a").exists());
        // Four files remain, one over the bound, so even with a limit of 5 only 2_bk.a is deleted.
        assertEquals(1, new CacheTrimmer(written, ".a", 3, 5).trim());
        assertFalse(new File(dir, "2_bk.a").exists());
        assertTrue(other.exists());
        // Three files now meet the bound, so nothing is deleted.
        assertEquals(0, new CacheTrimmer(written, ".a", 3, 5).trim());
    }

    @Test
    public void parsesChapterListsInBothFormsFromTheStart() throws Exception {
        String array = "[{\"mChapterId\":1,\"mChapterName\":\"a\",\"mIsFree\":true,\"mDuration\":30},"
                + "{\"mChapterId\":2,\"mChapterName\":\"b\"}]";
        // Start index 0 keeps every chapter. The second entry parses even without mIsFree or
        // mDuration.
        List<MediaChapterItem> all = ChapterParser.parseChapters(array, 0);
        assertEquals(2, all.size());
        assertEquals("a", all.get(0).mChapterName);
        assertTrue(all.get(0).mIsFree);
        assertEquals(30, all.get(0).getDuration());
        List<MediaChapterItem> fromSecond = ChapterParser.parseChapters(
                "{\"code\":0,\"body\":{\"chapterList\":" + array + "}}", 1);
        assertEquals(1, fromSecond.size());
        assertEquals(2, fromSecond.get(0).mChapterId);
        try {
            // A body without chapterList must throw instead of yielding an empty list.
            ChapterParser.parseChapters("{\"code\":0,\"body\":{}}", 0);
            fail("no list");
        } catch (JSONException expected) {
        }
    }

    @Test
    public void patchBuildsTheNewFileAndRefusesAPatchOfAnotherKind() throws Exception {
        byte[] old = "the installed package, version one".getBytes(StandardCharsets.UTF_8);
        byte[] now = "the installed package, version two, a little longer".getBytes(StandardCharsets.UTF_8);
        ByteArrayOutputStream diff = new ByteArrayOutputStream();
        // Builds a real patch from the old bytes to the new ones.
        Diff.diff(old, now, diff);
        File oldFile = tmp.newFile("old.apk");
        File patch = tmp.newFile("update.diff");
        Files.write(oldFile.toPath(), old);
        Files.write(patch.toPath(), diff.toByteArray());
        // The folder new/ does not exist yet, so the patch succeeds only if it creates that
        // folder.
        File out = new File(tmp.getRoot(), "new/new.apk");
        assertTrue(PatchUtil.patch(oldFile.getPath(), out.getPath(), patch.getPath()));
        assertArrayEquals(now, Files.readAllBytes(out.toPath()));

        // Overwrites the patch with text that is not a patch.
        Files.write(patch.toPath(), "not a patch".getBytes(StandardCharsets.UTF_8));
        File bad = new File(tmp.getRoot(), "bad.apk");
        assertFalse(PatchUtil.patch(oldFile.getPath(), bad.getPath(), patch.getPath()));
        // A refused patch leaves no output file behind.
        assertFalse(bad.exists());
    }
}
