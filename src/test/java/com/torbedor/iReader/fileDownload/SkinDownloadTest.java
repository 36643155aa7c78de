package com.torbedor.iReader.fileDownload;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.tools.FILE;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;

import stubserver.StubServer;

/**
 * The market's file downloads (FileDownloadManager, FileDownload, FileDownloadDatabase) as the skin
 * screen uses them: the skin list from the backend replacement, a skin's download, and the record
 * of a file that is gone.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SkinDownloadTest {

    @After
    public void tearDown() {
        System.clearProperty(URL.SERVER_URL_PROPERTY);
    }

    /** One test: the manager and its database are shared statics. */
    @Test
    public void listsDownloadsAndForgetsSkins() throws Exception {
        // The databases open through IreaderApplication.getInstance(); an instance on the test's
        // application context stands for it, without the app's start-up.
        testing.Backend.bareApplication();
        // a start of the app in an earlier test left its manager on that test's database
        org.robolectric.util.ReflectionHelpers.setStaticField(FileDownloadManager.class, "instance", null);
        System.setProperty(URL.SERVER_URL_PROPERTY, StubServer.start());

        final List<Object> answer = new ArrayList<>();
        final CountDownLatch listed = new CountDownLatch(1);
        new FileDownloadTask(new FileDownloadTask.DownloadListener() {
            @Override
            public void onStatusChanged(int state, ArrayList<FileDownloadInfor> list) {
                answer.add(state);
                answer.add(list);
                listed.countDown();
            }
        }).start(URL.URL_THEME, 2);
        listed.await(10, java.util.concurrent.TimeUnit.SECONDS);
        assertEquals(5, answer.get(0));
        @SuppressWarnings("unchecked")
        ArrayList<FileDownloadInfor> skins = (ArrayList<FileDownloadInfor>) answer.get(1);
        assertEquals(2, skins.size());
        FileDownloadInfor skin = skins.get(0);
        assertEquals("青竹", skin.mShowName);
        assertEquals(2, skin.mType);
        assertNull("not known before it is downloaded", FileDownloadManager.getInstance().getProperty(skin.getFilePath()));

        // its button downloads it; the file and its record are there afterwards
        ThemeListRecyclerAdapter.onStatusClick(skin);
        long end = System.currentTimeMillis() + 10000;
        while (skin.mDownload_INFO.downloadStatus != 4 && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertEquals(4, skin.mDownload_INFO.downloadStatus);
        assertTrue(FILE.read(skin.getFilePath()).startsWith("skin:qingzhu"));
        assertNotNull(FileDownloadManager.getInstance().getProperty(skin.getFilePath()));
        assertEquals(1, FileDownloadManager.getInstance().getFilePropertys(2).size());
        assertEquals(0, FileDownloadManager.getInstance().getFilePropertys(6).size());
        assertEquals(1, FileDownloadManager.getInstance().getTasks(4).size());

        // the record keeps its descriptive fields
        FileDownloadInfor back = FileDownloadInfor.toBaseProperty(new org.json.JSONObject(skin.toBaseStr()));
        assertEquals(skin.mShowName, back.mShowName);
        assertEquals(skin.mApplyVer, back.mApplyVer);
        assertEquals(skin.mDownloadURL, back.mDownloadURL);

        // the database keeps it: a new read of the table gives it back, finished
        java.util.LinkedHashMap<String, FileDownload> stored = new java.util.LinkedHashMap<>();
        new FileDownloadDatabase().loadAll(stored);
        assertEquals(4, stored.get(skin.getFilePath()).mDownloadInfo.downloadStatus);
        assertEquals("青竹", stored.get(skin.getFilePath()).mFileProperty.mShowName);

        // a finished download whose file is gone loses its record at start
        FILE.delete(skin.getFilePath());
        FileDownloadManager.getInstance().checkBookAndDeleteRecord();
        assertNull(FileDownloadManager.getInstance().getProperty(skin.getFilePath()));

        // an answer that is not a list is state 0
        assertNull(FileDownloadTask.parse("{\"code\":1,\"msg\":\"no\"}", 2));
        assertNull(FileDownloadTask.parse("not json", 2));
        assertFalse(FILE.isExist(skin.getFilePath()));
    }
}
