package com.vellelor.cata.zyts.chm;

/**
 * Reads the little-endian numbers of a CHM file's headers from a byte buffer.
 */
final class ByteReader {

    private ByteReader() {
    }

    /** The 32-bit little-endian number at offset. */
    static int readInt(byte[] buffer, int offset) {
        return (buffer[offset] & 0xFF) | (buffer[offset + 1] & 0xFF) << 8
                | (buffer[offset + 2] & 0xFF) << 16 | (buffer[offset + 3] & 0xFF) << 24;
    }

    /** The 64-bit little-endian number at offset. */
    static long readLong(byte[] buffer, int offset) {
        return (readInt(buffer, offset) & 0xFFFFFFFFL) | ((long) readInt(buffer, offset + 4) << 32);
    }
}
