package norrevo.packet;

/**
 * A frame the push server sent: its type tells which of PushPackets it is.
 */
public interface IncomingPacket {
    int getType();
}
