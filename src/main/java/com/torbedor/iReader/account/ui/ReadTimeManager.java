/*
 * Records reading sessions and uploads them in batches. recordReadTime adds each session to a day
 * total kept in SPHelper as "millis,total", writes a row to ExperienceBookDB and adds to
 * pendingReadTime. Once pending time reaches the threshold, an upload is scheduled after a random
 * delay. uploadReadTime builds the request on a pool thread, where buildUploadParams reads every
 * stored row and remembers their ids, and the HTTP result reaches finishUpload, which deletes
 * those rows only on success. The uploading flag is set under this object's lock, so only one
 * upload runs at a time.
 */
package com.torbedor.iReader.account.ui;

import android.database.Cursor;
import android.os.Handler;
import android.text.TextUtils;

import androidx.collection.ArrayMap;

import com.vellelor.cata.zyts.logupload.LogTopics;
import com.torbedor.iReader.DB.SPHelper;
import com.torbedor.iReader.DB.ExperienceBookDB;
import com.torbedor.iReader.JNI.runtime.Security;
import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.task.ReadTimeItem;
import com.torbedor.iReader.task.ReadTimeUploader;
import com.torbedor.iReader.threadpool.ThreadPoolManager;
import com.torbedor.iReader.tools.DATE;
import com.torbedor.iReader.tools.Util;
import com.torbedor.net.HttpCacheRequest;
import com.torbedor.net.HttpEventListener;

import java.util.Date;
import java.util.Map;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 阅读体验 用户读书行为数据上传，和用户阅读时长统计
 */
public class ReadTimeManager {
    private static final String READ_TIME_TAG_KEY = "today_read_time_tag";
    /**
     * Created eagerly with the class, so the first use of ReadTimeManager also reads the database
     * total through the constructor.
     */
    private static ReadTimeManager instance = new ReadTimeManager();
    /**
     * Compared with pendingReadTime, which sums durations in whatever unit callers pass to
     * recordReadTime.
     */
    private static final int UPLOAD_THRESHOLD = 10; //触发上传的阅读时长阈值
    private volatile boolean uploading;
    private int pendingReadTime;
    /** The read time (by row id) of each row that the running upload sends. */
    private Map<String, String> uploadedReadTimes = new ArrayMap<>();

    private ReadTimeManager() {
        loadPendingTime();
    }

    public static ReadTimeManager getInstance() {
        return instance;
    }

    /**
     * Only the uploaded time is cleared, and only on success, so a failed batch is sent again next
     * time and time recorded while the upload ran is kept.
     * pendingReadTime is reset either way, so after a failure the threshold must be reached again
     * by new reading.
     */
    private synchronized void finishUpload(boolean result) {
        if (result) {
            ExperienceBookDB.getInstance().clearRecords(uploadedReadTimes);
        }
        pendingReadTime = 0;
        uploading = false;
    }

    private boolean isUploading() {
        return uploading;
    }

    public String getTodayReadTime() {
        String value = SPHelper.getInstance().getString(READ_TIME_TAG_KEY, null);
        if (!TextUtils.isEmpty(value)) {
            String[] values = value.split(",");
            long saveTime = Long.parseLong(values[0]);
            long currentTime = System.currentTimeMillis();
            // 时间差小于一天且日期相同时才算今天
            Date todayDate = new Date();
            Date curDate = new Date(saveTime);
            // Example: a total saved at 23:50 on the 5th is not returned at 00:10 on the 6th,
            // because the day of month differs even though the gap is under 24 hours; getDate uses
            // the default time zone.
            if (Math.abs(saveTime - currentTime) < 86400000L && todayDate.getDate() == curDate.getDate()) {
                return values[1];
            }
        }
        return "0";
    }

    public void loadPendingTime() {
        pendingReadTime = ExperienceBookDB.getInstance().getTotalReadTime();
    }

