/*
 * Compresses and decompresses whole byte arrays with GZIP in memory, and extracts or reads entries
 * of ZIP archives on disk. The static unzip wraps decompress and turns any IOException into a
 * logged null, while compress, decompress and readAll let exceptions through. decompress and
 * readEntry both drain their streams through readAll. The archive methods close the ZipFile and
 * each entry stream through FILE.close in finally blocks, and on failure log and return false or
 * null.
 */
package com.torbedor.iReader.tools;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Enumeration;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * GZIP for byte arrays (bodies sent and received), ZIP for archives on disk.
 */
public class ZipUtil {

    public static byte[] compress(byte[] data) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        GZIPOutputStream gz = new GZIPOutputStream(out);
        gz.write(data);
        // Closing the GZIP stream finishes it and writes its trailer, so toByteArray must come
        // after close or the result would be cut short.
        gz.close();
        return out.toByteArray();
    }

    public static byte[] decompress(byte[] data) throws IOException {
        GZIPInputStream in = new GZIPInputStream(new ByteArrayInputStream(data));
        try {
            return readAll(in);
        } finally {
            in.close();
        }
    }

    /** Decompresses a GZIP body; null when it is not one. */
    public static byte[] unzip(byte[] data) {
        // A null body gives null without logging, unlike a body that fails to decompress.
        if (data == null) {
            return null;
        }
        try {
            return decompress(data);
        } catch (IOException e) {
            // Any IOException lands here, including input that does not start with a GZIP header.
            LOG.e(e);
            return null;
        }
    }

    /** All the bytes left in in (the caller closes it). */
    public static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        int n;
        // read gives -1 only at end of stream, and may fill less than the buffer, so only the
        // first n bytes are copied.
        while ((n = in.read(buf)) != -1) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }

    /**
     * Extracts the archive into destDir (with or without a trailing "/"); existing files are kept
     * unless overwrite. Entries that would land outside destDir are skipped. True when done.
     */
    public boolean unzip(String zipPath, String destDir, boolean overwrite) {
        ZipFile zip = null;
        try {
            zip = new ZipFile(zipPath);
            File dest = new File(destDir);
            dest.mkdirs();
            // The trailing separator keeps the prefix test to paths inside the folder: with
            // "/data/book/", "/data/bookX/a" fails, as does an entry "../x".
            String destCanonical = dest.getCanonicalPath() + File.separator;
            Enumeration<? extends ZipEntry> entries = zip.entries();
            while (entries.hasMoreElements()) {
                ZipEntry entry = entries.nextElement();
                File target = new File(dest, entry.getName());
                if (!target.getCanonicalPath().startsWith(destCanonical)) {
                    continue;
                }
                if (entry.isDirectory()) {
                    target.mkdirs();
                    continue;
                }
                if (target.exists() && !overwrite) {
                    continue;
                }
                // Files may come with no directory entry for their folder, so parents are made
                // here.
                File parent = target.getParentFile();
                if (parent != null) {
                    parent.mkdirs();
                }
                InputStream in = zip.getInputStream(entry);
                OutputStream out = new FileOutputStream(target);
                try {
                    byte[] buf = new byte[8192];
                    int n;
                    while ((n = in.read(buf)) != -1) {
                        out.write(buf, 0, n);
                    }
                } finally {
                    FILE.close(in);
                    FILE.close(out);
                }
            }
            // True even when entries were skipped for lying outside destDir or for already
            // existing.
            return true;
        } catch (IOException e) {
            LOG.e(e);
            return false;
        } finally {
            FILE.close(zip);
        }
    }

    /** The text (UTF-8) of one entry of the archive, or null. */
    public String readEntry(String zipPath, String entryName) {
        ZipFile zip = null;
        try {
            zip = new ZipFile(zipPath);
            ZipEntry entry = zip.getEntry(entryName);
            // A missing entry gives null, like a failure, and finally still closes the archive.
            if (entry == null) {
                return null;
            }
            InputStream in = zip.getInputStream(entry);
            try {
                return new String(readAll(in), StandardCharsets.UTF_8);
            } finally {
                FILE.close(in);
            }
        } catch (IOException e) {
            LOG.e(e);
            return null;
        } finally {
            FILE.close(zip);
        }
    }
}
