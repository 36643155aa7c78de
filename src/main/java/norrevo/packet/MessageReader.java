package norrevo.packet;

/**
 * An incoming frame of the socket push, read from its body: {@link PacketParser} makes the packet
 * of the frame's type over the body, and {@link #onReceived()} reads its fields.
 * <p>
 * A frame is: unsigned 16-bit length of the rest, type byte, flags byte, body.
 */
public abstract class MessageReader extends io.MessageReader implements IncomingPacket {

    public int type;
    public int flags;

    /** Reads the packet's fields from the body. */
    public abstract void onReceived();

    @Override
    public int getType() {
        return type;
    }

    public int getFlags() {
        return flags;
    }
}