    public void uploadReadTime() {
        // This unlocked check only skips needless scheduling; the check-and-set inside the worker
        // is what keeps a second upload from starting.
        if (isUploading()) {
            return;
        }
        ThreadPoolManager.execute2(new Runnable() {
            @Override
            public void run() {
                try {
                    synchronized (ReadTimeManager.this) {
                        if (isUploading()) {
                            return;
                        } else {
                            uploading = true;
                        }
                    }
                    Map<String, String> params = buildUploadParams();
                    // 上传日志
                    new HttpCacheRequest(new HttpEventListener() {
                        @Override
                        public void onHttpEvent(int eventType, Object data) {
                            // Event 0 ends the upload as failed, and event 5 passes the response
                            // text to isUploadSuccess; other event types leave the flag set.
                            switch (eventType) {
                                case 0:
                                    finishUpload(false);
                                    break;
                                case 5:
                                    finishUpload(ReadTimeUploader.isUploadSuccess((String) data));
                                    break;
                            }
                        }
                    }).request(URL.appendURLParamNoSign(URL.URL_UPLOAD_EXPERIENCE_READ), params);
                } catch (JSONException e) {
                    // Each catch clears the flag, so a failed build does not block later uploads.
                    finishUpload(false);
                    e.printStackTrace();
                } catch (IllegalArgumentException e) {
                    finishUpload(false);
                    e.printStackTrace();
                } catch (IndexOutOfBoundsException e) {
                    finishUpload(false);
                    e.printStackTrace();
                }
            }
        });
    }

    public void addTodayReadTime(int readTime) {
        String value = SPHelper.getInstance().getString(READ_TIME_TAG_KEY, null);
        if (!TextUtils.isEmpty(value)) {
            String[] values = value.split(",");
            long saveTime = Long.parseLong(values[0]);
            long currentTime = System.currentTimeMillis();
            // 时间差小于一天且日期相同时才累加
            Date todayDate = new Date();
            Date curDate = new Date(saveTime);
            if (Math.abs(saveTime - currentTime) < 86400000L && todayDate.getDate() == curDate.getDate()) {
                readTime += Integer.parseInt(values[1]);
            }
        }
        // The stamp is rewritten on every call, so the same-day test measures from the last write.
        // For example, "t,30" plus 5 on the same day becomes "now,35", while a stale value
        // restarts at the new duration.
        value = System.currentTimeMillis() + "," + readTime;
        SPHelper.getInstance().setString(READ_TIME_TAG_KEY, value);
    }

    public void recordReadTime(String bookId, String bookName, int type, int duration) {
        Date readDate = new Date(DATE.getFixedTimeStamp());
        ReadTimeItem item = new ReadTimeItem(readDate, bookId, bookName);
        item.setTypeCode(String.valueOf(type));
        item.setDuration(duration);
        addTodayReadTime(duration);
        ExperienceBookDB.getInstance().recordReadTime(item);
        // The lock keeps this increment from interleaving with the reset in finishUpload.
        synchronized (this) {
            pendingReadTime += duration;
        }
        // Every call that finds the threshold met posts its own delayed upload; the extra ones
        // stop at the uploading checks.
        if (!isUploading() && pendingReadTime >= UPLOAD_THRESHOLD) {
            // new Handler() binds to the calling thread's Looper, so this method must run on a
            // thread that has one, such as the main thread; the delay is a whole number of seconds
            // from 0 to 59.
            Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    uploadReadTime();
                }
            }, new Random().nextInt(60) * 1000);
        }
    }

    private Map<String, String> buildUploadParams() throws JSONException {
        Map<String, String> params = new ArrayMap<>();
        JSONObject data = new JSONObject();
        JSONArray read_history = new JSONArray();
        Cursor cursor = null;
        // A fresh map per build means finishUpload deletes only the rows read here; rows written
        // after the query stay for the next batch.
        uploadedReadTimes = new ArrayMap<>();
        try {
            cursor = ExperienceBookDB.getInstance().queryAll();
            // Errors while reading rows end the build, so a partial read_history is never sent.
            while (cursor.moveToNext()) {
                JSONObject item = new JSONObject();
                String book_id = cursor.getString(cursor.getColumnIndex("bookid"));
                // The bookpath column is sent as book_name.
                String book_name = cursor.getString(cursor.getColumnIndex("bookpath"));
                String read_time = cursor.getString(cursor.getColumnIndex("readtime"));
                item.put("book_id", book_id);
                item.put("book_name", book_name);
                item.put("read_time", read_time);
                read_history.put(item);
                uploadedReadTimes.put(cursor.getString(cursor.getColumnIndex("id")), read_time);
            }
        } catch (Exception e) {
            throw new IllegalArgumentException(e);
        } finally {
            Util.close(cursor);
        }
        data.put("read_history", read_history);
        params.put("data", Util.urlEncode(data.toString()));
        // The signature is taken over the same URL-encoded string that is sent as data, so both
        // must be built from identical text.
        params.put("sign", Security.hash(Util.urlEncode(data.toString())));
        params.put("topic", LogTopics.userExperienceEvent);
        params.put("sign_type", "RSA");
        return params;
    }
}
