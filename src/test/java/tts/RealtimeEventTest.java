/*
 * Sends behaviour events through BEvent.event to the stub server that the base class provides, and
 * checks what arrives. The first test signs in and checks that the stub recorded the topic and a
 * parameter under that user. The second uses the overload with one more true argument and a config
 * carrying an upload listener, then waits for "success" and exactly one record. The third stops
 * the stub and points the URL at an address it no longer serves, then waits for "fail". The
 * listener writes each outcome into an AtomicReference that the test reads.
 */
package tts;

import static org.junit.Assert.assertEquals;

import com.torbedor.iReader.Platform.Collection.behavior.BEvent;
import com.torbedor.iReader.Platform.Collection.behavior.repair.EventConfig;
import com.torbedor.iReader.Platform.Collection.behavior.repair.UploadListener;
import com.torbedor.iReader.app.URL;

import org.junit.Test;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

import stubserver.BehaviorApi;
import stubserver.StubServer;
import testing.Backend;
import testing.ServerTest;

/**
 * A user-centre event sent at once (BEvent.event with realtime and a topic) goes through
 * RealtimeEventUploader to the user centre, as a form or gzip-compressed; the channel's listener
 * hears the outcome.
 */
public class RealtimeEventTest extends ServerTest {

    @Test
    public void aRealtimeTopicEventReachesTheUserCentre() throws Exception {
        // The sign-in helper returns 0 on success, and the stub files received events under the
        // signed-in user id.
        assertEquals(0, Backend.signIn("u1001", "reader-1001"));
        Map<String, String> values = new HashMap<>();
        values.put("book_id", "11001");
        values.put("duration", "30");

        BEvent.event("android.ireader.user.behavior", true, "reading_time", values, true, null);

        // The upload runs in the background, so the test waits for the stub's first record before
        // reading it.
        Backend.idleUntil(() -> !BehaviorApi.received("u1001").isEmpty());
        Map<String, Object> event = BehaviorApi.received("u1001").get(0);
        assertEquals("android.ireader.user.behavior", event.get("topic"));
        // Parameters arrive as a nested map, and the id keeps the string form it was sent in.
        assertEquals("11001", ((Map<?, ?>) event.get("params")).get("book_id"));
    }

    @Test
    public void aCompressedEventIsAcceptedAndTheListenerHearsOfIt() throws Exception {
        assertEquals(0, Backend.signIn("u1002", "reader-1002"));
        AtomicReference<String> outcome = new AtomicReference<>();
        EventConfig config = new EventConfig.Builder().setUploadListener(listener(outcome)).build();
        Map<String, String> values = new HashMap<>();
        values.put("duration", "45");

        BEvent.event("android.ireader.read.time", true, "reading_time", values, false, config, true);

        // The listener sets "success" only from its onSuccess callback, so this also proves the
        // channel reported the outcome.
        assertEquals("success", Backend.await(outcome));
        List<Map<String, Object>> received = BehaviorApi.received("u1002");
        // Exactly one record: the event was not uploaded twice.
        assertEquals(1, received.size());
        assertEquals("android.ireader.read.time", received.get(0).get("topic"));
    }

    @Test
    public void anEventThatCannotBeSentIsReportedAsFailed() throws Exception {
        // With the stub stopped and the URL moved, the send cannot reach a server, and the
        // listener's onFail is what sets the outcome.
        StubServer.stop();
        System.setProperty(URL.SERVER_URL_PROPERTY, "http://127.0.0.1:9");
        AtomicReference<String> outcome = new AtomicReference<>();
        EventConfig config = new EventConfig.Builder().setUploadListener(listener(outcome)).build();

        BEvent.event("android.ireader.user.behavior", true, "reading_time", new HashMap<String, String>(), true, config);

        assertEquals("fail", Backend.await(outcome));
    }

    /**
     * Both callbacks return true and record their outcome as a string, so a test can tell success
     * from failure by one value.
     */
    private static UploadListener listener(AtomicReference<String> outcome) {
        return new UploadListener() {
            public boolean onSuccess() {
                outcome.set("success");
                return true;
            }

            public boolean onFail() {
                outcome.set("fail");
                return true;
            }
        };
    }
}
