package com.torbedor.iReader.fileDownload;

import com.torbedor.iReader.tools.FILE;

import java.util.ArrayList;
import java.util.LinkedHashMap;

/**
 * The market's file downloads (APKs, skins, plug-ins), by the path of their file, in the order
 * they were added. They are read from FileDownloadDatabase on first use and written back when
 * they change.
 */
public class FileDownloadManager {

    private static volatile FileDownloadManager instance;

    private final FileDownloadDatabase database;
    private final LinkedHashMap<String, FileDownload> tasks = new LinkedHashMap<>();

    private FileDownloadManager() {
        database = new FileDownloadDatabase();
        database.loadAll(tasks);
    }

    public static FileDownloadManager getInstance() {
        if (instance == null) {
            synchronized (FileDownloadManager.class) {
                if (instance == null) {
                    instance = new FileDownloadManager();
                }
            }
        }
        return instance;
    }

    /** Adds (or replaces) the download of infor's file and stores it; it is not started. */
    public void add(FileDownloadInfor infor) {
        FileDownload task = new FileDownload(infor);
        synchronized (this) {
            FileDownload old = tasks.put(task.mDownloadInfo.filePathName, task);
            if (old != null && old != task) {
                old.cancelDownload();
            }
        }
        database.save(task);
    }

    /** Starts (or goes on with) the download of the file at path. */
    public void start(String path) {
        FileDownload task = getTask(path);
        if (task == null) {
            return;
        }
        task.start();
        database.updateStatus(task);
    }

    /** Drops the download of the file at path and its record; deleteFile also deletes the file. */
    public void cancel(String path, boolean deleteFile) {
        FileDownload task;
        synchronized (this) {
            task = tasks.remove(path);
        }
        if (task != null) {
            task.cancel();
        }
        database.delete(path);
        if (deleteFile) {
            FILE.delete(path);
        }
    }

    public synchronized FileDownload getTask(String path) {
        return path == null ? null : tasks.get(path);
    }

    public FileDownloadInfor getProperty(String path) {
        FileDownload task = getTask(path);
        return task == null ? null : task.mFileProperty;
    }

    /** The files of type (6 APK, 2 skin, 17 plug-in), in the order they were added. */
    public synchronized ArrayList<FileDownloadInfor> getFilePropertys(int type) {
        ArrayList<FileDownloadInfor> list = new ArrayList<>();
        for (FileDownload task : tasks.values()) {
            if (task.mFileProperty.mType == type) {
                list.add(task.mFileProperty);
            }
        }
        return list;
    }

    /** The downloads whose state is status (4: finished). */
    public synchronized ArrayList<FileDownload> getTasks(int status) {
        ArrayList<FileDownload> list = new ArrayList<>();
        for (FileDownload task : tasks.values()) {
            if (task.mDownloadInfo.downloadStatus == status) {
                list.add(task);
            }
        }
        return list;
    }

    /** Writes the download of the file at path (its state and flags) to the database. */
    public void saveTask(String path) {
        FileDownload task = getTask(path);
        if (task != null) {
            database.save(task);
        }
    }

    /**
     * Run at start: a finished download whose file is gone (deleted, or installed and removed)
     * loses its record.
     */
    public void checkBookAndDeleteRecord() {
        for (FileDownload task : getTasks(4)) {
            String path = task.mDownloadInfo.filePathName;
            if (!FILE.isExist(path)) {
                synchronized (this) {
                    tasks.remove(path);
                }
                database.delete(path);
            }
        }
    }

    /** A download's state changed: its new state is stored (once per state). */
    void onTaskChanged(FileDownload task) {
        database.updateStatus(task);
    }
}
