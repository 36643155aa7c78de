/*
 * Each packet keeps its fields and writes them in a fixed order through the io.MessageWriter
 * primitives when the client calls writeBody. The frame's type byte comes from type(). Flags are
 * always 0, since no packet here overrides flags().
 */
package norrevo.packet;

/**
 * The frames the client sends.
 * <ul>
 * <li>1 auth: protocol version (short), product id, device id (long), channel, user token,
 * device model;</li>
 * <li>2 heart beat: no body;</li>
 * <li>3 subscribe: the receipt of messages: product id, count (short), then per message job id
 * (long), message id (long) and tag.</li>
 * </ul>
 */
public class PacketFactory {
    /**
     * These values are the type byte each frame carries.
     */
    public static final byte TYPE_AUTH = 1;
    public static final byte TYPE_PING = 2;
    public static final byte TYPE_SUBSCRIBE = 3;

    public static class AuthPacket extends MessageWriter {
        public final int version;
        public final String productId;
        public final long deviceId;
        public final String channelId;
        public final String token;
        public final String model;

        public AuthPacket(int version, String productId, long deviceId, String channelId, String token,
                          String model) {
            this.version = version;
            this.productId = productId;
            this.deviceId = deviceId;
            this.channelId = channelId;
            this.token = token;
            this.model = model;
        }

        @Override
        public byte type() {
            return TYPE_AUTH;
        }

        @Override
        protected void write() {
            // The version passes through writeShort, so only its low 16 bits are sent.
            writeShort(version);
            // A null product id, channel, token or model is sent as an empty string.
            writeString(productId);
            writeLong(deviceId);
            writeString(channelId);
            writeString(token);
            writeString(model);
        }
    }

    /**
     * A ping frame is only its header. WriteThread's pingTask sends one every heart beat period.
     */
    public static class PingPacket extends MessageWriter {
        @Override
        public byte type() {
            return TYPE_PING;
        }

        @Override
        protected void write() {
        }
    }

    /**
     * The three arrays run in parallel: entry i of jobIds, ids and tags describes one acknowledged
     * message.
     */
    public static class SubscribePacket extends MessageWriter {
        public final String productId;
        public final int count;
        public final long[] jobIds;
        public final long[] ids;
        public final String[] tags;

        public SubscribePacket(String productId, int count, long[] jobIds, long[] ids, String[] tags) {
            this.productId = productId;
            this.count = count;
            this.jobIds = jobIds;
            this.ids = ids;
            this.tags = tags;
        }

        @Override
        public byte type() {
            return TYPE_SUBSCRIBE;
        }

        @Override
        protected void write() {
            writeString(productId);
            // count, not the array lengths, sets how many entries are written, so each array needs
            // at least count entries. A count above 65535 loses its high bits in the prefix.
            writeShort(count);
            for (int i = 0; i < count; i++) {
                writeLong(jobIds[i]);
                writeLong(ids[i]);
                // Each message adds 8 + 8 bytes plus a 2-byte length and the UTF-8 tag. For
                // example, the tag "news" makes an entry of 22 bytes.
                writeString(tags[i]);
            }
        }
    }
}
