package norrevo.packet;

import java.nio.ByteBuffer;

/**
 * Makes the packet of a frame (type byte, flags byte, body) the push server sent; null for a type
 * this client does not know.
 */
public class PacketParser {

    public static MessageReader parse(ByteBuffer buffer) {
        int type = buffer.get();
        int flags = buffer.get();
        MessageReader packet;
        switch (type) {
            case PushPackets.TYPE_DEVICE_ID:
                packet = new PushPackets.DeviceIdPacket();
                break;
            case PushPackets.TYPE_META:
                packet = new PushPackets.MetaPacket();
                break;
            case PushPackets.TYPE_OFFLINE:
                packet = new PushPackets.OfflinePacket();
                break;
            case PushPackets.TYPE_OFFLINE_END:
                packet = new PushPackets.OfflineEndPacket();
                break;
            case PushPackets.TYPE_MESSAGE:
                packet = new PushPackets.MessagePacket();
                break;
            case PushPackets.TYPE_PONG:
                packet = new PushPackets.PongPacket();
                break;
            default:
                return null;
        }
        packet.type = type;
        packet.flags = flags;
        packet.setBuffer(buffer);
        return packet;
    }
}
