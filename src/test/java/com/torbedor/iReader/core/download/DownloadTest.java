/*
 * A Robolectric test of Download through the Waiting subclass, which records which hook fired and
 * releases a latch. Each transfer test starts a download, waits up to 10 seconds on the latch,
 * then checks the flags, the mDownloadInfo fields and the files on disk. Requests go either to a
 * StubServer, set through URL.SERVER_URL_PROPERTY, or to a local HttpServer that honours Range.
 * The last two tests make no transfer: they check the status values set by waiting, pause and
 * cancel, and the parameters of a DownloadHandle.
 */
package com.torbedor.iReader.core.download;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.sun.net.httpserver.HttpServer;
import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.tools.FILE;
import com.torbedor.iReader.tools.Util;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import stubserver.StubServer;

/**
 * Downloads of files (core.download.Download): a chapter of a stored book from the backend
 * replacement, a download that goes on where it stopped, and one that fails.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class DownloadTest {

    /**
     * Each test gets a new directory, which is removed after the test.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Only the resume test creates this server. It stays null otherwise, hence the null check
     * before stop.
     */
    private HttpServer server;

    @After
    public void tearDown() {
        if (server != null) {
            server.stop(0);
        }
        System.clearProperty(URL.SERVER_URL_PROPERTY);
    }

    /** A Download that counts down when it ends, and remembers how. */
    static class Waiting extends Download {
        /**
         * A count of one: whichever of onFinish or onError fires first releases the waiting test.
         * await returns false on timeout, and the assertTrue around it then fails.
         */
        final CountDownLatch done = new CountDownLatch(1);
        /**
         * Written by the hooks on the thread that runs the transfer and read by the test thread.
         * volatile keeps these writes visible.
         */
        volatile boolean finished;
        volatile boolean failed;
        volatile int totalSeen;

        @Override
        protected void onFileTotalSize() {
            // In the resume test this is expected to be 20, the full file length, not the 12 bytes
            // actually sent.
            totalSeen = mDownloadInfo.fileTotalSize;
        }

        @Override
        protected void onFinish() {
            finished = true;
            done.countDown();
        }

        @Override
        protected void onError() {
            failed = true;
            done.countDown();
        }
    }

    @Test
    public void downloadsAChapterOfAStoredBookFromTheAppsAddress() throws Exception {
        System.setProperty(URL.SERVER_URL_PROPERTY, StubServer.start());
        String path = new File(tmp.getRoot(), "11001/1.chap").getPath();
        Waiting d = new Waiting();
        // appendURLParam adds the app's request parameters to the chapter URL. The failure test
        // below passes the bare URL.
        d.init(URL.appendURLParam(Util.getBookChapTmpDownloadURL(11001, 1)), path, 0, true);
        d.start();
        assertTrue(d.done.await(10, TimeUnit.SECONDS));

        assertTrue(d.finished);
        // 4 is the status this test expects once onFinish has run.
        assertEquals(4, d.mDownloadInfo.downloadStatus);
        String text = FILE.read(path);
        assertTrue(text, text.trim().length() > 0);
        // The byte count the download tracked must equal the size of the file left on disk.
        assertEquals(FILE.getSize(path), d.mDownloadInfo.fileCurrSize);
        assertFalse("no partial file is left", FILE.isExist(path + Download.TMP_SUFFIX));
    }

    @Test
    public void goesOnFromTheBytesAlreadyWritten() throws Exception {
        // 20 bytes. Eight of them are written before the start, so a correct resume asks for bytes
        // 8 to 19 (12 bytes).
        final byte[] whole = "0123456789abcdefghij".getBytes(StandardCharsets.UTF_8);
        final String[] rangeSeen = new String[1];
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", ex -> {
            String range = ex.getRequestHeaders().getFirst("Range");
            rangeSeen[0] = range;
            // Removes every non-digit from the header, so "bytes=8-" becomes "8". With no Range
            // the whole file is sent with status 200; otherwise the tail is sent with 206.
            int from = range == null ? 0 : Integer.parseInt(range.replaceAll("\\D", ""));
            byte[] part = Arrays.copyOfRange(whole, from, whole.length);
            ex.sendResponseHeaders(range == null ? 200 : 206, part.length);
            try (OutputStream out = ex.getResponseBody()) {
                out.write(part);
            }
        });
        server.start();
        String path = new File(tmp.getRoot(), "f.bin").getPath();
        // Leaves the first 8 bytes in the partial file, as an interrupted download would.
        Files.write(new File(path + Download.TMP_SUFFIX).toPath(), Arrays.copyOf(whole, 8));

        Waiting d = new Waiting();
        // The test expects this five-argument init to count the 8 bytes already in the partial
        // file.
        d.init("http://127.0.0.1:" + server.getAddress().getPort() + "/f.bin", path, 0, true, true);
        assertEquals("what is there counts", 8, d.mDownloadInfo.fileCurrSize);
        d.start();
        assertTrue(d.done.await(10, TimeUnit.SECONDS));

        // The request has to start exactly at the existing size.
        assertEquals("bytes=8-", rangeSeen[0]);
        assertTrue(d.finished);
        // 8 bytes already present + 12 bytes sent = 20 = whole.length.
        assertEquals(whole.length, d.totalSeen);
        // The final file must be the pre-written part followed by the received tail, with no gap
        // or repeat.
        assertEquals(new String(whole, StandardCharsets.UTF_8), FILE.read(path));
    }

    @Test
    public void aFailedTransferIsAnErrorAndLeavesNoFile() throws Exception {
        System.setProperty(URL.SERVER_URL_PROPERTY, StubServer.start());
        String path = new File(tmp.getRoot(), "none.chap").getPath();
        Waiting d = new Waiting();
        // chapter 999 of the book does not exist: the server answers 404
        d.init(Util.getBookChapTmpDownloadURL(11001, 999), path, 0, true);
        d.start();
        assertTrue(d.done.await(10, TimeUnit.SECONDS));

        assertTrue(d.failed);
        // After onError the status is expected to be -1, and no file is left at the target path.
        assertEquals(-1, d.mDownloadInfo.downloadStatus);
        assertFalse(FILE.isExist(path));
    }

    @Test
    public void pauseWaitAndCancelSetTheirStates() throws Exception {
        String path = new File(tmp.getRoot(), "p.bin").getPath();
        Download d = new Download();
        // Nothing listens on port 1, but start is never called, so no request is made. The type
        // argument 3 is stored unchanged.
        d.init("http://127.0.0.1:1/p.bin", path, 3, false);
        assertEquals(3, d.mDownloadInfo.type);
        d.waiting();
        assertEquals(3, d.mDownloadInfo.downloadStatus);
        d.pause();
        assertEquals(2, d.mDownloadInfo.downloadStatus);
        // The partial file is created after pause, so the next check shows that cancel deletes it.
        Files.write(new File(path + Download.TMP_SUFFIX).toPath(), new byte[]{1, 2});
        d.cancel();
        assertEquals(0, d.mDownloadInfo.downloadStatus);
        assertFalse("cancel drops the partial file", FILE.isExist(path + Download.TMP_SUFFIX));
    }

    @Test
    public void handleForwardsToItsDownload() {
        DownloadHandle h = new DownloadHandle();
        java.util.HashMap<String, Object> params = new java.util.HashMap<>();
        params.put("resourceId", 7);
        h.setParamsMap(params);
        assertEquals(7, h.getParamByKey("resourceId"));
        assertNull(h.getParamByKey("other"));
        h.setDownloadStatus(3);
        // setDownloadStatus is seen in downloadInfo even though init was never called.
        assertEquals("the info captured at construction is the download's until init", 3, h.downloadInfo.downloadStatus);
    }
}
