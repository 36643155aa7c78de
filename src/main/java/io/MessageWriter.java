/*
 * Each write puts a value at the buffer's current position and advances it. The buffer must be
 * set, by the constructor or the field, before any write.
 */
package io;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;

/**
 * Writes the push protocol's values into a buffer, in the form {@link MessageReader} reads them.
 */
public class MessageWriter {

    public ByteBuffer buffer;

    public MessageWriter() {
    }

    public MessageWriter(ByteBuffer buffer) {
        this.buffer = buffer;
    }

    public void writeByte(byte value) {
        buffer.put(value);
    }

    public void writeBoolean(boolean value) {
        buffer.put((byte) (value ? 1 : 0));
    }

    /**
     * Only the low 16 bits are kept, so 70000 is written as 4464.
     */
    public void writeShort(int value) {
        buffer.putShort((short) value);
    }

    public void writeInt(int value) {
        buffer.putInt(value);
    }

    public void writeLong(long value) {
        buffer.putLong(value);
    }

    public void writeBytes(byte[] data) {
        // A length above 65535 can't fit the unsigned 16-bit prefix, so it is refused before
        // anything is written.
        if (data.length > 0xFFFF) {
            throw new IllegalArgumentException("too long: " + data.length);
        }
        buffer.putShort((short) data.length);
        buffer.put(data);
    }

    public void writeString(String value) {
        // A null string is written as length 0 and reads back as "".
        writeBytes((value == null ? "" : value).getBytes(StandardCharsets.UTF_8));
    }
}
