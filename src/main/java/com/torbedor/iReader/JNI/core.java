package com.torbedor.iReader.JNI;

import com.torbedor.iReader.tools.FILE;
import com.torbedor.iReader.tools.LOG;
import com.torbedor.iReader.tools.Util;

import java.io.FileInputStream;
import java.io.InputStream;
import java.security.MessageDigest;

/**
 * The book engine's static helpers, in Java (no native library here).
 *
 * A position is written "chapterIndex,offset" (both numbers, offset within the chapter);
 * positions compare by chapter, then offset.
 */
public class core {

    /** The current time as the engine knows it: the server's when known, else the phone's. */
    public static long getTimeStamp() {
        return Util.getServerTimeOrPhoneTime();
    }

    /** The position at chapter chapIndex and offset; atEnd is accepted for the engine's form. */
    public static String createPosition(int chapIndex, int offset, boolean atEnd) {
        return chapIndex + "," + offset;
    }

    private static long[] parse(String position) {
        long[] r = new long[]{-1, -1};
        if (position == null) {
            return r;
        }
        String[] parts = position.split(",");
        try {
            r[0] = Long.parseLong(parts[0].trim());
            if (parts.length > 1) {
                r[1] = Long.parseLong(parts[1].trim());
            }
        } catch (NumberFormatException e) {
            // not a position
        }
        return r;
    }

    /** The chapter index of a position, -1 when it is none. */
    public static int getPositionChapIndex(String position) {
        return (int) parse(position)[0];
    }

    /** Negative, 0 or positive as position a is before, at or after position b. */
    public static int comparePosition(String a, String b) {
        long[] x = parse(a);
        long[] y = parse(b);
        if (x[0] != y[0]) {
            return x[0] < y[0] ? -1 : 1;
        }
        return Long.compare(x[1], y[1]);
    }

    /** MD5 (hex) of the file's content, null when it cannot be read. */
    public static String getFileMD5(String path) {
        if (!FILE.isExist(path)) {
            return null;
        }
        InputStream in = null;
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            in = new FileInputStream(path);
            byte[] buf = new byte[8192];
            int n;
            while ((n = in.read(buf)) != -1) {
                digest.update(buf, 0, n);
            }
            byte[] d = digest.digest();
            StringBuilder sb = new StringBuilder(d.length * 2);
            for (byte b : d) {
                sb.append(Character.forDigit((b >> 4) & 0xF, 16)).append(Character.forDigit(b & 0xF, 16));
            }
            return sb.toString();
        } catch (Exception e) {
            LOG.e(e);
            return null;
        } finally {
            FILE.close(in);
        }
    }
}
