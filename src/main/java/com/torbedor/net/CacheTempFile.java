/*
 * A string key is turned into a file under an http_cache folder in the temp dir, and HttpChannel
 * reads stored responses from it and writes new ones to it. The key is hashed to a fixed file
 * name, so instances built with the same key share one file. Each instance keeps one write stream
 * open across appends until close or delete. Those three methods are synchronized on the instance.
 * A failed write closes the stream, so the next append truncates the file again.
 */
package com.torbedor.net;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.MessageDigest;

/**
 * A cached response kept in a file named after the hash of its key, under the temp dir
 * (java.io.tmpdir, the app's cache dir on Android). The first append of an instance replaces
 * the old content; later appends add to it.
 */
public class CacheTempFile implements TempFileHandler {

    private static final String DIR_NAME = "http_cache";

    private final File file;
    private OutputStream out;

    public CacheTempFile(String key) {
        File dir = new File(System.getProperty("java.io.tmpdir"), DIR_NAME);
        file = new File(dir, hash(key));
    }

    private static String hash(String key) {
        try {
            // MD5 yields 16 bytes, so the name is 32 lowercase hex characters.
            MessageDigest md = MessageDigest.getInstance("MD5");
            byte[] d = md.digest(key.getBytes("UTF-8"));
            StringBuilder sb = new StringBuilder(d.length * 2);
            for (byte b : d) {
                // Each byte is split into its high and low nibbles, so 0xA3 gives "a3". The mask
                // after the shift drops the sign extension of negative bytes.
                sb.append(Character.forDigit((b >> 4) & 0xF, 16));
                sb.append(Character.forDigit(b & 0xF, 16));
            }
            return sb.toString();
        } catch (Exception e) {
            // Falls back to the key's Java hash code, which may be negative and so begin with a
            // minus sign.
            return String.valueOf(key.hashCode());
        }
    }

    @Override
    public boolean isValid() {
        // An empty file counts as no cache, so read returns null for it.
        return file.isFile() && file.length() > 0;
    }

    @Override
    public String getPath() {
        return file.getAbsolutePath();
    }

    @Override
    public long getSize() {
        return file.length();
    }

    /**
     * @return the cached text, or null when there is none
     */
    public String read() {
        if (!isValid()) {
            return null;
        }
        InputStream in = null;
        try {
            in = new FileInputStream(file);
            return FileUtil.readStreamToString(in);
        } catch (Exception e) {
            return null;
        } finally {
            FileUtil.closeQuietly(in);
        }
    }

    @Override
    public synchronized boolean appendData(String content) {
        if (content == null) {
            return false;
        }
        try {
            if (out == null) {
                // The http_cache folder may not exist yet.
                FileUtil.createParentDirs(file.getAbsolutePath());
                // false truncates the file, which is what makes the first append replace the old
                // content.
                out = new FileOutputStream(file, false);
            }
            out.write(content.getBytes("UTF-8"));
            // Flushing after each write puts every append in the file at once.
            out.flush();
            return true;
        } catch (Exception e) {
            // Drops the broken stream, so a later append reopens and truncates the file.
            close();
            return false;
        }
    }

    @Override
    public synchronized void close() {
        FileUtil.closeQuietly(out);
        out = null;
    }

    @Override
    public synchronized boolean delete() {
        // The stream is released before the file is removed.
        close();
        return file.delete();
    }
}
