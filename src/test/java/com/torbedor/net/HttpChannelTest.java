/*
 * Runs HttpChannel and HttpRequest against a local HttpServer on a free port. The server's address
 * is put in URL.SERVER_URL_PROPERTY, so the app's URL constants reach this server. The handler
 * records each request as a Seen, answers from a table keyed by path (404 otherwise) and cuts the
 * body when a Range header is present. Events gathers a listener's event codes and data and
 * releases a latch on a final code. Each test then checks both what the server saw and what the
 * channel reported.
 */
package com.torbedor.net;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.torbedor.iReader.app.URL;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * What the HTTP channel sends to the server that the setting names, and what it reports.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class HttpChannelTest {

    /** One request as the server saw it. */
    static class Seen {
        String method;
        String uri;
        String contentType;
        String range;
        byte[] body;
    }

    private HttpServer server;
    /**
     * Filled by the server's thread and read by the test thread, so a copy-on-write list is used.
     */
    private final List<Seen> seen = new CopyOnWriteArrayList<>();
    /**
     * Maps a path to {status, body}. A path with no entry gets 404 and an empty body.
     */
    private final Map<String, Object[]> answers = new HashMap<>();

    @Before
    public void startServer() throws Exception {
        // Port 0 lets the system choose a free port, and backlog 0 uses the default.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", this::handle);
        server.start();
        // Points the app's server addresses at this server. failuresAreEvent0WithTheirReason
        // clears the property to show that requests then reach nobody.
        System.setProperty(URL.SERVER_URL_PROPERTY, "http://127.0.0.1:" + server.getAddress().getPort());
    }

    @After
    public void stopServer() {
        server.stop(0);
        // Cleared so one test's setting does not reach the next.
        System.clearProperty(URL.SERVER_URL_PROPERTY);
    }

    /** The requests that reached the server with part in their address (a test's own ones). */
    private int seenWith(String part) {
        int n = 0;
        for (Seen s : seen) {
            // Matches anywhere in the raw URI, query included, so a unique query value picks out
            // one test's requests.
            if (s.uri.contains(part)) {
                n++;
            }
        }
        return n;
    }

    private void answer(String path, int status, byte[] body) {
        answers.put(path, new Object[]{status, body});
    }

    private void handle(HttpExchange ex) throws java.io.IOException {
        Seen s = new Seen();
        s.method = ex.getRequestMethod();
        s.uri = ex.getRequestURI().toString();
        s.contentType = ex.getRequestHeaders().getFirst("Content-Type");
        s.range = ex.getRequestHeaders().getFirst("Range");
        s.body = readAll(ex.getRequestBody());
        seen.add(s);
        // Looked up by path only, so the query does not change the answer.
        Object[] a = answers.get(ex.getRequestURI().getPath());
        int status = a == null ? 404 : (Integer) a[0];
        byte[] body = a == null ? new byte[0] : (byte[]) a[1];
        // Only a 200 answer is cut. For "bytes=1000-", both replaces leave "1000", so the rest of
        // the body from byte 1000 is sent as 206.
        if (s.range != null && status == 200) {
            int from = Integer.parseInt(s.range.replace("bytes=", "").replace("-", ""));
            byte[] rest = new byte[body.length - from];
            System.arraycopy(body, from, rest, 0, rest.length);
            body = rest;
            status = 206;
        }
        // -1 tells HttpServer that no body follows; 0 would mean chunked encoding.
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        if (body.length > 0) {
            OutputStream out = ex.getResponseBody();
            out.write(body);
            out.close();
        }
        ex.close();
    }

    private static byte[] readAll(InputStream in) throws java.io.IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        int n;
        while ((n = in.read(buf)) != -1) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }

    /** Collects a channel's events until one of the final ones (0, 5, 6, 7) arrives. */
    static class Events implements HttpTaskListener {
        /**
         * Appended together in onHttpEvent, so index i in types and index i in data describe the
         * same event.
         */
        final List<Integer> types = new CopyOnWriteArrayList<>();
        final List<Object> data = new CopyOnWriteArrayList<>();
        final CountDownLatch done = new CountDownLatch(1);
        volatile HttpEvent source;

        @Override
        public void onHttpEvent(HttpEvent event, int code, Object d) {
            source = event;
            types.add(code);
            data.add(d);
            // Codes 0, 5, 6 and 7 end a request. Other codes, such as progress 8, do not release
            // the latch.
            if (code == 0 || code == 5 || code == 6 || code == 7) {
                done.countDown();
            }
        }

        /**
         * Waits up to ten seconds for a final event, then returns the data of the latest event
         * recorded.
         */
        Object await() throws InterruptedException {
            assertTrue("no final event", done.await(10, TimeUnit.SECONDS));
            return data.get(data.size() - 1);
        }

        int last() {
            return types.get(types.size() - 1);
        }
    }

    @Test
    public void textGetReachesTheConfiguredServerAndReportsTheBodyAsEvent5() throws Exception {
        answer("/zyapi/mine/info", 200, "{\"code\":0}".getBytes("UTF-8"));
        HttpChannel channel = new HttpChannel();
        Events events = new Events();
        channel.setOnHttpEventListener(events);

        // URL_MINE_INFO leads to /zyapi/mine/info on the local server, and the query is passed on
        // unchanged.
        channel.getUrlString(URL.URL_MINE_INFO + "?usr=u1&bookId=7");

        assertEquals("{\"code\":0}", events.await());
        assertEquals(5, events.last());
        // The event names the channel that produced it.
        assertTrue(events.source == channel);
        assertEquals("GET", seen.get(0).method);
        assertEquals("/zyapi/mine/info?usr=u1&bookId=7", seen.get(0).uri);
    }

    @Test
    public void failuresAreEvent0WithTheirReason() throws Exception {
        answer("/zyapi/read/money", 500, new byte[0]);
        Events serverError = new Events();
        HttpChannel c1 = new HttpChannel();
        c1.setListener(serverError);
        c1.get(URL.URL_GET_READ_Money);
        // A 500 answer is reported as event 0 with ERROR_STATUS_5XX as its data.
        assertEquals(NetConstants.ERROR_STATUS_5XX, serverError.await());
        assertEquals(0, serverError.last());

        Events notFound = new Events();
        HttpChannel c2 = new HttpChannel();
        c2.setHttpListener(notFound);
        c2.requestUrl(URL.URL_BASE_PHP + "/nothing/here");
        // The handler has no answer for this path, so it returns 404, which is reported as
        // ERROR_STATUS_4XX.
        assertEquals(NetConstants.ERROR_STATUS_4XX, notFound.await());

        // Without the setting a logical host stays unresolved and the request fails, contacting nobody.
        System.clearProperty(URL.SERVER_URL_PROPERTY);
        Events noServer = new Events();
        HttpChannel c3 = new HttpChannel();
        c3.setHttpTaskListener(noServer);
        c3.request(URL.URL_GET_READ_Money);
        noServer.await();
        assertEquals(0, noServer.last());
        // Still only the two requests made above reached the server.
        assertEquals(2, seen.size());

        Events emptyUrl = new Events();
        HttpChannel c4 = new HttpChannel();
        c4.setListener(emptyUrl);
        // An empty URL fails with ERROR_URL.
        c4.get("");
        assertEquals(NetConstants.ERROR_URL, emptyUrl.await());
    }

    @Test
    public void postsSendFormsOrBytesAndBytesComeBackAsEvent6() throws Exception {
        answer("/zyuc/account/auth", 200, "ok".getBytes("UTF-8"));
        answer("/zyuc/experience/upload", 200, new byte[]{1, 2, 3});

        // LinkedHashMap keeps the insertion order, so the encoded body can be compared as one
        // string.
        Map<String, String> params = new java.util.LinkedHashMap<>();
        params.put("content", "a b&c");
        params.put("usr", "u1");
        Events form = new Events();
        HttpChannel c1 = new HttpChannel();
        c1.setListener(form);
        // URL_ACCOUNT_AUTH already carries from=client as its query, and the extra parameter is
        // appended after it.
        c1.postParams(URL.URL_ACCOUNT_AUTH + "&type=topic", params);
        assertEquals("ok", form.await());
        Seen s = seen.get(0);
        assertEquals("POST", s.method);
        assertEquals("/zyuc/account/auth?from=client&type=topic", s.uri);
        assertEquals("application/x-www-form-urlencoded", s.contentType);
        // Form encoding turns the space into + and the & into %26.
        assertEquals("content=a+b%26c&usr=u1", new String(s.body, "UTF-8"));

        Events bytes = new Events();
        HttpChannel c2 = new HttpChannel();
        c2.setOnHttpEventListener(bytes);
        // The header that was added replaces the form type, and the bytes are sent as they are.
        c2.addHeader("Content-Type", "multipart/form-data;boundary=x");
        c2.postBytes(URL.URL_EXP_UPLOAD, new byte[]{9, 8});
        assertArrayEquals(new byte[]{1, 2, 3}, (byte[]) bytes.await());
        // A binary answer arrives as event 6 with a byte array.
        assertEquals(6, bytes.last());
        assertEquals("multipart/form-data;boundary=x", seen.get(1).contentType);
        assertArrayEquals(new byte[]{9, 8}, seen.get(1).body);
    }

    @Test
    public void downloadsReportProgressThenThePathAndResumeWithRange() throws Exception {
        byte[] content = new byte[40000];
        for (int i = 0; i < content.length; i++) {
            // Byte i holds i modulo 256, so any misplaced range shows up in the final comparison.
            content[i] = (byte) i;
        }
        answer("/zyuc/experience/download", 200, content);
        File file = File.createTempFile("download", ".bin");
        // The first 1000 bytes are already on disk, as after an interrupted download.
        Files.write(file.toPath(), java.util.Arrays.copyOf(content, 1000));

        Events events = new Events();
        HttpChannel channel = new HttpChannel();
        channel.setOnHttpEventListener(events);
        // With this header, the handler answers 206 with the remaining 39000 bytes, and the
        // channel appends them to the file.
        channel.setHeader("Range", "bytes=1000-");
        channel.downloadFile(URL.URL_EXP_DOWN, file.getPath());

        assertEquals(file.getPath(), events.await());
        // Event 7 carries the file path. Progress events, code 8, carry DataOnFile before it.
        assertEquals(7, events.last());
        assertTrue(events.types.contains(8));
        DataOnFile progress = (DataOnFile) events.data.get(events.types.lastIndexOf(8));
        // Progress counts only this transfer, so offset and total are both 39000, not 40000.
        assertEquals(39000, progress.offset);
        assertEquals(39000, progress.total);
        assertEquals("bytes=1000-", seen.get(0).range);
        assertArrayEquals(content, Files.readAllBytes(file.toPath()));
        file.delete();
    }

    @Test
    public void aCancelledRequestReportsNothing() throws Exception {
        answer("/zyapi/read/money", 200, "late".getBytes("UTF-8"));
        Events events = new Events();
        HttpChannel channel = new HttpChannel();
        channel.setListener(events);
        channel.get(URL.URL_GET_READ_Money);
        // Cancelled right after starting: no event may reach the listener, even though the server
        // still answers.
        channel.cancel();
        assertFalse(events.done.await(1, TimeUnit.SECONDS));
        assertTrue(events.types.isEmpty());
    }

    @Test
    public void cacheModesServeTheStoredResponse() throws Exception {
        // A unique page value keeps this test's cache entry apart from earlier runs, and seenWith
        // counts requests by it.
        String page = "page=" + System.nanoTime();
        String url = URL.URL_SHELF_ALBUM + "source=bookshelf&usr=u1&" + page;
        answer("/zyapi/bookshelf/album", 200, "net".getBytes("UTF-8"));
        // first: network, stored
        Events first = new Events();
        HttpChannel c1 = new HttpChannel();
        c1.setOnHttpEventListener(first);
        // Stored under the address, yet the call with sign=2 below still gets this answer, so sign
        // does not change the cache key.
        c1.requestWithCache(url + "&sign=1", HttpChannel.CacheMode.CACHE_ELSE_NET.getRequstType(), 1);
        assertEquals("net", first.await());
        assertEquals(1, seenWith(page));

        // then: the cache answers and the listener keeps the network out
        final List<String> offered = new ArrayList<>();
        Events second = new Events();
        HttpChannel c2 = new HttpChannel();
        c2.setOnHttpEventListener(second);
        // Returning true tells the channel that the cached text is enough, so no network request
        // follows.
        c2.setOnCacheListener(json -> {
            offered.add(json);
            return true;
        });
        c2.requestWithCache(url + "&sign=2", HttpChannel.CacheMode.CACHE_ELSE_NET.getRequstType(), 1);
        assertEquals(1, offered.size());
        assertEquals("net", offered.get(0));
        // No final event arrives within half a second, and the server count stays at 1.
        assertFalse(second.done.await(500, TimeUnit.MILLISECONDS));
        assertEquals(1, seenWith(page));

        // cache then net: the cached text first, the fresh one after
        Events third = new Events();
        HttpChannel c3 = new HttpChannel();
        c3.setOnHttpEventListener(third);
        c3.getUrlString(url, HttpChannel.CacheMode.CACHE_THEN_NET.getRequstType(), 1);
        // The first event carries the cached text, before any network answer.
        assertEquals("net", third.data.get(0));
        Thread.sleep(50);
        // Polls for up to five seconds for the network request that CACHE_THEN_NET makes after
        // serving the cache.
        long deadline = System.currentTimeMillis() + 5000;
        while (seenWith(page) < 2 && System.currentTimeMillis() < deadline) {
            Thread.sleep(20);
        }
        assertEquals(2, seenWith(page));
    }

    @Test
    public void theOlderRequestTypeReportsEventAndDataOnlyAndPostsItsParameters() throws Exception {
        answer("/zyuc/account/userinfo", 200, "{\"code\":0}".getBytes("UTF-8"));
        final List<Integer> types = new CopyOnWriteArrayList<>();
        final List<Object> data = new CopyOnWriteArrayList<>();
        final CountDownLatch done = new CountDownLatch(1);
        // This listener takes only an event code and its data, with no source.
        HttpRequest request = new HttpRequest((event, d) -> {
            types.add(event);
            data.add(d);
            done.countDown();
        }) {
            // The logger and the network-type supplier are both null here, and the request still
            // completes.
            @Override
            protected HttpLogger createLogger() {
                return null;
            }

            @Override
            protected NetworkTypeSupplier createNetworkTypeSupplier() {
                return null;
            }
        };
        Map<String, String> params = new HashMap<>();
        params.put("phone", "123");
        // Given a parameter map, execute sends a POST with the parameters as a form body.
        request.execute(URL.URL_ACCOUNT_USER_INFO, params);
        assertTrue(done.await(10, TimeUnit.SECONDS));
        assertEquals(Integer.valueOf(5), types.get(0));
        assertEquals("{\"code\":0}", data.get(0));
        assertEquals("POST", seen.get(0).method);
        assertEquals("phone=123", new String(seen.get(0).body, "UTF-8"));
        // Only checks that some Content-Type was sent; its value is not pinned.
        assertNotNull(seen.get(0).contentType);
    }
}
