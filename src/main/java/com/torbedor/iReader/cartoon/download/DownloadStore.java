package com.torbedor.iReader.cartoon.download;

import com.torbedor.iReader.tools.FILE;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The records of a cartoon's downloaded chapters: per book, chapter id -> {status, bookName}
 * (status 1: downloaded). They are written to the book's info file (CartoonDownloadPaths.getInfoPath)
 * and kept in memory while the reader is open; removeBook forgets the memory copy.
 */
public class DownloadStore {
    private static final DownloadStore INSTANCE = new DownloadStore();

    private final Map<String, JSONObject> books = new ConcurrentHashMap<>();

    public static DownloadStore getInstance() {
        return INSTANCE;
    }

    /** Records chapter paintId of book bookId with status (1: downloaded). */
    public static void saveRecord(String bookId, int paintId, int status, String bookName) {
        getInstance().save(bookId, paintId, status, bookName);
    }

    private synchronized void save(String bookId, int paintId, int status, String bookName) {
        String path = new CartoonDownloadPaths().getInfoPath(bookId);
        JSONObject records = books.get(bookId);
        if (records == null) {
            String stored = FILE.isExist(path) ? FILE.read(path) : null;
            try {
                records = stored == null ? new JSONObject() : new JSONObject(stored);
            } catch (JSONException e) {
                records = new JSONObject();
            }
            books.put(bookId, records);
        }
        try {
            records.put(String.valueOf(paintId), new JSONObject().put("status", status).put("bookName", bookName));
        } catch (JSONException e) {
            return;
        }
        FILE.writeFile(records.toString().getBytes(), path);
    }

    public void removeBook(String bookId) {
        if (bookId != null) {
            books.remove(bookId);
        }
    }
}
