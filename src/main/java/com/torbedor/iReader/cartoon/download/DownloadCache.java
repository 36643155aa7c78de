package com.torbedor.iReader.cartoon.download;

import com.torbedor.iReader.app.PATH;
import com.torbedor.iReader.cartoon.CartoonPaintHead;

import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * What the cartoon reader knows of its downloads while it is open: the chapter heads loaded so
 * far (by their .head file), the chapters whose archive is being downloaded (by their .paint file)
 * and the ids of the chapters downloaded in this session. CartoonBook.release clears it.
 */
public class DownloadCache {
    private static final DownloadCache INSTANCE = new DownloadCache();

    public final Set<Integer> downloadedPaints = ConcurrentHashMap.newKeySet();
    private final Map<String, CartoonPaintHead> heads = new ConcurrentHashMap<>();
    private final Set<String> downloading = ConcurrentHashMap.newKeySet();

    public static DownloadCache getInstance() {
        return INSTANCE;
    }

    public CartoonPaintHead getCachedHead(String headPath) {
        return headPath == null ? null : heads.get(headPath);
    }

    public void putHead(String headPath, CartoonPaintHead head) {
        if (headPath != null && head != null) {
            heads.put(headPath, head);
        }
    }

    /** Whether chapter paintId of the book (its id or folder) is being downloaded. */
    public boolean isDownloading(String dirPath, int paintId) {
        return downloading.contains(PATH.getPaintPath(dirPath, String.valueOf(paintId)));
    }

    void setDownloading(String paintPath, boolean on) {
        if (on) {
            downloading.add(paintPath);
        } else {
            downloading.remove(paintPath);
        }
    }

    public void clearAll() {
        downloadedPaints.clear();
        heads.clear();
        downloading.clear();
    }
}
