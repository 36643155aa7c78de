/*
 * Standalone static helpers: creating parent directories, checking, deleting, renaming, sizing and
 * writing files, reading a stream as UTF-8 text, guessing a MIME type from a file name, resolving
 * a host with IPv4 preference, and logging through an HttpLogger that may be null. The only
 * internal dependency is renameFile calling deleteFile on the target first. Failures mostly come
 * back as false, zero or null instead of exceptions, though readStreamToString lets IOException
 * through.
 */
package com.torbedor.net;

import android.text.TextUtils;

import java.io.BufferedOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.io.UnsupportedEncodingException;
import java.net.FileNameMap;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.net.UnknownHostException;

public class FileUtil {

    /**
     * Closes the resource when it is not null; an IOException from close is printed and swallowed,
     * so callers cannot tell whether closing succeeded.
     */
    public static final void closeQuietly(Closeable closeable) {
        try {
            if (closeable != null) {
                closeable.close();
            }
        } catch (IOException ioe) {
            ioe.printStackTrace();
        }
    }

    /**
     * Returns the directory part of the path and creates it if absent: a path ending in '/' is the
     * directory itself, otherwise its parent is used, e.g. "a/b/c.txt" yields "a/b".
     */
    public static File createParentDirs(String filepath) {
        File file = new File(filepath);
        if (!filepath.endsWith("/")) {
            file = file.getParentFile();
        }

        // The mkdirs result is not checked, so the File is returned whether or not creation
        // succeeded.
        if (!file.exists()) {
            file.mkdirs();
        }

        return file;
    }

    /**
     * True for null, empty or whitespace-only strings, since trim strips leading and trailing
     * characters up to the space character.
     */
    public static boolean isBlank(String str) {
        return (str == null) || (str.trim().length() == 0);
    }

    /**
     * True only for an existing path that is not a directory; empty names and directories both
     * give false.
     */
    public static boolean isFileExists(String filepath) {
        if (TextUtils.isEmpty(filepath)) {
            return false;
        }

        boolean isExist = false;
        File file = new File(filepath);
        if (!file.isDirectory()) {
            isExist = file.exists();
        }

        return isExist;
    }

    /**
     * Logs only when a logger is supplied, so callers may pass null to silence output.
     */
    public static void logError(HttpLogger logger, String tag, String content) {
        if (logger != null) {
            logger.error(tag, content);
        }
    }

    /**
     * Same null-tolerant forwarding as logError, on the info channel.
     */
    public static void logInfo(HttpLogger logger, String tag, String content) {
        if (logger != null) {
            logger.info(tag, content);
        }
    }

    /**
     * Blank strings and the literal text "null" in any case count as null; "NULL" gives true, but
     * " null " gives false because it is compared untrimmed.
     */
    public static boolean isNullString(String str) {
        boolean r = isBlank(str);
        if (!r) {
            r = str.equalsIgnoreCase("null");
        }
        return r;
    }

    /**
     * Returns false for an empty name on either side, otherwise the renameTo result; the target's
     * parent directories are created first.
     */
    public static boolean renameFile(String oldFile, String newFile) {
        if (TextUtils.isEmpty(oldFile)) {
            return false;
        }
        if (TextUtils.isEmpty(newFile)) {
            return false;
        }

        // 需要先删除目标文件，否则重命名会失败
        deleteFile(newFile);
        File oldf = new File(oldFile);
        File newf = new File(newFile);
        File newf_dir = newf.getParentFile();
        if (!newf_dir.exists()) {
            newf_dir.mkdirs();
        }
        return oldf.renameTo(newf);
    }

    /**
     * Returns false if any exception occurs while creating, opening or writing the file, true
     * otherwise.
     */
    public static boolean writeFile(byte[] data, String fileName) {
        OutputStream stream = null;
        try {
            File file = new File(fileName);
            // An existing file is deleted and a missing one created; FileOutputStream then creates
            // or truncates it, so either branch writes onto an empty file.
            if (file.exists()) {
                file.delete();
            } else {
                file.createNewFile();
            }
            stream = new BufferedOutputStream(new FileOutputStream(fileName));
            stream.write(data);
            stream.flush();
        } catch (Exception e) {
            return false;
        } finally {
            // Close errors are only printed and do not change the returned true.
            try {
                if (stream != null)
                    stream.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return true;
    }

    /**
     * Reads until read returns -1, in 2048-char chunks decoded as UTF-8; the stream is left open,
     * so the caller still owns it.
     */
    public static String readStreamToString(InputStream is) throws IOException {
        char[] buf = new char[2048];
        Reader r = new InputStreamReader(is, "UTF-8");
        StringBuilder s = new StringBuilder();
        while (true) {
            int n = r.read(buf);
            if (n < 0)
                break;
            s.append(buf, 0, n);
        }
        return s.toString();
    }

    /**
     * The name is URL-encoded before lookup, so a space becomes '+'; a name with no known type
     * falls back to application/octet-stream.
     */
    public static String guessMimeType(String filename) {
        FileNameMap fileNameMap = URLConnection.getFileNameMap();
        String type = null;
        try {
            type = fileNameMap.getContentTypeFor(URLEncoder.encode(filename, "UTF-8"));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        if (type == null) {
            type = "application/octet-stream";
        }
        return type;
    }

    // 优先返回 IPv4 地址，没有时返回最后一个解析到的地址
    public static InetAddress resolveIpv4Address(String host) throws UnknownHostException {
        // An empty host gives null without a lookup, and a failed lookup is swallowed, so null
        // comes back then instead of UnknownHostException.
        if (TextUtils.isEmpty(host)) {
            return null;
        }

        InetAddress addr = null;
        InetAddress addresss[] = null;
        try {
            addresss = InetAddress.getAllByName(host);
        } catch (Exception e) {
        }

        if(addresss != null){
            // Example: results [v6a, v4, v6b] return v4; results [v6a, v6b] leave addr at v6b.
            for (int i = 0; i < addresss.length; i++) {
                addr = addresss[i];
                if (addr != null && (addr instanceof Inet4Address)) {
                    return addr;
                }
            }
        }

        return addr;
    }

    /**
     * Deletes regular files only; directories, missing paths and empty names return false.
     */
    public static boolean deleteFile(String filepath) {
        if (TextUtils.isEmpty(filepath)) {
            return false;
        }

        boolean isOk = false;
        File file = new File(filepath);
        if (file.isFile() && file.exists()) {
            isOk = file.delete();
        }
        return isOk;
    }

    /**
     * Empty names, directories and missing paths give 0, so 0 cannot tell an empty file from an
     * absent one.
     */
    public static long getFileSize(String filepath) {
        if (TextUtils.isEmpty(filepath)) {
            return 0;
        }

        long size = 0;
        File file = new File(filepath);
        if (file.isFile()) {
            size = file.length();
        }
        return size;
    }
}
