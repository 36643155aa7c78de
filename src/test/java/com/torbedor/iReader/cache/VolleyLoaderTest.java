/*
 * Tests VolleyLoader against a local HttpServer that serves a generated 8 by 6 PNG at /cover.png,
 * answers 404 on any other path, and counts every request. The server address goes into
 * SERVER_URL_PROPERTY, so URLs built on URL_BASE_PHP reach it. Answer records the last response or
 * error, and await idles the main looper until one arrives. The tests cover fetching and then
 * answering from memory or from the stored file, a failed fetch, and how memory keys and sample
 * sizes are formed.
 */
package com.torbedor.iReader.cache;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.graphics.Bitmap;
import android.os.Looper;

import com.sun.net.httpserver.HttpServer;
import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.cache.base.ErrorVolley;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.concurrent.atomic.AtomicInteger;

import javax.imageio.ImageIO;

/**
 * The image loader: what it fetches, where it keeps it, and how it answers.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class VolleyLoaderTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private HttpServer server;
    /**
     * Counts the requests seen on the server's threads, so a test can show that later lookups
     * never reached the network.
     */
    private final AtomicInteger hits = new AtomicInteger();
    private byte[] png;

    /** The last answer a listener got. */
    static class Answer implements ImageListener {
        ImageContainer response;
        boolean immediate;
        ErrorVolley error;

        @Override
        public void onResponse(ImageContainer response, boolean isImmediate) {
            this.response = response;
            this.immediate = isImmediate;
        }

        @Override
        public void onErrorResponse(ErrorVolley error) {
            this.error = error;
        }

        boolean done() {
            return response != null || error != null;
        }
    }

    @Before
    public void startServer() throws Exception {
        BufferedImage image = new BufferedImage(8, 6, BufferedImage.TYPE_INT_RGB);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        png = out.toByteArray();
        // Port 0 lets the system pick a free port, which is read back below to build the server
        // URL.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", ex -> {
            hits.incrementAndGet();
            boolean found = ex.getRequestURI().getPath().equals("/cover.png");
            // A length of -1 sends the 404 with no body.
            ex.sendResponseHeaders(found ? 200 : 404, found ? png.length : -1);
            if (found) {
                try (OutputStream body = ex.getResponseBody()) {
                    body.write(png);
                }
            }
            ex.close();
        });
        server.start();
        System.setProperty(URL.SERVER_URL_PROPERTY, "http://127.0.0.1:" + server.getAddress().getPort());
    }

    @After
    public void stopServer() {
        server.stop(0);
        System.clearProperty(URL.SERVER_URL_PROPERTY);
    }

    private static void await(Answer answer) throws InterruptedException {
        // Waits up to 250 rounds of 20 ms, about five seconds, idling the main looper each round
        // so that the loader's delivery can run. The last idle runs anything posted after done
        // became true.
        for (int i = 0; i < 250 && !answer.done(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void fetchesOnceStoresInTheKeyFileAndThenAnswersFromMemory() throws Exception {
        VolleyLoader loader = new VolleyLoader(4 * 1024 * 1024);
        String key = new File(tmp.getRoot(), "covers/1.jpg").getPath();
        String url = URL.URL_BASE_PHP + "/cover.png";
        assertNull(loader.getCachedBitmap(key));

        Answer first = new Answer();
        loader.get(url, key, first);
        await(first);
        assertNull(first.error);
        // The first answer is not immediate because nothing is cached yet. The file at the key
        // then holds exactly the downloaded bytes, and memory holds the same bitmap.
        assertFalse(first.immediate);
        assertEquals(key, first.response.mCacheKey);
        assertNotNull(first.response.mBitmap);
        assertEquals(png.length, new File(key).length());
        assertSame(first.response.mBitmap, loader.getCachedBitmap(key));

        Answer second = new Answer();
        loader.get(url, key, second);
        // The second request is answered at call time from memory with the same bitmap, and hits
        // stays at 1.
        assertTrue(second.immediate);
        assertSame(first.response.mBitmap, second.response.mBitmap);
        assertEquals(1, hits.get());

        // A new loader (empty memory) reads the stored file instead of the network.
        Answer fromFile = new Answer();
        new VolleyLoader(4 * 1024 * 1024).get(url, key, fromFile);
        await(fromFile);
        assertNotNull(fromFile.response.mBitmap);
        assertEquals(1, hits.get());
    }

    @Test
    public void aFailedFetchReportsTheKeyAndStoresNothing() throws Exception {
        VolleyLoader loader = new VolleyLoader(4 * 1024 * 1024);
        String key = new File(tmp.getRoot(), "covers/missing.jpg").getPath();
        Answer answer = new Answer();
        loader.get(URL.URL_BASE_PHP + "/missing.png", key, answer);
        await(answer);
        assertNull(answer.response);
        assertEquals(key, answer.error.mCacheKey);
        // The 404 reaches onErrorResponse with the key, and no file or memory entry is left
        // behind.
        assertFalse(new File(key).exists());
        assertNull(loader.getCachedBitmap(key));
    }

    @Test
    public void cacheKeysAndSampleSizesFollowTheAskedSize() {
        // The memory key is the file key, or the URL when the file key is empty, with #W and #H
        // added when a size is asked for. For an 800x600 image, no size gives a sample size of 1,
        // 200x150 gives 4, a width of 300 alone gives 2, and a size larger than the image gives 1.
        assertEquals("/c/1.jpg", VolleyLoader.memoryKey("http://x/1", "/c/1.jpg", 0, 0));
        assertEquals("http://x/1", VolleyLoader.memoryKey("http://x/1", "", 0, 0));
        assertEquals("/c/1.jpg#W100#H150", VolleyLoader.memoryKey("http://x/1", "/c/1.jpg", 100, 150));
        assertEquals(1, VolleyLoader.sampleSize(800, 600, 0, 0));
        assertEquals(4, VolleyLoader.sampleSize(800, 600, 200, 150));
        assertEquals(2, VolleyLoader.sampleSize(800, 600, 300, 0));
        assertEquals(1, VolleyLoader.sampleSize(800, 600, 1000, 1000));
    }
}
