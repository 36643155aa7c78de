/*
 * Drives the singleton trace reporter against two server addresses in turn. The first is a port
 * nothing listens on, so send returns false. The second is an in-process JDK HttpServer that
 * records each request's path and body and answers 200. The reporter reads the server URL from a
 * system property. tearDown stops the server and clears that property so later tests do not
 * inherit it.
 */
package com.torbedor.app.tech.trace;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.google.gson.annotations.SerializedName;
import com.sun.net.httpserver.HttpServer;
import com.torbedor.app.tech.trace.api.TraceEvent;
import com.torbedor.iReader.app.URL;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The trace uploader keeps the logs it could not send and sends them with the next batch, with
 * the static properties added to each.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SlsTechTraceReporterTest {

    /**
     * An event of type test_event with one extra field; SerializedName gives the key step, under
     * which the test reads it back from each sent log.
     */
    static class TestEvent extends TraceEvent {
        @SerializedName("step")
        final String step;

        TestEvent(String step) {
            super("test_event");
            this.step = step;
        }
    }

    /**
     * Created only partway through the test, so tearDown must allow it to still be null when an
     * earlier assertion has failed.
     */
    private HttpServer server;

    @After
    public void tearDown() {
        if (server != null) {
            server.stop(0);
        }
        System.clearProperty(URL.SERVER_URL_PROPERTY);
    }

    @Test
    public void failedBatchIsKeptAndSentNextTime() throws Exception {
        SlsTechTraceReporter.INSTANCE.setStaticProperties(new JSONObject().put("app_id", "app"));
        TraceEvent.drainPending();
        // nothing listens on the server address: the first send fails
        System.setProperty(URL.SERVER_URL_PROPERTY, "http://127.0.0.1:1");
        new TestEvent("one").report(false);
        assertFalse(SlsTechTraceReporter.INSTANCE.send());

        final List<String> bodies = new CopyOnWriteArrayList<>();
        final List<String> paths = new CopyOnWriteArrayList<>();
        // Port 0 lets the system choose a free port, which is read back below to build the server
        // URL.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", ex -> {
            paths.add(ex.getRequestURI().getPath());
            bodies.add(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            // A length of -1 tells HttpServer that no response body follows.
            ex.sendResponseHeaders(200, -1);
            ex.close();
        });
        server.start();
        System.setProperty(URL.SERVER_URL_PROPERTY, "http://127.0.0.1:" + server.getAddress().getPort());
        new TestEvent("two").report(false);
        assertTrue(SlsTechTraceReporter.INSTANCE.send());

        // A single request carries both events: the log kept from the failed send and then the new
        // one.
        assertEquals(1, bodies.size());
        assertEquals("/logstores/eva_tech_trace/track", paths.get(0));
        JSONArray all = new JSONObject(bodies.get(0)).getJSONArray("__logs__");
        List<JSONObject> logs = new ArrayList<>();
        for (int i = 0; i < all.length(); i++) {
            // Filtering on eid, the name set in TestEvent's constructor, keeps logs of other event
            // types in the same batch out of the counts.
            if ("test_event".equals(all.getJSONObject(i).optString("eid"))) {
                logs.add(all.getJSONObject(i));
            }
        }
        assertEquals(2, logs.size());
        assertEquals("one", logs.get(0).getString("step"));
        assertEquals("two", logs.get(1).getString("step"));
        // The static property set at the start is merged into the sent log, checked here on the
        // newer one.
        assertEquals("app", logs.get(1).getString("app_id"));

        // sent logs are not sent again
        assertTrue(SlsTechTraceReporter.INSTANCE.send());
        assertEquals(1, bodies.size());
    }
}
