package norrevo.packet;

import app.push.Message;

/**
 * The frames the push server sends.
 * <ul>
 * <li>1 device id check: status byte, 1 when the server does not know the device id;</li>
 * <li>2 meta: the heart beat period in seconds (int), sent first on each connection;</li>
 * <li>3 offline message: a message kept for the device while it was away;</li>
 * <li>4 end of the offline messages;</li>
 * <li>5 message: a message pushed while connected;</li>
 * <li>6 heart beat answer.</li>
 * </ul>
 */
public class PushPackets {
    public static final int TYPE_DEVICE_ID = 1;
    public static final int TYPE_META = 2;
    public static final int TYPE_OFFLINE = 3;
    public static final int TYPE_OFFLINE_END = 4;
    public static final int TYPE_MESSAGE = 5;
    public static final int TYPE_PONG = 6;

    public static class DeviceIdPacket extends MessageReader {
        public int status;

        @Override
        public void onReceived() {
            status = readByte();
        }

        public int getStatus() {
            return status;
        }
    }

    public static class MetaPacket extends MessageReader {
        public int period;

        @Override
        public void onReceived() {
            period = readInt();
        }

        public int getPeriod() {
            return period;
        }
    }

    public static class OfflinePacket extends MessageReader {
        public Message message;

        @Override
        public void onReceived() {
            message = new Message();
            message.readFrom(this);
        }

        public Message getMessage() {
            return message;
        }
    }

    public static class OfflineEndPacket extends MessageReader {
        @Override
        public void onReceived() {
        }
    }

    public static class MessagePacket extends OfflinePacket {
    }

    public static class PongPacket extends MessageReader {
        @Override
        public void onReceived() {
        }
    }
}
