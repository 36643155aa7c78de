/*
 * Collects log files that a subclass lists, deletes those older than maxAgeDays, and uploads the
 * rest in batches whose total size is capped. flush drives it: listCacheFiles fills cachedFiles,
 * deleteExpiredFiles prunes it, then trimAndUpload takes the next batch, writes it to filePath
 * through Util.zipFiles and hands that file to uploadFile. After an HTTP 200, uploadFile deletes
 * the batch file, waits retryDelayMillis and calls trimAndUpload again. Batches keep going out
 * until no file remains, the next file does not fit, or an upload does not return 200. configure
 * supplies the URL, tag and path that flush relies on.
 */
package com.vellelor.cata.zyts.logupload;

import android.text.format.DateFormat;

import com.torbedor.iReader.Platform.Util;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public abstract class FileCache {

    /**
     * Byte cap on the summed length of one batch; configure resets it to 0.
     */
    protected long maxTotalBytes;
    protected long timeoutMillis;
    private String uploadTag;
    /**
     * Working list from listCacheFiles; trimAndUpload removes each batch from it, so it shrinks
     * with every round.
     */
    private List<File> cachedFiles;
    /**
     * Pause in milliseconds between a successful upload and building the next batch.
     */
    private int retryDelayMillis;
    private String filePath;
    /**
     * Zero or less turns expiry off in deleteExpiredFiles.
     */
    private int maxAgeDays;
    private String uploadUrl;

    /**
     * Today's date as a yyyyMMdd int in local time, so later days give larger numbers and ints
     * compare like dates.
     */
    private int todayDateInt() {
        return Integer.parseInt(DateFormat.format("yyyyMMdd", new Date()).toString());
    }

    private void uploadFile(String filepath) {
        BufferedInputStream bis = null;
        try {
            File file = new File(filepath);
            if (!file.exists()) {
                return;
            }
            // The whole file is read into memory because LogUploader.upload takes a byte array.
            ByteArrayOutputStream bbos = new ByteArrayOutputStream();
            bis = new BufferedInputStream(new FileInputStream(file));
            byte[] buffer = new byte[4096];
            int size = 0;
            while ((size = bis.read(buffer, 0, buffer.length)) > 0) {
                bbos.write(buffer, 0, size);
            }
            // Nothing is sent for an empty file or when no tag is set.
            if (bbos.size() > 0
                    && !Util.isEmpty(uploadTag)) {
                int responseCode = new LogUploader().upload(uploadUrl, uploadTag, bbos.toByteArray());
                if (responseCode == HttpURLConnection.HTTP_OK) {
                    if (file.exists() || file.length() <= 0) {
                        file.delete();
                    }
                    // Each successful upload chains into the next batch, so the call depth grows
                    // by one with every batch.
                    if (cachedFiles != null && !cachedFiles.isEmpty()) {
                        Thread.sleep(retryDelayMillis);
                        trimAndUpload(filepath);
                    }
                }
            }
            bbos.close();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                bis.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }


    /**
     * 删除过期文件n天前log不予上报
     */
    private void deleteExpiredFiles() {
        int size = cachedFiles == null ? 0 : cachedFiles.size();
        if (maxAgeDays <= 0 || size == 0) {
            return;
        }
        int today = todayDateInt();
        List<File> listDelete = new ArrayList<File>();
        for (int i = 0; i < size; i++) {
            File f = cachedFiles.get(i);
            // The yyyyMMdd value of the file's date moved maxAgeDays ahead; the file goes once
            // this is at or below today's value.
            Calendar cal = Calendar.getInstance();
            cal.setTimeInMillis(f.lastModified());
            cal.add(Calendar.DAY_OF_MONTH, maxAgeDays);
            int n = toDateInt(cal.getTimeInMillis());
            if (n <= today && f.exists()) {
                f.delete();
                listDelete.add(f);
            }
        }
        // Removal from cachedFiles waits until the first loop ends so its indexes stay valid.
        int c = listDelete.size();
        for (int i = 0; i < c; i++) {
            File f = listDelete.get(i);
            cachedFiles.remove(f);
        }
    }

    /**
     * Same yyyyMMdd form as todayDateInt, but for a given timestamp.
     */
    private int toDateInt(long lastModified) {
        return Integer.parseInt(DateFormat.format("yyyyMMdd", new Date(lastModified)).toString());

    }

    private void trimAndUpload(String filepath) {
        try {
            int size = cachedFiles == null ? 0 : cachedFiles.size();
            if (size == 0)
                return;
            List<File> fList = new ArrayList<File>();
            List<File> removeList = new ArrayList<File>();
            long sum = 0;
            // 取总大小不超过 maxTotalBytes 的文件
            for (int i = 0; i < size; i++) {
                File f = cachedFiles.get(i);
                sum += f.length();
                // Example: with maxTotalBytes 100 and lengths 40, 50, 30, the sums are 40, 90,
                // 120, so the first two files form the batch and the loop stops at the third; if
                // the first file alone exceeds the cap, the batch is empty and the method returns.
                if (sum <= maxTotalBytes) {
                    fList.add(f);
                    removeList.add(f);
                } else
                    break;
            }

            // Taken files leave cachedFiles before zipping, so the next round starts after them
            // even if this upload fails.
            int c = removeList.size();
            for (int i = 0; i < c; i++) {
                File f = removeList.get(i);
                cachedFiles.remove(f);
            }

            if (fList.size() == 0)
                return;

            // An old file at filepath is removed first, so a failed zip cannot leave a stale
            // archive behind to be uploaded.
            File uploadFile = new File(filepath);
            if (uploadFile.exists()) {
                uploadFile.delete();
            }
            Util.zipFiles(fList, filepath);

            uploadFile = new File(filepath);
            if (uploadFile.exists() && uploadFile.length() > 0) {
                uploadFile(filepath);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    protected void flush() {
        try {
            // Order matters: the list is rebuilt, expired files are deleted and dropped from it,
            // and only then does batching start, so deleted files are not batched.
            cachedFiles = listCacheFiles();
            deleteExpiredFiles();
            trimAndUpload(filePath);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Supplies the candidate files in the order that batches are taken; called once per flush.
     */
    protected abstract List<File> listCacheFiles();

    public void configure(String uploadUrl, String uploadTag, long timeoutMillis,
                          int retryDelayMillis, String filePath, int maxAgeDays) {


        this.uploadTag = uploadTag;
        this.timeoutMillis = timeoutMillis;
        this.retryDelayMillis = retryDelayMillis;
        this.filePath = filePath;
        this.maxAgeDays = maxAgeDays;
        // With the cap at 0, trimAndUpload can only select zero-length files until the field is
        // set again.
        maxTotalBytes = 0;
        this.uploadUrl = uploadUrl;
    }

}
