package com.torbedor.report;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.URL;
import com.torbedor.report.report.ReportField;
import com.vellelor.cata.zyts.report.OpenBookUploader;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import stubserver.ReportApi;
import stubserver.StubServer;

/**
 * Problem reports as the app sends them to the report hosts (served by the backend replacement):
 * an ERROR report is packed and uploaded at once, at most three a day per kind; an open-book
 * failure goes out signed as a silent event.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ReportUploadTest {

    @Before
    public void setUp() {
        APP.onApplicationAttachBaseContext(RuntimeEnvironment.getApplication());
        System.setProperty(URL.SERVER_URL_PROPERTY, StubServer.start());
    }

    @After
    public void tearDown() {
        System.clearProperty(URL.SERVER_URL_PROPERTY);
    }

    private static List<Map<String, Object>> waitFor(String kind, int count) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        List<Map<String, Object>> got = ReportApi.received(kind);
        while (got.size() < count && System.currentTimeMillis() < end) {
            Thread.sleep(50);
            got = ReportApi.received(kind);
        }
        return got;
    }

    @Test
    public void errorReportsAreUploadedAtMostThreeTimesADay() throws Exception {
        int before = ReportApi.received("pflog").size();
        // one after the other: the reports of one user share one archive file
        for (int i = 0; i < 4; i++) {
            Map<String, String> params = new HashMap<>();
            params.put(com.vellelor.cata.zyts.report2.ReportPackager.SCENE_REASON, "download " + i);
            ReportDispatcher.submitReport(ReportField.DOWNLOAD_BOOK, params);
            waitFor("pflog", before + Math.min(i + 1, 3));
        }
        Thread.sleep(500);
        List<Map<String, Object>> got = ReportApi.received("pflog");
        // the server took the archives only because their messageMD5 matched
        assertEquals(before + 3, got.size());
        Map<String, Object> last = got.get(got.size() - 1);
        assertEquals("1", last.get("scene"));
        assertEquals("android.ireader.failed", last.get("topic"));
        assertTrue(((Integer) last.get("zip_size")) > 0);
    }

    @Test
    public void openBookFailureIsSentSigned() throws Exception {
        int before = ReportApi.received("rlog").size();
        Map<String, String> params = new HashMap<>();
        params.put("book_id", "11001");
        params.put("scene_reason", "4");
        OpenBookUploader.getInstance().submit(params);
        List<Map<String, Object>> got = waitFor("rlog", before + 1);
        // kept only when the sign matched
        assertEquals(before + 1, got.size());
        Map<String, Object> sent = got.get(got.size() - 1);
        assertEquals("android.ireader.failed.slient", sent.get("topic"));
        String data = (String) sent.get("data");
        assertTrue(data.contains("android.ireader.openbook.fail"));
        assertTrue(data.contains("11001"));
        assertFalse(((String) sent.get("public_params")).isEmpty());
    }
}
