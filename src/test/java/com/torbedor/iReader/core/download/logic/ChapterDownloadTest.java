package com.torbedor.iReader.core.download.logic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.tools.FILE;
import com.torbedor.iReader.voice.down.DownloadStatus;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;

import stubserver.StubServer;
import testing.Backend;

/**
 * Chapter loading and batch downloads (DownloadProcessorFactory's loader, DownloadTask,
 * DownloadTaskDao, BatchDownloaderManager) against the backend replacement's stored books.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ChapterDownloadTest {

    @After
    public void tearDown() {
        System.clearProperty(URL.SERVER_URL_PROPERTY);
    }

    private static void await(CountDownLatch latch) throws Exception {
        Backend.idleUntil(() -> latch.getCount() == 0);
    }

    /**
     * One test: the database adapter is a shared static, and Robolectric closes the database
     * connections after each test.
     */
    @Test
    public void loadsTheChapterListDownloadsAChapterAndStopsTheBatch() throws Exception {
        // The databases open through IreaderApplication.getInstance(); an instance on the test's
        // application context stands for it, without the app's start-up, and the shelf database is
        // opened anew (an earlier test's tasks stay in the one it left open).
        testing.ReaderBooks.freshApp();
        System.setProperty(URL.SERVER_URL_PROPERTY, StubServer.start());
        ChapterLoader loader = DownloadProcessorFactory.create(26, 11001);

        // the list: the stored book's chapters in order, and the page after a given chapter
        final List<Object> pages = new ArrayList<>();
        final CountDownLatch listed = new CountDownLatch(1);
        loader.loadChapterList(true, 2, "1", 0, new com.vellelor.cata.zyts.callback.LoadCallback<com.vellelor.cata.zyts.model.ChapterListResult>() {
            @Override
            public void onSuccess(com.vellelor.cata.zyts.model.ChapterListResult result) {
                pages.add(result);
                listed.countDown();
            }

            @Override
            public void onFail(int code, String msg) {
                listed.countDown();
            }
        });
        await(listed);
        com.vellelor.cata.zyts.model.ChapterListResult page = (com.vellelor.cata.zyts.model.ChapterListResult) pages.get(0);
        assertTrue(page.total >= 3);
        assertEquals(2, page.chapters.size());
        assertEquals(2, page.chapters.get(0).mChapterId);
        assertEquals(3, page.chapters.get(1).mChapterId);

        // one chapter: its file under the type-26 layout holds the chapter's text, its task is kept
        final CountDownLatch done = new CountDownLatch(1);
        final Exception[] error = new Exception[1];
        loader.downloadChapter(11001, 0, "2", new PluginRely.OnChapterLoadListener() {
            @Override
            public void onError(Exception e) {
                error[0] = e;
                done.countDown();
            }

            @Override
            public void onFinish(int code, int count, String msg, List list) {
                done.countDown();
            }
        });
        await(done);
        assertNull(error[0]);
        String path = loader.getPaths().getAudioFilePath("11001", 2);
        assertTrue(FILE.read(path).contains(page.chapters.get(0).mChapterName));
        assertTrue(loader.isChapterDownloaded(2, 0));
        DownloadTask kept = null;
        for (DownloadTask t : DownloadTaskDao.getInstance().getAllTasks()) {
            if (t != null && t.mBookId == 11001 && t.mChapterId == 2) {
                kept = t;
            }
        }
        assertNotNull(kept);
        assertEquals(4, kept.getStatus());
        assertEquals(DownloadStatus.FINISH, kept.mStatus);
        assertEquals(100, kept.mProgress);

        // logout stops the batch: a waiting task is kept as paused, a finished one stays finished
        DownloadTask waiting = new DownloadTask(11001, "山路灯火", 3, "c3", 26);
        waiting.setStatus(3);
        ArrayList<DownloadTask> rows = new ArrayList<>();
        rows.add(waiting);
        DownloadTaskDao.getInstance().insert(rows);
        BatchDownloaderManager.instance().stopAllDownloads();
        for (DownloadTask t : DownloadTaskDao.getInstance().getAllTasks()) {
            if (t.mChapterId == 3) {
                assertEquals(2, t.getStatus());
            } else if (t.mChapterId == 2) {
                assertEquals(4, t.getStatus());
            }
        }

        // an unknown chapter is an error, not a download
        final CountDownLatch missing = new CountDownLatch(1);
        final Exception[] missingError = new Exception[1];
        loader.downloadChapter(11001, 0, "9999", new PluginRely.OnChapterLoadListener() {
            @Override
            public void onError(Exception e) {
                missingError[0] = e;
                missing.countDown();
            }

            @Override
            public void onFinish(int code, int count, String msg, List list) {
                missing.countDown();
            }
        });
        await(missing);
        assertNotNull(missingError[0]);
    }
}
