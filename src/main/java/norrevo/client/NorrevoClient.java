/*
 * Keeps one TCP connection per process to a push gateway. connect fills in a missing device id
 * over HTTP, asks an HTTP route endpoint for a host:port and opens a SocketChannel. It then reads
 * a meta packet, writes an auth packet and reads offline packets until an end marker. Each frame
 * on the wire is a two-byte unsigned length followed by that many bytes, and readPacket and
 * writePacket add and strip that header. The device id is loaded once by the private constructor
 * and saved as JSON in two files and a preference. Later writes go through send, which posts them
 * to the Handler that connect stores.
 */
package norrevo.client;

import android.content.Context;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.text.TextUtils;

import app.http.HttpRequestBase;

import app.push.MessageCallback;
import app.push.Message;
import app.push.MessageIdHistory;

import norrevo.packet.IncomingPacket;
import norrevo.packet.MessageWriter;
import norrevo.packet.PacketFactory;
import norrevo.packet.PushPackets;
import norrevo.packet.MessageReader;
import norrevo.packet.PacketParser;

import norrevo.util.Logger;

import com.torbedor.norrevo.core.NorrevoException;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.channels.SocketChannel;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class NorrevoClient {
    public static final String PRODUCT_ID = "YOUR_PRODUCT_ID";
    public static final String HOST = "push-gateway.example";
    public static final int PORT = 8082;
    public static final int PROTOCOL_VERSION = 1;
    public static final String DEVICE_ID_KEY = "device_id";
    public static final String DEVICE_FILE_NAME = ".norrevo_device";
    public static final String DEVICE_MODEL = Build.MODEL;
    public static final String TAG = NorrevoClient.class.getSimpleName();

    /**
     * Zero means no id yet. connect then fetches one, and getDeviceIdString turns any value not
     * above zero into an empty string.
     */
    public long deviceId;
    /**
     * Null until connect opens it, and replaced on each connect. Both readPacket and writePacket
     * use it directly.
     */
    public SocketChannel channel;

    /**
     * Listeners are called in the order they were added. Duplicates are not filtered, so a
     * listener added twice is called twice.
     */
    public List<MessageCallback> pushListeners = new ArrayList<MessageCallback>();
    /**
     * Stored by connect. send posts every write to it, so connect must have run before send.
     */
    public Handler handler = null;

    /**
     * True only once connect has finished the whole handshake. The start of connect and stop both
     * clear it.
     */
    public boolean started = false;

    static {
        // resolve the route host to IPv4 addresses
        System.setProperty("java.net.preferIPv6Addresses", "false");
    }

    /**
     * The singleton is created when this holder class is initialised, so the constructor and its
     * file reads run on the first getInstance call.
     */
    public static class ClientHolder {
        public static NorrevoClient instance = new NorrevoClient();

        public static NorrevoClient getInstance() {
            return instance;
        }
    }

    public static String getTag() {
        return TAG;
    }

    private NorrevoClient() {
        loadDeviceId();
    }

    public static NorrevoClient getInstance() {
        return ClientHolder.getInstance();
    }

    /**
     * optLong returns 0 when the key is missing or not numeric, so a bad token also leaves no id.
     * Malformed JSON throws, is logged, and deviceId stays zero.
     */
    private void loadDeviceId() {
        try {
            String content = readDeviceToken();
            if (!TextUtils.isEmpty(content)) {
                JSONObject jb = new JSONObject(content);
                deviceId = jb.optLong(DEVICE_ID_KEY);
            }
        } catch (Exception e) {
            Logger.error(TAG, e);
        }
    }

    /**
     * Tries three stores and stops at the first non-empty one: the file in the cache directory,
     * then a file whose path is the app id string, then the preference. If all three are empty, it
     * returns an empty string.
     */
    private String readDeviceToken() {
        String token = readFile(getDeviceFile());
        if (TextUtils.isEmpty(token)) {
            token = readFile(getAppId());
            if (TextUtils.isEmpty(token)) {
                token = AppPreferences.getInstance().getString("key_norrevo_socket_token", "");
            }
        }
        return token;
    }

    private String getDeviceFile() {
        Context context = NorrevoEnv.getInstance().getContext();
        String dir = getCacheDirectory(context);
        // The package name's hashCode is appended as is, sign included. For example, a hash of -42
        // gives .norrevo_device-42 in the cache directory.
        return dir + File.separator + DEVICE_FILE_NAME + context.getPackageName().hashCode();
    }

    public static String getAppId() {
        return NorrevoEnv.getInstance().getAppId();
    }

    private String getCacheDirectory(Context context) {
        String state = Environment.getExternalStorageState();
        File file;
        // The external cache is used when storage is mounted or not removable. Otherwise the
        // internal cache directory is used.
        if (Environment.MEDIA_MOUNTED.equals(state) || !Environment.isExternalStorageRemovable()) {
            try {
                file = context.getExternalCacheDir();
            } catch (Throwable e) {
                String sdCard;
                try {
                    sdCard = Environment.getExternalStorageDirectory().toString();
                } catch (Throwable e1) {
                    sdCard = "/sdcard";
                    Logger.error(TAG, e1);
                }

                // Fallback path, used only when getExternalCacheDir throws. It is built from the
                // storage root and the package name.
                file = new File(sdCard + "/Android/data/" + context.getPackageName() + "/cache");
            }
        } else {
            file = context.getCacheDir();
        }

        // Creates the directory so later file writes have a parent.
        if (!file.exists()) {
            file.mkdirs();
        }
        return file.getAbsolutePath();
    }

    /**
     * Joins all lines with the line breaks removed. A missing file gives an empty string, and a
     * read error returns whatever was read before it.
     */
    private String readFile(String url) {
        FileReader reader = null;
        BufferedReader buffer = null;
        String result = "";
        File file = new File(url);
        if (file.exists()) {
            try {
                reader = new FileReader(file);
                buffer = new BufferedReader(reader);
                String line;
                while ((line = buffer.readLine()) != null) {
                    result += line;
                }
            } catch (Exception e) {
                Logger.error(TAG, e);
            } finally {
                if (reader != null) {
                    try {
                        reader.close();
                    } catch (Throwable t) {
                        Logger.error(TAG, t);
                    }
                }

                if (buffer != null) {
                    try {
                        buffer.close();
                    } catch (Throwable t) {
                        Logger.error(TAG, t);
                    }
                }
            }
        }

        return result;
    }

    static String buildUrl(String path) {
        return com.torbedor.iReader.app.URL.resolve(String.format("http://%s:%s%s", HOST, PORT, path));
    }

    /**
     * Sends the current device id as did, which is empty while the id is zero. connect expects the
     * returned addr to be host:port. A false ok throws a NorrevoException that carries the
     * server's reason text.
     */
    private String getRouteAddress() {
        HttpRequestBase router = HttpRequestBase.get(buildUrl("/api/route/hash"));
        JSONObject response = router.addQueryParam("did", getDeviceIdString())
                .addQueryParam("pid", PRODUCT_ID).execute();
        Logger.debug("getRoute:" + response);
        if (response.optBoolean("ok")) {
            return response.optString("addr");
        }
        throw new NorrevoException(String.format("get route error: %s", response.optString("reason")));
    }

    /**
     * Returns 0 when the response has no numeric device_id. connect persists that value either
     * way.
     */
    private long fetchDeviceId() {
        return HttpRequestBase.get(buildUrl("/api/id/device")).execute().
                optLong(DEVICE_ID_KEY);
    }

    public void stop() {
        // Cleared before close, so isStarted reports false even if closing fails.
        started = false;
        close();
    }

    /**
     * Wraps a single message in a list so it goes through the same batched subscribe path.
     */
    public void subscribe(Message msg) {
        List<Message> list = new ArrayList<Message>();
        list.add(msg);
        sendSubscribe(list);
    }

    private void sendSubscribe(List<Message> msgList) {
        // The three arrays are parallel: index i of jobIds, ids and tags all describe message i.
        // The packet is queued through send, not written directly.
        long[] jobIds = new long[msgList.size()];
        long[] ids = new long[msgList.size()];
        String[] tags = new String[msgList.size()];
        for (int i = 0; i < msgList.size(); i++) {
            Message msg = msgList.get(i);
            jobIds[i] = msg.getJobId();
            ids[i] = msg.getId();
            tags[i] = msg.getTag();
        }
        send(new PacketFactory.SubscribePacket(PRODUCT_ID, msgList.size(), jobIds, ids, tags));
    }

    public void addPushListener(MessageCallback listener) {
        pushListeners.add(listener);
    }

    public void resetDeviceId() {
        // Persisting zero to every store makes the next connect fetch a new id.
        deviceId = 0;
        persistDeviceId();
    }

    public void close() {
        try {
            // The history is saved only after the channel close returns. If the close throws, the
            // save is skipped and only the error is logged.
            if (channel != null && channel.isOpen()) {
                channel.close();
            }
            MessageIdHistory.getInstance().save();
        } catch (Throwable e) {
            Logger.error(TAG, e);
        }
    }

    /**
     * Runs in a fixed order: make sure a device id exists, resolve the route, open the socket,
     * read meta, write auth, then read offline packets. Any throwable, including a
     * NorrevoException from these steps, is rewrapped with its text. started then stays false.
     */
    public void connect(Handler handler) {
        this.handler = handler;
        try {
            started = false;
            // A freshly fetched id is persisted and registered as the cid before the route
            // request, which sends it as did.
            if (deviceId == 0) {
                deviceId = fetchDeviceId();
                persistDeviceId();
                NorrevoPushAgent.getInstance().setCid(getDeviceIdString());
            }

            String routeAddress = getRouteAddress();
            String[] parts = routeAddress.split(":");
            channel =
                    SocketChannel.open(new InetSocketAddress(parts[0], Integer.parseInt(parts[1])));
            applyMeta();
            sendAuth();
            readOffline();
            started = true;
        } catch (Throwable e) {
            throw new NorrevoException("connect to comet error " + e);
        }
    }

    public String getDeviceIdString() {
        if (deviceId > 0) {
            return String.valueOf(deviceId);
        }
        return "";
    }

    public boolean isStarted() {
        return started;
    }

    // 判断socket是否连接
    public boolean isSocketConnected() {
        return channel != null && channel.isConnected();
    }

    /**
     * Writes the same JSON to the three stores that readDeviceToken reads. writeFile logs its own
     * errors, so one failing file does not stop the other.
     */
    private void persistDeviceId() {
        try {
            JSONObject jb = new JSONObject();
            jb.put(DEVICE_ID_KEY, deviceId);
            AppPreferences.getInstance().putString("key_norrevo_socket_token", jb.toString());
            writeFile(getDeviceFile(), jb.toString());
            writeFile(getAppId(), jb.toString());
        } catch (Exception e) {
            Logger.error(TAG, e);
        }
    }

    /**
     * Replaces any existing content. If the parent directory is missing, FileWriter throws and the
     * error is logged.
     */
    private void writeFile(String filePath, String content) {
        BufferedWriter writer = null;
        try {
            File file = new File(filePath);
            writer = new BufferedWriter(new FileWriter(file));
            writer.write(content);
            writer.flush();
        } catch (Exception e) {
            Logger.error(TAG, e);
        } finally {
            try {
                if (writer != null) {
                    writer.close();
                }
            } catch (Exception e) {
                Logger.error(TAG, e);
            }
        }
    }

    private void sendAuth() {
        Logger.debug("authorize deviceId:" + deviceId);
        // Written synchronously on the caller's thread, so the auth is on the wire before
        // readOffline starts reading.
        writePacket(new PacketFactory.AuthPacket(PROTOCOL_VERSION, PRODUCT_ID, deviceId,
                NorrevoEnv.getInstance().getChannelId(), NorrevoEnv.getInstance().getToken(),
                DEVICE_MODEL));
    }

    /**
     * Reads exactly two length bytes and then exactly that many body bytes. It loops because a
     * single channel read may return fewer bytes. A negative read means the stream has ended.
     * Every error is rethrown as a NorrevoException with a generic message. A parsed packet gets
     * onReceived before it is returned, and null is passed through.
     */
    public MessageReader readPacket() {
        ByteBuffer buffer = ByteBuffer.allocate(2);
        try {
            while (buffer.position() < buffer.capacity()) {
                int readBytes = channel.read(buffer);
                if (readBytes < 0) {
                    throw new NorrevoException("socket closed when reading");
                }
            }
        } catch (Throwable e) {
            throw new NorrevoException("read socket error");
        }

        try {
            ((Buffer) buffer).flip();
            // ByteBuffer is big-endian by default, and the mask makes the length unsigned (0 to
            // 65535). For example, the bytes FF FE give 65534 instead of -2.
            int len = buffer.getShort() & 0xFFFF;
            buffer = ByteBuffer.allocate(len);

            while (buffer.position() < buffer.capacity()) {
                int readBytes = channel.read(buffer);
                if (readBytes < 0) {
                    throw new NorrevoException("socket closed when reading");
                }
            }

            ((Buffer) buffer).flip();
            MessageReader r = PacketParser.parse(buffer);
            if (r != null) {
                r.onReceived();
            }
            return r;
        } catch (Throwable e) {
            throw new NorrevoException("read socket error");
        }
    }

    /**
     * Posts the write to the handler's thread so the caller does not block. If writePacket throws
     * an Exception, a second post reports it to SocketThreadManager, which stops this client and
     * the read thread.
     */
    public void send(final MessageWriter writer) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    writePacket(writer);
                } catch (Exception e) {
                    Logger.error(getTag(), e);
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            SocketThreadManager.getInstance().onSendDataPkgError();
                        }
                    });
                }
            }
        });
    }

    /**
     * Frame layout is a two-byte length placeholder, a type byte, a flags byte, then the body. The
     * placeholder is then overwritten with the byte count after itself. For example, a 10-byte
     * body ends at position 14 and gets length 12. The 65536-byte buffer limits one frame, and a
     * larger body overflows it.
     */
    public void writePacket(MessageWriter writer) {
        if (!isSocketConnected()) throw new NorrevoException("socket is not connected when write");
        ByteBuffer buffer = ByteBuffer.allocate(4 * 16 * 1024);
        buffer.putShort((short) 0);
        buffer.put(writer.type());
        buffer.put(writer.flags());
        writer.writeBody(buffer);
        writer.finish();
        buffer.putShort(0, (short) (buffer.position() - 2));

        ((Buffer) buffer).flip();

        try {
            // One write call is made, with no loop for a partial write.
            channel.write(buffer);
            Logger.info("write success " + this + " getName:" + Thread.currentThread().getName() +
                    " id:" + Thread.currentThread().getId());
        } catch (IOException e) {
            throw new NorrevoException("write socket error");
        }
    }

    /**
     * The first packet after the socket opens must be meta, or connect is aborted. The heartbeat
     * period is stored with 180 passed as the third putLong argument.
     */
    private void applyMeta() {
        IncomingPacket packet = readPacket();
        if (packet == null || packet.getType() != PushPackets.TYPE_META) {
            throw new NorrevoException("read meta error");
        }
        PushPackets.MetaPacket metaPacket = (PushPackets.MetaPacket) packet;

        Logger.debug("readMeta:" + metaPacket.getPeriod());
        AppPreferences.getInstance()
                .putLong("key_norrevo_heart_beat_period", metaPacket.getPeriod(), 180);
    }

    /**
     * Blocks on the socket until an offline-end packet arrives. A null packet or an unhandled type
     * is skipped.
     */
    private void readOffline() {
        Logger.debug("readOffline:");
        List<Message> list = new ArrayList<Message>();
        while (true) {
            IncomingPacket packet = readPacket();
            if (packet != null) {
                // A device-id packet with status 1 clears the stored id in every store and aborts
                // connect, so the next connect fetches a new id.
                if (packet.getType() == PushPackets.TYPE_DEVICE_ID &&
                        ((PushPackets.DeviceIdPacket) packet).getStatus() == 1) {
                    resetDeviceId();
                    throw new NorrevoException("device id illegal");
                }

                if (packet.getType() == PushPackets.TYPE_OFFLINE) {
                    PushPackets.OfflinePacket p = (PushPackets.OfflinePacket) packet;
                    Message msg = p.getMessage();
                    list.add(msg);
                }

                // All collected messages are subscribed. Listeners get only those for which
                // MessageIdHistory.add returns true. Every listener then gets onDisconnect, even
                // when nothing was collected.
                if (packet.getType() == PushPackets.TYPE_OFFLINE_END) {
                    if (!list.isEmpty()) {
                        sendSubscribe(list);
                        List<Message> msgList = new ArrayList<Message>();
                        for (Message msg : list) {
                            if (MessageIdHistory.getInstance().add(msg)) {
                                msgList.add(msg);
                            }
                        }

                        if (!msgList.isEmpty()) {
                            for (MessageCallback listener : pushListeners) {
                                listener.onMessageList(msgList);
                            }
                        }
                    }
                    for (MessageCallback listener : pushListeners) {
                        listener.onDisconnect();
                    }
                    return;
                }
            }
        }
    }
}
