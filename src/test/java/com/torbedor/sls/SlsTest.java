/*
 * Checks that trace events reach the stub log service once Sls is initialised. The stub backend is
 * started and URL.SERVER_URL_PROPERTY points the app at it. Then Sls.init runs, an AppInitEvent is
 * reported and flushed, and the stub's "eva_tech_trace" uploads are polled for an "app_init"
 * entry. The entry must carry the event's own value, the app's fixed platform and channel fields,
 * and a per-upload increment_id.
 */
package com.torbedor.sls;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.torbedor.app.tech.trace.SlsTechTraceReporter;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.URL;
import com.vellelor.cata.zyts.telemetry.AppInitEvent;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.List;
import java.util.Map;

import stubserver.ReportApi;
import stubserver.StubServer;

/**
 * The start screen's Sls.init: trace events then reach the log service's formal logstore with the
 * app's fixed fields and the per-upload ones.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SlsTest {

    /**
     * Clears the server override so later tests in the same JVM do not post to this stub.
     */
    @After
    public void tearDown() {
        System.clearProperty(URL.SERVER_URL_PROPERTY);
    }

    @Test
    public void traceEventsReachTheLogstoreWithAppFields() throws Exception {
        APP.onApplicationAttachBaseContext(RuntimeEnvironment.getApplication());
        System.setProperty(URL.SERVER_URL_PROPERTY, StubServer.start());
        Sls.INSTANCE.init(RuntimeEnvironment.getApplication());
        // The stub's upload lists grow across tests, so only entries past this index belong to
        // this test.
        int before = ReportApi.received("eva_tech_trace").size();

        // The second constructor value, 20, is the one expected back as main_page_show_time.
        new AppInitEvent(10L, 20L).report(false);
        // the reporter's own thread may send it first
        SlsTechTraceReporter.INSTANCE.send();

        // Polls for up to 5 s in 50 ms steps and scans only the new entries, keeping the last one
        // whose eid is "app_init".
        Map<String, Object> log = null;
        long end = System.currentTimeMillis() + 5000;
        while (log == null && System.currentTimeMillis() < end) {
            List<Map<String, Object>> logs = ReportApi.received("eva_tech_trace");
            for (int i = before; i < logs.size(); i++) {
                if ("app_init".equals(logs.get(i).get("eid"))) {
                    log = logs.get(i);
                }
            }
            Thread.sleep(50);
        }
        assertEquals("20", log.get("main_page_show_time"));
        // These are fixed app fields added to every log. increment_id is added per upload, so only
        // its presence is checked.
        assertEquals("501656", log.get("app_platform"));
        assertEquals("321002", log.get("channel_id"));
        assertTrue(log.containsKey("increment_id"));
    }
}
