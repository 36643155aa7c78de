package org.eclipse.paho.mqttv5.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.torbedor.iReader.account.Account;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.lang.reflect.Method;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import testing.Backend;

/**
 * MqttHelper's long connection against a small MQTT 5 broker on 127.0.0.1 that this test runs (no
 * embeddable MQTT 5 broker is served here): the connect with the account's credentials, a topic
 * subscription, and a message of that topic reaching its listener.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class MqttHelperTest {

    private TinyBroker broker;

    @After
    public void tearDown() throws IOException {
        MqttHelper.Companion.close(true);
        if (broker != null) {
            broker.server.close();
        }
    }

    @Test
    public void connectsWithTheAccountAndDeliversTopicMessages() throws Exception {
        Backend.bareApplication();
        Account.getInstance().updateUserName("u_mqtt_1", "");
        Account.getInstance().setZyeid("zy-token-1");
        broker = new TinyBroker();

        IMqttInitConfig config = new IMqttInitConfig.Builder()
            .setServerURI("tcp://127.0.0.1:" + broker.server.getLocalPort()).build();
        Method connect = MqttHelper.Companion.getClass()
            .getDeclaredMethod("connectAndRegister", IMqttInitConfig.class);
        connect.setAccessible(true);
        connect.invoke(MqttHelper.Companion, config);

        assertEquals("CONNECT u_mqtt_1", broker.events.poll(10, TimeUnit.SECONDS));
        String publish = broker.events.poll(10, TimeUnit.SECONDS);
        assertTrue(publish, publish.startsWith("PUBLISH "));

        final BlockingQueue<String> heard = new LinkedBlockingQueue<>();
        MqttHelper.Companion.subscribe("test.pkg/user/u_mqtt_1", heard::add);
        assertEquals("SUBSCRIBE test.pkg/user/u_mqtt_1", broker.events.poll(10, TimeUnit.SECONDS));
        broker.send("test.pkg/user/u_mqtt_1", "{\"gift\":1}");
        assertEquals("{\"gift\":1}", heard.poll(10, TimeUnit.SECONDS));
    }

    /** Just enough of an MQTT 5 broker for one client: connect, subscribe, publish, ping. */
    private static final class TinyBroker {
        final ServerSocket server = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"));
        final BlockingQueue<String> events = new LinkedBlockingQueue<>();
        final List<String> subscriptions = new CopyOnWriteArrayList<>();
        volatile OutputStream out;

        TinyBroker() throws IOException {
            Thread t = new Thread(() -> {
                try (Socket s = server.accept()) {
                    out = s.getOutputStream();
                    DataInputStream in = new DataInputStream(s.getInputStream());
                    while (true) {
                        int type = in.readUnsignedByte();
                        byte[] body = new byte[readVarInt(in)];
                        in.readFully(body);
                        handle(type, body);
                    }
                } catch (IOException ended) {
                    // the client or the test closed the line
                }
            });
            t.setDaemon(true);
            t.start();
        }

        private static int readVarInt(DataInputStream in) throws IOException {
            int value = 0;
            int shift = 0;
            int b;
            do {
                b = in.readUnsignedByte();
                value |= (b & 0x7f) << shift;
                shift += 7;
            } while ((b & 0x80) != 0);
            return value;
        }

        private static int[] varInt(byte[] b, int pos) {
            int value = 0;
            int shift = 0;
            int c;
            do {
                c = b[pos++] & 0xff;
                value |= (c & 0x7f) << shift;
                shift += 7;
            } while ((c & 0x80) != 0);
            return new int[]{value, pos};
        }

        private static String string(byte[] b, int pos) {
            int len = ((b[pos] & 0xff) << 8) | (b[pos + 1] & 0xff);
            return new String(b, pos + 2, len, StandardCharsets.UTF_8);
        }

        private synchronized void write(int type, byte[] body) throws IOException {
            ByteArrayOutputStream packet = new ByteArrayOutputStream();
            packet.write(type);
            int len = body.length;
            do {
                int digit = len % 128;
                len /= 128;
                packet.write(len > 0 ? digit | 0x80 : digit);
            } while (len > 0);
            packet.write(body);
            out.write(packet.toByteArray());
            out.flush();
        }

        private void handle(int type, byte[] b) throws IOException {
            switch (type >> 4) {
                case 1: { // CONNECT: protocol name, level, flags, keep alive, properties, payload
                    int pos = 2 + ((b[0] & 0xff) << 8 | (b[1] & 0xff));
                    int flags = b[pos + 1] & 0xff;
                    int[] props = varInt(b, pos + 4);
                    pos = props[1] + props[0];
                    String clientId = string(b, pos);
                    pos += 2 + clientId.getBytes(StandardCharsets.UTF_8).length;
                    String user = (flags & 0x80) != 0 ? string(b, pos) : "";
                    events.add("CONNECT " + user);
                    write(0x20, new byte[]{0, 0, 0});
                    break;
                }
                case 3: { // PUBLISH
                    String topic = string(b, 0);
                    int pos = 2 + topic.getBytes(StandardCharsets.UTF_8).length;
                    int qos = (type >> 1) & 3;
                    int id = 0;
                    if (qos > 0) {
                        id = ((b[pos] & 0xff) << 8) | (b[pos + 1] & 0xff);
                        pos += 2;
                    }
                    events.add("PUBLISH " + topic);
                    if (qos == 1) {
                        write(0x40, new byte[]{(byte) (id >> 8), (byte) id});
                    }
                    break;
                }
                case 8: { // SUBSCRIBE: packet id, properties, filters with options
                    int[] props = varInt(b, 2);
                    int pos = props[1] + props[0];
                    ByteArrayOutputStream ack = new ByteArrayOutputStream();
                    ack.write(b[0]);
                    ack.write(b[1]);
                    ack.write(0);
                    while (pos < b.length) {
                        String filter = string(b, pos);
                        pos += 2 + filter.getBytes(StandardCharsets.UTF_8).length;
                        ack.write(b[pos++] & 3);
                        subscriptions.add(filter);
                        events.add("SUBSCRIBE " + filter);
                    }
                    write(0x90, ack.toByteArray());
                    break;
                }
                case 12: // PINGREQ
                    write(0xd0, new byte[0]);
                    break;
                default:
                    break;
            }
        }

        /** Sends a QoS 0 message of the topic to the client. */
        void send(String topic, String message) throws IOException {
            byte[] t = topic.getBytes(StandardCharsets.UTF_8);
            byte[] m = message.getBytes(StandardCharsets.UTF_8);
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            body.write(t.length >> 8);
            body.write(t.length);
            body.write(t);
            body.write(0);
            body.write(m);
            write(0x30, body.toByteArray());
        }
    }
}
