package norrevo.packet;

import java.nio.ByteBuffer;

/**
 * An outgoing frame of the socket push: the client writes the length, {@link #type()} and
 * {@link #flags()}, then {@link #writeBody} writes the packet's fields after them.
 */
public abstract class MessageWriter extends io.MessageWriter {

    public abstract byte type();

    public byte flags() {
        return 0;
    }

    /** Writes the fields into the buffer. */
    public void writeBody(ByteBuffer buffer) {
        this.buffer = buffer;
        write();
    }

    /** Lets go of the buffer once the frame is written. */
    public void finish() {
        this.buffer = null;
    }

    protected abstract void write();
}
