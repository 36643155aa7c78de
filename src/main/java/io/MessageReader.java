package io;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;

/**
 * Reads the push protocol's values from a buffer, big-endian: a boolean is one byte (0 or 1),
 * bytes and strings carry an unsigned 16-bit length before them, strings are UTF-8.
 */
public class MessageReader {

    public ByteBuffer buffer;

    public MessageReader() {
    }

    public MessageReader(ByteBuffer buffer) {
        this.buffer = buffer;
    }

    public void setBuffer(ByteBuffer buffer) {
        this.buffer = buffer;
    }

    public byte readByte() {
        return buffer.get();
    }

    public boolean readBoolean() {
        return buffer.get() != 0;
    }

    public short readShort() {
        return buffer.getShort();
    }

    public int readInt() {
        return buffer.getInt();
    }

    public long readLong() {
        return buffer.getLong();
    }

    public byte[] readBytes() {
        int len = buffer.getShort() & 0xFFFF;
        byte[] data = new byte[len];
        buffer.get(data);
        return data;
    }

    public String readString() {
        return new String(readBytes(), StandardCharsets.UTF_8);
    }
}
