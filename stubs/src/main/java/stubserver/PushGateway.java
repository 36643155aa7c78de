package stubserver;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;
import java.util.zip.Deflater;

import stubserver.StubServer.Reply;
import stubserver.StubServer.Request;

/**
 * Part of the replacement for the app's backend (see StubServer): the socket push gateway that
 * norrevo.client.NorrevoClient talks to. Its HTTP side (the client's host push-gateway.example maps
 * to this server): /api/id/device gives a new device id, /api/route/hash?did=&pid= names the socket
 * address that serves the device (one socket endpoint here, on a free port of 127.0.0.1, opened on
 * the first route request), /api/device/register binds a device to a user.
 * <p>
 * The socket speaks the client's frames: u16 length of the rest, type byte, flags byte, body;
 * strings and bytes as u16 length + bytes (UTF-8). On each connection the gateway sends meta (2:
 * heart beat period, int seconds), reads the auth (1: version short, product, device id long,
 * channel, token, model), answers an unknown device id with device-id status 1 and closes; else it
 * sends the device's kept messages (3 each) and the end of them (4). Then it answers heart beats
 * (2) with 6 and takes receipts (3: product, count short, (job id long, id long, tag)*), which drop
 * the messages they name from what is kept for the device. {@link #push} sends a message (5) to
 * the devices it is meant for that are connected and keeps it for the others until their receipt.
 */
public final class PushGateway {

    /** The heart beat period the gateway asks for, in seconds. */
    static final int PERIOD_SECONDS = 180;
    static final String BROADCAST_TAG = "@";
    static final int COMPRESS_THRESHOLD = 60;

    private static final AtomicLong nextDeviceId = new AtomicLong(100001);
    private static final AtomicLong nextMessageId = new AtomicLong(1);
    private static final Map<Long, String> devices = new ConcurrentHashMap<>();
    private static final Map<Long, Map<Long, byte[]>> kept = new ConcurrentHashMap<>();
    private static final Map<Long, Connection> online = new ConcurrentHashMap<>();
    private static ServerSocket socket;

    private PushGateway() {
    }

    static void routes(Map<String, StubServer.Handler> routes) {
        stop();
        routes.put("/api/id/device", PushGateway::deviceId);
        routes.put("/api/route/hash", PushGateway::route);
        routes.put("/api/device/register", PushGateway::register);
    }

    static synchronized void stop() {
        if (socket != null) {
            try {
                socket.close();
            } catch (IOException ignored) {
            }
            socket = null;
        }
        for (Connection c : online.values()) {
            c.close();
        }
        online.clear();
        devices.clear();
        kept.clear();
    }

    /** {"device_id": a new id}. */
    static Reply deviceId(Request req) {
        long id = nextDeviceId.getAndIncrement();
        devices.put(id, "");
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("device_id", id);
        return Reply.json(m);
    }

    /** {"ok":true,"addr":"host:port"} for a known device, else {"ok":false,"reason":...}. */
    static Reply route(Request req) throws IOException {
        Map<String, Object> m = new LinkedHashMap<>();
        long did = parseLong(req.param("did"));
        if (!devices.containsKey(did)) {
            m.put("ok", false);
            m.put("reason", "unknown device");
        } else if (req.param("pid").isEmpty()) {
            m.put("ok", false);
            m.put("reason", "missing pid");
        } else {
            m.put("ok", true);
            m.put("addr", "127.0.0.1:" + socketPort());
        }
        return Reply.json(m);
    }

    /** Form aid, cid, platform, user: binds the device cid to the user. */
    static Reply register(Request req) {
        Map<String, Object> m = new LinkedHashMap<>();
        long cid = parseLong(req.param("cid"));
        String user = req.param("user");
        if (!devices.containsKey(cid) || user.isEmpty()) {
            m.put("ok", false);
            m.put("reason", "unknown device or user");
        } else {
            devices.put(cid, user);
            m.put("ok", true);
        }
        return Reply.json(m);
    }

    /** The user a device is bound to, "" when none; null for an unknown device. */
    public static String userOf(long deviceId) {
        return devices.get(deviceId);
    }

    /** Whether the device holds an authorised socket connection now. */
    public static boolean isOnline(long deviceId) {
        return online.containsKey(deviceId);
    }

    /** The ids of the messages kept for the device (not yet receipted). */
    public static List<Long> keptFor(long deviceId) {
        Map<Long, byte[]> m = kept.get(deviceId);
        return m == null ? new ArrayList<Long>() : new ArrayList<>(m.keySet());
    }

    /**
     * Pushes a message: tag "@" reaches every device, a device id (as text) that device, any other
     * tag the devices bound to that user. Returns the message id.
     */
    public static long push(String tag, String title, String content) {
        long id = nextMessageId.getAndIncrement();
        long now = System.currentTimeMillis();
        byte[] message = encodeMessage(id, (byte) 1, 0, tag, title, content, now, now + 24L * 3600 * 1000);
        for (Map.Entry<Long, String> device : devices.entrySet()) {
            long did = device.getKey();
            if (BROADCAST_TAG.equals(tag) || tag.equals(String.valueOf(did)) || tag.equals(device.getValue())) {
                keptMap(did).put(id, message);
                Connection c = online.get(did);
                if (c != null) {
                    c.send(5, message);
                }
            }
        }
        return id;
    }

