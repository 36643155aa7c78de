package stubserver;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Part of the replacement for the app's backend (see StubServer): the MQTT 5 broker of the app's
 * long connection (org.eclipse.paho.mqttv5.client.MqttHelper), on a free port of 127.0.0.1, started
 * with the server. No embeddable MQTT 5 broker is served here (Moquette 0.17 speaks MQTT 3.1.1
 * only), so it speaks what the client uses: CONNECT (it keeps the user name), SUBSCRIBE to exact
 * topics, PUBLISH (acknowledged at QoS 1; handed on at QoS 0 to every client subscribed to the
 * topic), PINGREQ. {@link #publish} sends a message as the backend would.
 */
public final class MqttBroker {

    private static final List<Client> clients = new CopyOnWriteArrayList<>();
    private static ServerSocket server;

    private MqttBroker() {
    }

    /** Starts the broker (once); its address, "tcp://127.0.0.1:port". */
    static synchronized String start() throws IOException {
        if (server == null) {
            server = StubServer.listen("mqtt-broker", socket -> {
                Client c = new Client(socket);
                clients.add(c);
                c.run();
            });
        }
        return "tcp://127.0.0.1:" + server.getLocalPort();
    }

    static synchronized void stop() {
        if (server != null) {
            try {
                server.close();
            } catch (IOException ignored) {
            }
            server = null;
        }
        for (Client c : clients) {
            c.close();
        }
        clients.clear();
    }

    /** Whether a client that connected with this user name is subscribed to the topic. */
    public static boolean isSubscribed(String user, String topic) {
        for (Client c : clients) {
            if (user.equals(c.user) && c.topics.contains(topic)) {
                return true;
            }
        }
        return false;
    }

    /** Sends the message to the clients subscribed to the topic; how many it reached. */
    public static int publish(String topic, String message) {
        int count = 0;
        for (Client c : clients) {
            if (c.topics.contains(topic) && c.send(topic, message)) {
                count++;
            }
        }
        return count;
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

    private static int length(String s) {
        return 2 + s.getBytes(StandardCharsets.UTF_8).length;
    }

    /** One client's connection. */
    private static final class Client {
        private final Socket socket;
        final List<String> topics = new CopyOnWriteArrayList<>();
        volatile String user = "";

        Client(Socket socket) {
            this.socket = socket;
        }

        void run() {
            try {
                DataInputStream in = new DataInputStream(socket.getInputStream());
                while (true) {
                    int type = in.readUnsignedByte();
                    int len = 0;
                    int shift = 0;
                    int b;
                    do {
                        b = in.readUnsignedByte();
                        len |= (b & 0x7f) << shift;
                        shift += 7;
                    } while ((b & 0x80) != 0);
                    byte[] body = new byte[len];
                    in.readFully(body);
                    if (!handle(type, body)) {
                        return;
                    }
                }
            } catch (IOException | RuntimeException e) {
                // the client went away or sent a broken packet
            } finally {
                clients.remove(this);
                close();
            }
        }

        /** False once the client disconnects. */
        private boolean handle(int type, byte[] b) throws IOException {
            switch (type >> 4) {
                case 1: { // CONNECT: protocol name, level, flags, keep alive, properties, client id, user
                    int pos = 2 + ((b[0] & 0xff) << 8 | (b[1] & 0xff));
                    int flags = b[pos + 1] & 0xff;
                    int[] props = varInt(b, pos + 4);
                    pos = props[1] + props[0];
                    pos += length(string(b, pos));
                    user = (flags & 0x80) != 0 ? string(b, pos) : "";
                    write(0x20, new byte[]{0, 0, 0});
                    return true;
                }
                case 3: { // PUBLISH: a QoS 1 message is acknowledged
                    int pos = length(string(b, 0));
                    if (((type >> 1) & 3) == 1) {
                        write(0x40, new byte[]{b[pos], b[pos + 1]});
                    }
                    return true;
                }
                case 8: { // SUBSCRIBE: packet id, properties, filters with their options
                    int[] props = varInt(b, 2);
                    int pos = props[1] + props[0];
                    ByteArrayOutputStream ack = new ByteArrayOutputStream();
                    ack.write(b[0]);
                    ack.write(b[1]);
                    ack.write(0);
                    while (pos < b.length) {
                        String filter = string(b, pos);
                        pos += length(filter);
                        ack.write(b[pos++] & 3);
                        topics.add(filter);
                    }
                    write(0x90, ack.toByteArray());
                    return true;
                }
                case 12: // PINGREQ
                    write(0xd0, new byte[0]);
                    return true;
                case 14: // DISCONNECT
                    return false;
                default:
                    return true;
            }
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
            OutputStream out = socket.getOutputStream();
            out.write(packet.toByteArray());
            out.flush();
        }

        /** A QoS 0 PUBLISH of the topic (no properties). */
        boolean send(String topic, String message) {
            byte[] t = topic.getBytes(StandardCharsets.UTF_8);
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            body.write(t.length >> 8);
            body.write(t.length);
            body.write(t, 0, t.length);
            body.write(0);
            byte[] m = message.getBytes(StandardCharsets.UTF_8);
            body.write(m, 0, m.length);
            try {
                write(0x30, body.toByteArray());
                return true;
            } catch (IOException e) {
                return false;
            }
        }

        void close() {
            try {
                socket.close();
            } catch (IOException ignored) {
            }
        }
    }
}
