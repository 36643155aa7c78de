/*
 * Collects event records in memory, numbers them within a session and appends them as lines to a
 * log file once a batch is full or an immediate write is requested. addEvent assigns the sequence
 * and calls flushToFile under the object's lock. flushToFile picks the config's folder or
 * BEvent.sLogPath, creates the file if needed, and rotates it to a uniquely named backup when it
 * has grown past the size limit, then drains the queue into it. Without a config it uses default
 * batch and size limits of 5 records and 5 KB.
 */
package com.torbedor.iReader.Platform.Collection.behavior.repair;

import android.text.TextUtils;

import com.torbedor.iReader.DB.SPHelperTemp;
import com.torbedor.iReader.Platform.Collection.behavior.BEvent;
import com.torbedor.iReader.account.Account;
import com.torbedor.iReader.app.Device;
import com.torbedor.iReader.tools.FILE;
import com.torbedor.iReader.tools.LOG;

import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintWriter;
import java.util.LinkedList;
import java.util.Queue;
import java.util.UUID;

import org.json.JSONObject;

public class EventQueue {

    private static final int DEFAULT_CACHE_SIZE = 5;
    private static final int DEFAULT_MIN_FILE_SIZE = 5 * 1024;

    /**
     * Reset to 0 by a SessionRecord and raised by one for every other record, so records after a
     * session start are numbered 1, 2, 3 and so on.
     */
    private int sessionSequence;

    private EventConfig config;

    /**
     * Not thread-safe by itself; addEvent's synchronisation is what serialises access from callers
     * using add.
     */
    private Queue<EventRecord> pending = new LinkedList<>();

    public EventQueue() {
    }

    public EventQueue(EventConfig config) {
        this.config = config;
    }

    /**
     * Header line written only at the top of a new file in the default folder; a put failure
     * leaves the fields added so far.
     */
    private String buildHeader() {
        JSONObject object = new JSONObject();
        try {
            object.put("type", "header");
            object.put("session_id", SPHelperTemp.getInstance().getString("session_id", ""));
            object.put("ts", Long.valueOf(System.currentTimeMillis()));
            object.put("sn", 0);
            object.put("package_name", ReportDataUtil.getPackageName(BEvent.getAppContext()));
            object.put("app_version", Device.APP_UPDATE_VERSION);
            object.put("device_id", Account.getInstance().getDeviceId());
            object.put("user_id", Account.getInstance().getUserName());
            object.put("rgt", "7");
            object.put("channel_id", Device.CHANNEL_ID);
            object.put("channel_id2", "");
            object.put("channel_inner", "");
        } catch (Throwable e) {

        }
        return object.toString();
    }

    public void add(EventRecord record) {
        addEvent(record, false);
    }

    /**
     * 添加事件到队列
     *
     * @param async 为 true 时不等缓存满即写入文件
     */
    public synchronized void addEvent(EventRecord record, boolean async) {
        if (record instanceof SessionRecord) {
            LOG.d("new session reset");
            sessionSequence = 0;
        } else {
            sessionSequence += 1;
        }

        record.sequence = sessionSequence;
        pending.offer(record);
        // Records are queued before the flush check, so one that is not written stays in pending
        // for the next flush.
        flushToFile(async);
    }

    public void flushToFile(boolean async) {
        try {

            int cacheSize = config == null ? DEFAULT_CACHE_SIZE : config.getCacheSize();
            LOG.dRealtime(config, "realtime2 EventQueue this: " + this + " flushToFile mConfig: " + config + " cacheSize: " + cacheSize + " mEventList.size: " + pending.size());
            // Writes when async is requested or the queue reaches the batch size; with a cache
            // size of 5, the fifth add triggers the write.
            if (async || pending.size() >= cacheSize) {
                boolean firstWrite = false;

                boolean defaultPath = false;
                String logPath;
                if (config == null || TextUtils.isEmpty(config.getLogPath())) {
                    defaultPath = true;
                    logPath = BEvent.sLogPath + File.separator + "mob_analysis.sjbd";
                } else {
                    logPath = config.getLogPath() + File.separator + "mob_analysis.sjbd";
                }

                File fullReportFile = new File(logPath);
                if (!fullReportFile.exists()) {
                    LOG.d("cache file not exist create " + fullReportFile.getAbsolutePath());
                    fullReportFile.createNewFile();
                    firstWrite = true;
                } else {
                    LOG.d("cache file exist " + fullReportFile.getAbsolutePath());
                }

                // Falls back to 5 * 1024 = 5120 bytes when there is no config or its maximum is
                // not positive.
                final int FILE_MAX_SIZE = (config == null || config.getMaxSingleSize() <= 0) ? DEFAULT_MIN_FILE_SIZE : config.getMaxSingleSize();
                LOG.dRealtime(config, "realtime2 EventQueue this: " + this + " flushToFile length: " + fullReportFile.length() + " FILE_MAX_SIZE: " + FILE_MAX_SIZE);
                // The length is checked before this batch is written, so a file can exceed the
                // limit by one batch. Example: with a limit of 10240 and a file of 10300 bytes,
                // the file is renamed and a fresh one started.
                if (fullReportFile.length() > FILE_MAX_SIZE) {
                    LOG.d("cache file too large,backUpFile..." + FILE_MAX_SIZE);
                    String backupFolder;
                    if (config == null || TextUtils.isEmpty(config.getLogPath())) {
                        backupFolder = BEvent.sLogPath + File.separator + "mob_analysis_" + UUID.randomUUID() + ".sjbd";
                    } else {
                        backupFolder = config.getLogPath() + File.separator + "mob_analysis_" + UUID.randomUUID() + ".sjbd";
                    }
                    LOG.dRealtime(config, "realtime2 EventQueue this: " + this + " flushToFile backUpFile: " + backupFolder);
                    // The backup name carries a random UUID, so earlier backups in the same folder
                    // are never overwritten.
                    FILE.rename(logPath, backupFolder);
                    fullReportFile.createNewFile();
                    firstWrite = true;

                    // A full file is rotated here, so an upload timer is started at this point for
                    // the same config.
                    BEvent.trigUploadTimer(0, 2, config);
                }

                // Opens in append mode so earlier lines stay in the file.
                FileOutputStream out = new FileOutputStream(logPath, true);
                PrintWriter writer;
                // Output goes through LogOutputStream unless ReportConfig.uploading is set, in
                // which case it goes straight to the file stream.
                if (!ReportConfig.uploading) {
                    LogOutputStream logOutputStream = new LogOutputStream(out);
                    writer = new PrintWriter(logOutputStream);
                } else {
                    writer = new PrintWriter(out);
                }

                // A custom-folder stream never receives the header, even on its first write.
                if (firstWrite && defaultPath) {
                    writer.println(buildHeader());
                }

                EventRecord event;
                // Drains the whole queue, flushing after each line, so records written before a
                // failure stay in the file.
                while ((event = pending.poll()) != null) {
                    writer.println(event.toLine());
                    writer.flush();
                }

                writer.close();
            }
        } catch (Exception e) {
            LOG.e("flushToFile::" , e);
        }
    }
}