    private static Map<Long, byte[]> keptMap(long did) {
        Map<Long, byte[]> m = kept.get(did);
        if (m == null) {
            m = new ConcurrentHashMap<>();
            Map<Long, byte[]> old = ((ConcurrentHashMap<Long, Map<Long, byte[]>>) kept).putIfAbsent(did, m);
            if (old != null) {
                m = old;
            }
        }
        return m;
    }

    private static synchronized int socketPort() throws IOException {
        if (socket == null) {
            final ServerSocket s = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
            socket = s;
            Thread accept = new Thread(() -> {
                while (!s.isClosed()) {
                    try {
                        Socket client = s.accept();
                        Thread t = new Thread(() -> new Connection(client).run(), "push-gateway-conn");
                        t.setDaemon(true);
                        t.start();
                    } catch (IOException e) {
                        return;
                    }
                }
            }, "push-gateway-accept");
            accept.setDaemon(true);
            accept.start();
        }
        return socket.getLocalPort();
    }

    private static long parseLong(String s) {
        try {
            return Long.parseLong(s.trim());
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    static byte[] encodeMessage(long id, byte type, long jobId, String tag, String title, String content,
                                long createTime, long expireTime) {
        ByteBuffer b = ByteBuffer.allocate(64 * 1024);
        b.putLong(id);
        b.put(type);
        b.putLong(jobId);
        putBytes(b, tag.getBytes(StandardCharsets.UTF_8));
        putBytes(b, title.getBytes(StandardCharsets.UTF_8));
        byte[] text = content.getBytes(StandardCharsets.UTF_8);
        boolean compress = text.length > COMPRESS_THRESHOLD;
        b.put((byte) (compress ? 1 : 0));
        putBytes(b, compress ? deflate(text) : text);
        b.putLong(createTime);
        b.putLong(expireTime);
        byte[] out = new byte[b.position()];
        b.flip();
        b.get(out);
        return out;
    }

    private static byte[] deflate(byte[] data) {
        Deflater d = new Deflater();
        d.setInput(data);
        d.finish();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[1024];
        while (!d.finished()) {
            out.write(buf, 0, d.deflate(buf));
        }
        d.end();
        return out.toByteArray();
    }

    private static void putBytes(ByteBuffer b, byte[] data) {
        b.putShort((short) data.length);
        b.put(data);
    }

    private static String getString(ByteBuffer b) {
        byte[] data = new byte[b.getShort() & 0xFFFF];
        b.get(data);
        return new String(data, StandardCharsets.UTF_8);
    }

    /** One client's socket. */
    private static final class Connection {
        private final Socket socket;
        private OutputStream out;
        private long deviceId = -1;

        Connection(Socket socket) {
            this.socket = socket;
        }

        void run() {
            try {
                out = socket.getOutputStream();
                DataInputStream in = new DataInputStream(socket.getInputStream());
                send(2, ByteBuffer.allocate(4).putInt(PERIOD_SECONDS).array());
                ByteBuffer auth = readFrame(in);
                if (auth.get() != 1) {
                    return;
                }
                auth.get();
                auth.getShort();
                getString(auth);
                long did = auth.getLong();
                if (!devices.containsKey(did)) {
                    send(1, new byte[]{1});
                    return;
                }
                deviceId = did;
                send(1, new byte[]{0});
                for (byte[] message : keptMap(did).values()) {
                    send(3, message);
                }
                send(4, new byte[0]);
                Connection old = online.put(did, this);
                if (old != null) {
                    old.close();
                }
                while (true) {
                    ByteBuffer frame = readFrame(in);
                    int type = frame.get();
                    frame.get();
                    if (type == 2) {
                        send(6, new byte[0]);
                    } else if (type == 3) {
                        getString(frame);
                        int count = frame.getShort() & 0xFFFF;
                        for (int i = 0; i < count; i++) {
                            frame.getLong();
                            long id = frame.getLong();
                            getString(frame);
                            keptMap(did).remove(id);
                        }
                    }
                }
            } catch (IOException | RuntimeException e) {
                // the client went away or sent a broken frame
            } finally {
                if (deviceId >= 0) {
                    online.remove(deviceId, this);
                }
                close();
            }
        }

        private static ByteBuffer readFrame(DataInputStream in) throws IOException {
            int len = in.readUnsignedShort();
            byte[] data = new byte[len];
            in.readFully(data);
            return ByteBuffer.wrap(data);
        }

        synchronized void send(int type, byte[] body) {
            try {
                ByteBuffer b = ByteBuffer.allocate(4 + body.length);
                b.putShort((short) (2 + body.length));
                b.put((byte) type);
                b.put((byte) 0);
                b.put(body);
                out.write(b.array());
                out.flush();
            } catch (IOException e) {
                close();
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
