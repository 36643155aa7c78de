package com.torbedor.iReader.JNI;

import com.torbedor.iReader.tools.FILE;
import com.torbedor.iReader.tools.LOG;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * The native library's common functions, in Java (no native library here).
 *
 * FileSaveDataCRC/FileLoadDataCRC are plain functions and work: a file holds the data followed by
 * its CRC-16 (CCITT, 2 bytes, big-endian).
 *
 * STAND-IN: DataEncode/DataDecode stand for the native library's keyed scrambling of data. Its
 * scheme is hidden in the native code and is not reproduced: both leave the bytes as they are.
 */
public class Common {

    private static int crc16(byte[] data, int len) {
        int crc = 0xFFFF;
        for (int i = 0; i < len; i++) {
            crc ^= (data[i] & 0xFF) << 8;
            for (int b = 0; b < 8; b++) {
                crc = (crc & 0x8000) != 0 ? (crc << 1) ^ 0x1021 : crc << 1;
                crc &= 0xFFFF;
            }
        }
        return crc;
    }

    /** Writes len bytes of data and their CRC to the path. Returns len, or -1 on failure. */
    public static int FileSaveDataCRC(String path, byte[] data, int len) {
        FileOutputStream out = null;
        try {
            FILE.createDirWithFile(path);
            out = new FileOutputStream(path);
            out.write(data, 0, len);
            int crc = crc16(data, len);
            out.write(new byte[]{(byte) (crc >> 8), (byte) crc});
            return len;
        } catch (IOException e) {
            LOG.e(e);
            return -1;
        } finally {
            FILE.close(out);
        }
    }

    /**
     * Reads len bytes of data into buf from a file written by FileSaveDataCRC and checks their
     * CRC. Returns len, or -1 when the file is short, unreadable or its CRC does not match.
     */
    public static int FileLoadDataCRC(String path, byte[] buf, int len) {
        FileInputStream in = null;
        try {
            in = new FileInputStream(path);
            byte[] all = new byte[len + 2];
            int read = 0;
            while (read < all.length) {
                int n = in.read(all, read, all.length - read);
                if (n < 0) {
                    return -1;
                }
                read += n;
            }
            int crc = ((all[len] & 0xFF) << 8) | (all[len + 1] & 0xFF);
            if (crc != crc16(all, len)) {
                return -1;
            }
            System.arraycopy(all, 0, buf, 0, len);
            return len;
        } catch (IOException e) {
            return -1;
        } finally {
            FILE.close(in);
        }
    }

    /** STAND-IN for the native keyed encoding: leaves data unchanged. */
    public static void DataEncode(byte[] data, int len, int key) {
    }

    /** STAND-IN for the native keyed decoding: leaves data unchanged. */
    public static void DataDecode(byte[] data, int len, int key) {
    }
}
