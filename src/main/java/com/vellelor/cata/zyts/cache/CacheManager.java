package com.vellelor.cata.zyts.cache;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Files kept on disk as caches (covers, backups): whether one is there, copying one, and clearing
 * a cache folder. A clear in progress stops at the next file once setCancelled(true) is called.
 */
public class CacheManager {

    private volatile boolean cancelled;

    /** Whether a cached file is at this path (a file, not a folder). */
    public static boolean exists(String path) {
        return path != null && new File(path).isFile();
    }

    /** Whether a cached file with some content is at this path. */
    public static boolean isCached(String path) {
        return exists(path) && new File(path).length() > 0;
    }

    public void setCancelled(boolean cancelled) {
        this.cancelled = cancelled;
    }

    /**
     * Deletes everything under dir (folders depth first); dir itself too when deleteSelf is set.
     * Stops when cancelled.
     */
    public void clearDirectory(String dir, boolean deleteSelf) {
        if (dir == null) {
            return;
        }
        clear(new File(dir), deleteSelf);
    }

    private void clear(File dir, boolean deleteSelf) {
        File[] children = dir.listFiles();
        if (children != null) {
            for (File child : children) {
                if (cancelled) {
                    return;
                }
                if (child.isDirectory()) {
                    clear(child, true);
                } else {
                    child.delete();
                }
            }
        }
        if (deleteSelf && !cancelled) {
            dir.delete();
        }
    }

    /** Copies from to to (creating to's folder); true when the whole file was copied. */
    public boolean copyFile(File from, File to) {
        if (from == null || to == null || !from.isFile()) {
            return false;
        }
        File parent = to.getParentFile();
        if (parent != null && !parent.exists()) {
            parent.mkdirs();
        }
        InputStream in = null;
        OutputStream out = null;
        try {
            in = new FileInputStream(from);
            out = new FileOutputStream(to);
            byte[] buf = new byte[8192];
            int n;
            while ((n = in.read(buf)) != -1) {
                out.write(buf, 0, n);
            }
            return true;
        } catch (Exception e) {
            return false;
        } finally {
            try {
                if (in != null) {
                    in.close();
                }
                if (out != null) {
                    out.close();
                }
            } catch (Exception ignored) {
            }
        }
    }
}
