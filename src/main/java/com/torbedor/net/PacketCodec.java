/*
 * Frames a payload behind an 8-byte little-endian header: two fixed marker bytes, a 16-bit flag
 * word and a 32-bit seed. encode copies the payload after the header and, when the flag is set,
 * transforms it in place with a byte-wise routine keyed by a linear congruential stream. scramble
 * and unscramble are mutual inverses for the same starting key, and each returns the advanced key
 * so a stream can continue across chunks. reset zeroes the instance position.
 */
package com.torbedor.net;

class PacketCodec {

    /**
     * Distinct powers of two, so flags combine with bitwise OR; encode writes FLAG_ONE as its type
     * word.
     */
    public static final short FLAG_1 = 0x01;
    public static final short FLAG_2 = 0x02;
    public static final short FLAG_4 = 0x04;
    public static final short FLAG_8 = 0x08;

    public static final short FLAG_ONE = FLAG_1;

    private int position;
    private byte[] header = new byte[8];
    private boolean enabled;

    /**
     * Output is always data.length + 8 bytes; a null array throws when its length is read.
     */
    static byte[] encode(byte[] data, boolean enableCrypto) {
        int len = data.length;
        byte[] result = new byte[len + 8];

        // 8-byte header: two marker bytes, crypto flag (short), seed (int)
        result[0] = 0x01;
        result[1] = 0x08;
        writeShort(result, 2, enableCrypto ? FLAG_ONE : 0); // type

        // Written at bytes 4 to 7 and used as the starting key, so readInt(result, 4) recovers it.
        final int SEED = 0x221A436F;
        writeInt(result, 4, SEED);
        System.arraycopy(data, 0, result, 8, len);

        if (enableCrypto) {
            unscramble(result, 8, len, SEED);
        } else {
            System.arraycopy(data, 0, result, 8, len);
        }

        return result;
    }

    /**
     * Low byte first: bytes {0x08, 0x01} give 0x0108 = 264.
     */
    protected static short readShort(byte[] data, int offset) {
        int b1, b0;
        b0 = data[offset + 0] & 0xFF;
        b1 = (data[offset + 1] & 0xFF) << 8;
        return (short) (b0 | b1);
    }

    /**
     * Each byte is masked with 0xFF so sign extension cannot leak upward; {0xFF, 0, 0, 0} gives
     * 255, not -1.
     */
    protected static int readInt(byte[] data, int offset) {
        int b3, b2, b1, b0;
        b0 = data[offset + 0] & 0xFF;
        b1 = (data[offset + 1] & 0xFF) << 8;
        b2 = (data[offset + 2] & 0xFF) << 16;
        b3 = (data[offset + 3] & 0xFF) << 24;
        return b0 | b1 | b2 | b3;
    }

    /**
     * Inverse of readShort: writeShort(buf, 2, (short) 1) stores 0x01 then 0x00.
     */
    protected static void writeShort(byte[] data, int offset, short sval) {
        data[offset + 0] = (byte) ((sval >>> 0) & 0xFF);
        data[offset + 1] = (byte) ((sval >>> 8) & 0xFF);
    }

    protected static void writeInt(byte[] data, int offset, int sval) {
        data[offset + 0] = (byte) ((sval >>> 0) & 0xFF);
        data[offset + 1] = (byte) ((sval >>> 8) & 0xFF);
        data[offset + 2] = (byte) ((sval >>> 16) & 0xFF);
        data[offset + 3] = (byte) ((sval >>> 24) & 0xFF);
    }

    /**
     * Per byte, the key becomes key * 0x34819 + 0x6512BB with int wraparound, bits 16-23 give mask
     * k, and the byte is XORed with k, inverted, then regrouped: bits 0-2 to 5-7, 3-5 to 2-4, 6-7
     * to 0-1.
     */
    protected static int scramble(byte[] data, int offset, int len, int key) {

        byte cfb = 0;
        for (int i = offset; i < offset + len; i++) {

            key = (key * 0x34819 + 0x6512BB);
            byte k = (byte) ((key >>> 16) & 0xFF);

            cfb = data[i];
            data[i] = (byte) ((cfb ^ k));
            data[i] = (byte) ~data[i];
            data[i] = (byte) ((((data[i] & 0x07) << 5)
                    | (((data[i] & 0x38) >>> 3) << 2)
                    | (((data[i] & 0xC0) >>> 6) << 0)));
        }

        return key;
    }

    /**
     * Reverses the regrouping (0-1 to 6-7, 2-4 to 3-5, 5-7 to 0-2), inverts, then XORs with the
     * same k; with mask 0, scramble maps 0x00 to 0xFF and this maps it back.
     */
    protected static int unscramble(byte[] data, int offset, int len, int key) {
        byte k = 0;

        for (int i = offset; i < offset + len; i++) {

            key = key * 0x34819 + 0x6512BB;
            k = (byte) ((key >>> 16) & 0xFF);

            byte b = data[i];

            b = (byte) (((((b & 0x03) << 6) & 0xFF)
                    | (((b & 0x1c) << 1) & 0xFF)
                    | (((b & 0xe0) >>> 5) & 0xFF)));
            b = (byte) ~b;
            b = (byte) (b ^ k);

            data[i] = b;
        }

        return key;
    }

    /**
     * Clears position only; header bytes and enabled are left as they were.
     */
    void reset() {
        position = 0;
    }
}
