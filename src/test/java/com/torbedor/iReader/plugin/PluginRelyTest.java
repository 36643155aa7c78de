/*
 * A local HttpServer on a free port answers /ok by echoing the request's method and body. The
 * server URL property points at it, so requests sent to the app host are expected to land there.
 * Request tests use a listener from collect() that records each event and counts down a latch, and
 * await() idles the main looper until the latch opens. Other tests run PluginRely's alarm clock on
 * virtual looper time and check the kept timer index. The last test follows DynPluginLauncher's
 * choice between the container activity, a plug-in page, and starting nothing.
 */
package com.torbedor.iReader.plugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.sun.net.httpserver.HttpServer;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.plugin.dync.DynPluginLauncher;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * What PluginRely and DynPluginLauncher do for their callers: requests and their events, the
 * alarm clock, the kept timer choice, and which addresses open a page.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PluginRelyTest {

    private HttpServer server;

    @Before
    public void setUp() throws Exception {
        APP.onApplicationAttachBaseContext(RuntimeEnvironment.getApplication());
        // Port 0 lets the system pick a free port, and a backlog of 0 means the default.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/ok", ex -> {
            // The body is "got ", then the method, a space and the request body. A GET with no
            // body therefore answers "got GET " with a trailing space.
            byte[] body = ("got " + ex.getRequestMethod() + " " + new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)).getBytes(StandardCharsets.UTF_8);
            ex.sendResponseHeaders(200, body.length);
            OutputStream out = ex.getResponseBody();
            out.write(body);
            out.close();
        });
        server.start();
        System.setProperty(URL.SERVER_URL_PROPERTY, "http://127.0.0.1:" + server.getAddress().getPort());
    }

    @After
    public void tearDown() {
        // Stops with no delay, then clears the property so no other test tries to reach the closed
        // port.
        server.stop(0);
        System.clearProperty(URL.SERVER_URL_PROPERTY);
    }

    /** Waits for the request's final event, running the main looper meanwhile. */
    private static Object[] await(List<Object[]> events, CountDownLatch done) throws InterruptedException {
        // Waits at most 100 × 50 ms, about five seconds, idling the looper between waits so events
        // posted there are delivered. Afterwards exactly one event must have arrived.
        for (int i = 0; i < 100 && !done.await(50, TimeUnit.MILLISECONDS); i++) {
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(1, events.size());
        return events.get(0);
    }

    private static PluginRely.IPluginHttpListener collect(final List<Object[]> events, final CountDownLatch done) {
        return new PluginRely.IPluginHttpListener() {
            @Override
            public void onHttpEvent(int event, Object data, Object... params) {
                // Each entry is {event code, data, first extra param or null}. With a latch of 1,
                // the first event releases await().
                events.add(new Object[]{event, data, params.length > 0 ? params[0] : null});
                done.countDown();
            }
        };
    }

    @Test
    public void requestsReportTheAnswerOrTheFailure() throws Exception {
        List<Object[]> events = new ArrayList<>();
        CountDownLatch done = new CountDownLatch(1);
        // The app-host URL is expected to reach the local /ok. Event 5 carries the body, and "tag"
        // comes back as the first extra param.
        PluginRely.getUrlString(false, "https://ah2.novelsite.example/ok", collect(events, done), "tag");
        Object[] got = await(events, done);
        assertEquals(5, got[0]);
        assertEquals("got GET ", got[1]);
        assertEquals("tag", got[2]);

        events = new ArrayList<>();
        done = new CountDownLatch(1);
        // The echoed "a=1&b=2" shows that the last argument went out as the POST body.
        PluginRely.postUrlString(false, "https://ah2.novelsite.example/ok", collect(events, done), null, "a=1&b=2");
        got = await(events, done);
        assertEquals(5, got[0]);
        assertEquals("got POST a=1&b=2", got[1]);

        events = new ArrayList<>();
        done = new CountDownLatch(1);
        // No context matches /missing, so the server answers 404 and the single event reported is
        // 0.
        PluginRely.getUrlString(false, "https://ah2.novelsite.example/missing", collect(events, done), null);
        got = await(events, done);
        assertEquals(0, got[0]);
    }

    @Test
    public void alarmClockTicksRingsAndCancels() {
        final List<Long> ticks = new ArrayList<>();
        final int[] rung = {0};
        PluginRely.ProxyAlarmClockCallback callback = new PluginRely.ProxyAlarmClockCallback() {
            @Override
            public void clockTimer(long curMills) {
                ticks.add(curMills);
            }

            @Override
            public void clockTimerFinish() {
                rung[0]++;
            }
        };
        PluginRely.addClockTimerCallback(callback);
        // Adding the same callback twice still leaves a single entry.
        PluginRely.addClockTimerCallback(callback);
        assertEquals(1, PluginRely.getAlarmClockCallbacks().size());

        // A 3000 ms clock. Four seconds of looper time later it has ticked at least three times,
        // rung once, and reports 0 remaining.
        PluginRely.startAlarmClock(3000);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(PluginRely.getClockingTime() > 0);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        assertTrue(ticks.size() >= 3);
        assertEquals(1, rung[0]);
        assertEquals(0, PluginRely.getClockingTime());

        PluginRely.startAlarmClock(5000);
        // Cancelled before any time passes, so after six more seconds the ring count is still 1.
        PluginRely.cancelAlarmClock();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        assertEquals(1, rung[0]);
        PluginRely.removeClockTimerCallback(callback);
        assertTrue(PluginRely.getAlarmClockCallbacks().isEmpty());
    }

    @Test
    public void timerChoiceIsKept() {
        // The index is stored and read back as set, including 0.
        PluginRely.setTimeSelectIndex(3);
        assertEquals(3, PluginRely.getTimeSelectIndex());
        PluginRely.setTimeSelectIndex(0);
        assertEquals(0, PluginRely.getTimeSelectIndex());
    }

    @Test
    public void webAndAppPagesOpenInTheContainerPluginPagesOnlyWhenLoaded() {
        // create() is enough here, because the launcher only starts intents from this activity.
        Activity activity = Robolectric.buildActivity(Activity.class).create().get();

        DynPluginLauncher.openUrl(activity, "https://ah2.novelsite.example/page?x=1", null);
        Intent started = shadowOf(activity).getNextStartedActivity();
        // A web address goes to the container activity, with the URL unchanged in the url extra.
        assertEquals("com.torbedor.iReader.ui.activity.ActivityContainer", started.getComponent().getClassName());
        assertEquals("https://ah2.novelsite.example/page?x=1", started.getStringExtra("url"));

        // a book's detail page has a plug-in route, but its plug-in isn't loaded: the web page opens
        String detail = "https://ah2.novelsite.example/book.php?key=17B123";
        assertTrue(DynPluginLauncher.findPluginPage(detail, null) != null);
        DynPluginLauncher.launch(activity, detail, null);
        assertEquals(detail, shadowOf(activity).getNextStartedActivity().getStringExtra("url"));

        // This plug-in path starts no activity at all.
        DynPluginLauncher.launch(activity, DynPluginLauncher.getPluginPath("pluginwebdiff_djbookstore") + "/ClubPlayerFragment", null);
        assertEquals(null, shadowOf(activity).getNextStartedActivity());

        // a web page hands native addresses over, and keeps loading web ones itself
        assertTrue(DynPluginLauncher.launch(true, activity, "page://main/ReadHistoryFragment", null, false));
        assertEquals("page://main/ReadHistoryFragment", shadowOf(activity).getNextStartedActivity().getStringExtra("url"));
        // Returns true like the page address, yet the final null check shows it started no
        // activity.
        assertTrue(DynPluginLauncher.launch(true, activity, "plugin://pluginwebdiff_bookstore/ShelfAlbumFragment", null, false));
        assertFalse(DynPluginLauncher.launch(true, activity, "https://ah2.novelsite.example/other", null, false));
        // With the first argument false, the same page address is refused.
        assertFalse(DynPluginLauncher.launch(false, activity, "page://main/ReadHistoryFragment", null, false));
        assertEquals(null, shadowOf(activity).getNextStartedActivity());
    }
}
