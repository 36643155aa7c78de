/*
 * Drives the push client end to end inside Robolectric against a local stub server. The server's
 * address goes into a system property before the app context is attached and the singleton client
 * is used. The client then connects, is pushed a long message, acknowledges it, disconnects, and
 * on reconnecting receives a broadcast made while it was away, delivered as a message list. The
 * gateway's state changes on other threads, so the test polls it through waitFor. tearDown stops
 * the server and clears the property so no later test sees this server's address.
 */
package norrevo.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Handler;
import android.os.Looper;

import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.URL;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.List;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;

import app.push.Message;
import app.push.MessageCallback;
import norrevo.packet.IncomingPacket;
import norrevo.packet.PushPackets;
import stubserver.PushGateway;
import stubserver.StubServer;

/**
 * Socket push against the backend replacement's push gateway: the client gets a device id and a
 * route, connects, receives a pushed message (compressed on the wire), acknowledges it, and gets
 * the messages kept for it while it was away on the next connection.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class NorrevoClientTest {

    /**
     * JUnit runs this after a failed assertion too, so a failing test still stops the stub server.
     */
    @After
    public void tearDown() {
        StubServer.stop();
        System.clearProperty(URL.SERVER_URL_PROPERTY);
    }

    /**
     * Calls the condition every 20 ms until it returns true, giving up with an AssertionError once
     * 5 seconds have passed; an exception thrown by the condition ends the wait at once. A
     * condition that turns true after 130 ms is checked about seven times.
     */
    private static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 5000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            Thread.sleep(20);
        }
    }

    @Test
    public void receivesPushedAndKeptMessages() throws Exception {
        System.setProperty(URL.SERVER_URL_PROPERTY, StubServer.start());
        APP.onApplicationAttachBaseContext(RuntimeEnvironment.getApplication());
        NorrevoClient client = NorrevoClient.getInstance();
        // The singleton may still hold a device id from an earlier run, so it is reset before
        // connecting and the gateway sees a fresh device.
        client.resetDeviceId();
        // Copy-on-write so the callback can add from the client's thread while the test reads the
        // list.
        final List<Message> offline = new CopyOnWriteArrayList<>();
        client.addPushListener(new MessageCallback() {
            public void onConnect() {
            }

            public void onMessage(Message message) {
            }

            public void onMessageList(List<Message> messages) {
                offline.addAll(messages);
            }

            public void onDisconnect() {
            }

            public void onError() {
            }

            public void onMessageIdsRemoved(Set<String> idSet) {
            }
        });
        // Work the client posts here runs only when the test idles the main looper.
        Handler handler = new Handler(Looper.getMainLooper());

        client.connect(handler);
        assertTrue(client.isStarted());
        assertTrue(client.isSocketConnected());
        // The device id comes back as numeric text; the gateway's online set and kept messages are
        // keyed by it as a long.
        final long did = Long.parseLong(client.getDeviceIdString());
        // connect returns before the gateway has marked the device online, so the test waits for
        // it.
        waitFor(() -> PushGateway.isOnline(did));
        assertTrue(offline.isEmpty());

        // Each repeat adds 8 characters for i below 10 and 9 from then on, so the content is 10×8
        // + 10×9 = 170 characters, long enough to be sent compressed.
        StringBuilder text = new StringBuilder();
        for (int i = 0; i < 20; i++) {
            text.append("新章节").append(i).append("已更新。");
        }
        long id = PushGateway.push(String.valueOf(did), "更新", text.toString());
        // The first packet read after the push must be the message packet; any other type fails
        // the cast below.
        IncomingPacket packet = client.readPacket();
        assertEquals(PushPackets.TYPE_MESSAGE, packet.getType());
        Message msg = ((PushPackets.MessagePacket) packet).getMessage();
        assertEquals(id, msg.getId());
        assertEquals("更新", msg.getTitle());
        assertEquals(text.toString(), msg.getContent());

        // the receipt goes out on the handler and drops the message from what the gateway keeps
        client.subscribe(msg);
        // Without idling, the receipt posted to the handler never runs and the wait below times
        // out.
        shadowOf(Looper.getMainLooper()).idle();
        waitFor(() -> PushGateway.keptFor(did).isEmpty());

        client.stop();
        assertFalse(client.isStarted());
        waitFor(() -> !PushGateway.isOnline(did));
        // Pushed while the device is offline, so the gateway keeps it for the next connection.
        long id2 = PushGateway.push("@", "公告", "hello");

        client.connect(handler);
        // The acknowledged message is not kept, so the list delivered on reconnect holds only the
        // offline push; it has arrived by the time connect returns.
        assertEquals(1, offline.size());
        assertEquals(id2, offline.get(0).getId());
        assertEquals("hello", offline.get(0).getContent());
        client.stop();
    }
}
