/*
 * Computes digests of strings, byte arrays, input streams and files with the algorithm named
 * "Sha256", and converts between bytes and hex text. Each hashing method feeds its input to a
 * MessageDigest and either returns the raw digest or hands it to one of the hex encoders.
 * bytesToHex, toHexChars and sha256Hex produce uppercase hex. bytesToHexString and sha256HexLower
 * produce lowercase hex. When the digest cannot be created or the input cannot be read, the
 * hashing methods return null or an empty string instead of throwing, and some of them log first.
 */
package com.torbedor.iReader.task;

import com.torbedor.iReader.tools.LOG;
import com.torbedor.iReader.tools.StringUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigInteger;
import java.security.DigestInputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class BookKeyHelper {
    private static final char[] HEX_DIGITS = {'0', '1', '2', '3', '4',
            '5', '6', '7', '8', '9', 'A', 'B', 'C', 'D', 'E', 'F'};


    /**
     * Writes each byte as two uppercase hex characters, high nibble first, so the output is twice
     * the input length.
     */
    public static String bytesToHex(byte[] bytes) {
        final char[] hexDigits = {'0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'A', 'B', 'C', 'D', 'E', 'F'};
        char[] hexChars = new char[bytes.length * 2];
        int v;
        int i = 0;
        for (byte b : bytes) {
            // Masking with 0xFF drops the sign extension of negative bytes: byte -1 becomes 255,
            // which gives "FF". Without the mask, v >>> 4 would index far past the table.
            v = b & 0xFF;
            hexChars[i++] = hexDigits[v >>> 4];
            hexChars[i++] = hexDigits[v & 0x0F];
        }
        return new String(hexChars);
    }

    //计算输入流的sha256，结束后关闭流
    public static String sha256OfStream(InputStream inputStream) {
        DigestInputStream digestInputStream = null;
        try {
            MessageDigest messageDigest = MessageDigest.getInstance("Sha256");
            digestInputStream = new DigestInputStream(inputStream, messageDigest);
            // Reads in 256 KB chunks. The loop body is empty because DigestInputStream updates the
            // digest with every byte it passes through.
            byte[] buffer = new byte[256 * 1024];
            while (digestInputStream.read(buffer) > 0) ;
            messageDigest = digestInputStream.getMessageDigest();
            byte[] digest = messageDigest.digest();
            return bytesToHex(digest);
        } catch (Exception igone) {
            // Any failure, including a missing algorithm or a read error, is logged, and the
            // method falls through to return null.
            LOG.e(igone);

        } finally {
            // Both the wrapper and the original stream are closed, each in its own try, so a close
            // error cannot stop the other close or escape. The caller must not reuse the stream
            // afterwards.
            try {
                if (digestInputStream != null)
                    digestInputStream.close();
            } catch (Exception ignored) {
            }
            try {
                if (inputStream != null)
                    inputStream.close();
            } catch (Exception ignored) {
            }
        }
        return null;
    }

    /**
     * For a byte argument, %02x adds 256 to negative values, so byte -1 gives "ff" and 10 gives
     * "0a"; the output is always two characters per byte.
     */
    public static String bytesToHexString(byte[] bytes) {
        StringBuffer stringBuffer = new StringBuffer();
        for (int i = 0; i < bytes.length; i++) {
            stringBuffer.append(String.format("%02x", bytes[i]));
        }
        return stringBuffer.toString();
    }

    /**
     * Hashes the default-charset bytes of str and lowercases the uppercase result. A null str or a
     * missing algorithm is logged and gives an empty string.
     */
    public final static String sha256HexLower(String str) {
        try {
            MessageDigest messageDigest = MessageDigest
                    .getInstance("Sha256");
            messageDigest.update(str.getBytes());
            String result = toHexChars(messageDigest.digest());
            return result.toLowerCase();
        } catch (Exception e) {
            LOG.e(e);
        }
        return "";
    }

    /**
     * Feeds the file through the digest in 1 KB reads and returns the raw digest bytes. Returns
     * null if the algorithm, the open or a read fails; once the file is opened, it is closed in
     * every case.
     */
    public static byte[] digestFile(File f) {
        byte[] result = null;
        MessageDigest md;
        FileInputStream in = null;
        try {
            md = MessageDigest.getInstance("Sha256");
            in = new FileInputStream(f);
            byte[] buffer = new byte[1024];
            int len;
            while ((len = in.read(buffer)) > -1) {
                md.update(buffer, 0, len);
            }
            result = md.digest();
        } catch (NoSuchAlgorithmException e) {
            LOG.e(e);
        } catch (FileNotFoundException e) {
            LOG.e(e);
        } catch (IOException e) {
            LOG.e(e);
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    LOG.e(e);
                }
            }
        }
        return result;
    }

    /**
     * The high nibble is masked before the unsigned shift: 0xAB becomes 0xA0, then 10, then 'A'.
     */
    private static final String toHexChars(byte[] data) {
        StringBuilder strBuf = new StringBuilder(data.length * 2);
        for (int i = 0; i < data.length; i++) {
            strBuf.append(HEX_DIGITS[(data[i] & 0xF0) >>> 4]);
            strBuf.append(HEX_DIGITS[(data[i] & 0x0F)]);
        }
        return strBuf.toString();
    }

    /**
     * Computes the same digest as sha256HexLower but returns uppercase, and gives null instead of
     * an empty string on failure.
     */
    public final static String sha256Hex(String str) {
        char[] hexDigits = {'0', '1', '2', '3', '4',
                '5', '6', '7', '8', '9', 'A', 'B', 'C', 'D', 'E', 'F'};
        try {
            byte[] bytes = str.getBytes();
            MessageDigest mdInst = MessageDigest
                    .getInstance("Sha256");
            mdInst.update(bytes);
            byte[] md = mdInst.digest();
            int j = md.length;
            char hexChars[] = new char[j * 2];
            int k = 0;
            for (int i = 0; i < j; i++) {
                byte byte0 = md[i];
                // The shift binds tighter than &, so this reads as (byte0 >>> 4) & 0xf. The mask
                // strips the sign bits copied in when a negative byte widens to int: 0xAB widens
                // to 0xFFFFFFAB and ends as 0xA.
                hexChars[k++] = hexDigits[byte0 >>> 4 & 0xf];
                hexChars[k++] = hexDigits[byte0 & 0xf];
            }
            return new String(hexChars);
        } catch (Exception e) {
            LOG.e(e);
        }
        return null;
    }

    /**
     * Null input or a missing algorithm gives null, without logging.
     */
    public static byte[] sha256Bytes(String msg) {
        if (msg == null)
            return null;
        MessageDigest md = null;
        try {
            md = MessageDigest.getInstance("Sha256");
        } catch (NoSuchAlgorithmException e) {
            return null;
        }
        byte[] bytes = msg.getBytes();
        md.update(bytes);
        return md.digest();
    }

    /**
     * Returns an empty string when StringUtil.isEmpty accepts the line or when the algorithm is
     * missing.
     */
    public static String sha256String(String line) {
        if (StringUtil.isEmpty(line))
            return "";
        MessageDigest messageDigest = null;
        try {
            messageDigest = MessageDigest.getInstance("Sha256");
        } catch (NoSuchAlgorithmException e) {
            return "";
        }
        messageDigest.update(line.getBytes());
        return bytesToHexString(messageDigest.digest());
    }

    //十六进制字符串转byte数组
    public static byte[] hexToBytes(String filename) {
        // The input must hold an even number of hex digits. Each pair is parsed in base 16, and
        // byteValue keeps the low 8 bits, so "ff" becomes 255 and then -1. An odd length makes the
        // last substring run past the end and throw, and a non-hex pair throws
        // NumberFormatException.
        StringBuffer sb = new StringBuffer(filename);//构建字符缓冲区sb
        byte[] digest = new byte[sb.length() / 2]; //存放信息摘要
        for (int j = 0; j < sb.length(); j += 2) {
            String s = sb.substring(j, j + 2); //取两个字符
            BigInteger bi; //采用大整数
            bi = new BigInteger(s, 16); //转byte类型并还原
            digest[j / 2] = (bi.byteValue());
        }
        return digest; //返回信息摘要
    }

    /**
     * Null input gives null, but a missing algorithm gives an empty string.
     */
    public static String sha256OfBytes(byte[] bytes) {
        if (bytes == null)
            return null;
        MessageDigest messageDigest = null;
        try {
            messageDigest = MessageDigest.getInstance("Sha256");
        } catch (NoSuchAlgorithmException e) {
            return "";
        }
        messageDigest.update(bytes);
        return bytesToHexString(messageDigest.digest());
    }

}
