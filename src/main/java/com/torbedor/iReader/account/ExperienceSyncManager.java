/*
 * Syncs experience records for one user through a single HttpChannel that each new request cancels
 * and replaces. startSync reports an empty result first, then either uploads or downloads,
 * depending on whether the stored interval has passed since the last upload. An upload builds the
 * payload on a background thread, compresses it, DES-encrypts it and posts it. Its reply is
 * decrypted and decompressed to update the next order id and interval, then leads to a download or
 * at most one more upload. A download writes to a .cache file, swaps it into place when finished
 * and reports an empty result again. pause and the paused flag stop new requests, including one
 * about to be posted from the upload thread.
 */
package com.torbedor.iReader.account;

import android.text.TextUtils;

import com.torbedor.iReader.DB.SPHelperTemp;
import com.torbedor.iReader.app.Device;
import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.tools.FILE;
import com.torbedor.iReader.tools.LOG;
import com.torbedor.iReader.tools.Util;
import com.torbedor.iReader.tools.ZipUtil;
import com.torbedor.net.HttpChannel;
import com.torbedor.net.HttpEvent;
import com.torbedor.net.HttpTaskListener;

import org.json.JSONObject;

/**
 * 体验数据同步管理器：上传本地记录（压缩后 DES 加密），并下载服务端结果。
 * 上传返回中的 intervalSecond（单位秒）决定下一次上传前的最短间隔。
 */
public final class ExperienceSyncManager extends RequestCallback {

    /**
     * Created lazily by getInstance.
     */
    private static ExperienceSyncManager instance;
    private HttpChannel httpChannel;
    private Thread uploadThread;
    private ExperienceCallback listener;
    /**
     * Set by pause and cleared only by startSync. It is checked before each new channel is
     * created.
     */
    private boolean paused = false;
    /**
     * Limits re-uploads after a status 0 or 3 reply to one per startSync.
     */
    private int retryCount = 0;

    private ExperienceSyncManager() {
    }

    public static ExperienceSyncManager getInstance() {
        if (instance == null) {
            synchronized (ExperienceSyncManager.class) {
                instance = new ExperienceSyncManager();
            }
        }

        return instance;
    }
    /**
     * Listener for the upload channel: event 6 carries the raw reply bytes, and event 0 falls back
     * to a download.
     */
    private HttpTaskListener responseListener = new HttpTaskListener() {

        @Override
        public void onHttpEvent(HttpEvent event, int eventType, Object param) {
            switch (eventType) {
                case 6:
                    byte[] data = (byte[]) param;
                    parseDownloadResponse(data);
                    break;
                case 0:
                    startDownload();
                    break;
                default:
                    break;
            }
        }
    };

    private void parseDownloadResponse(byte[] data) {
        try {
            // This reverses the upload encoding: decrypt first, then decompress.
            byte[] decrypted = Util.desDecrypt(data, "DES_KEY_PLACEHOLDER");
            byte[] raw = ZipUtil.decompress(decrypted);
            String json = new String(raw, "UTF-8");
            
            // 先重置 orderId 与同步间隔
            SPHelperTemp.getInstance().setString("Exp_Syn_Date_OrderId", "");
            SPHelperTemp.getInstance().setLong("Exp_Syn_Date_Length", 10000L);
            JSONObject json_data = new JSONObject(json);
            
            ExperienceOpenBookManager.getInstance().setNextOrderId(json_data.optString("nextOrderId", ""));
            int nextSyncIntervalSeconds = json_data.optInt("intervalSecond", 10000);
            // intervalSecond is in seconds. For example, 60 is stored as 60000 ms, and a missing
            // value gives 10000 s, stored as 10000000 ms.
            SPHelperTemp.getInstance().setLong("Exp_Syn_Date_Length", nextSyncIntervalSeconds * 1000);

            int status = json_data.optInt("status", 1);
            // Any status other than 0 or 3 clears the local stats files and the user's data,
            // blocks the current thread for 3 s, then downloads. A missing status defaults to 1,
            // so it takes this branch.
            if (status != 0 && status != 3) {
                retryCount = 0;
                ReadActionStats.resetFiles();
                ExperienceOpenBookManager.getInstance().clearUserData(userName);
                Thread.sleep(3000L);
                startDownload();
            } else {
                // The first time, retryCount goes from 0 to 1 and an upload runs. The next time it
                // reaches 2 and nothing more is started.
                if (++retryCount <= 1) {
                    startUpload();
                }

            }
        } catch (Exception e) {
            LOG.I("LOG", "ERROR..paserUploadForResult");
            if (listener != null) {
                // Any failure while decrypting, decompressing or parsing is reported as error 2.
                listener.onExperienceError(2);
            }
        }
    }
    
    private void startDownload() {
        // Without a user name, error 1 is reported and no request is made.
        if (TextUtils.isEmpty(userName)) {
            if (listener != null) {
                listener.onExperienceError(1);
            }
            return;
        }

        // The old channel is cancelled before the paused check, so a paused manager ends with no
        // channel at all.
        if (httpChannel != null) {
            httpChannel.cancel();
            httpChannel = null;
        }
        
        if (paused) {
            return;
        }

        httpChannel = new HttpChannel();
        httpChannel.setOnHttpEventListener(new HttpTaskListener() {
            @Override
            public void onHttpEvent(HttpEvent p0, int event, Object data) {
                switch (event) {
                    case 0:
                        if (listener != null) {
                            listener.onExperienceError(2);
                        }
                        break;
                    case 7:
                        // The old stats file is deleted only here, in the event 7 case, after the
                        // .cache download has finished.
                        FILE.delete(ReadActionStats.FILE_PATH);
                        FILE.rename(ReadActionStats.FILE_PATH + ".cache", ReadActionStats.FILE_PATH);
                        notifyEmptyResult();
                        break;
                    default:
                        break;
                }

            }
        });
        httpChannel.downloadFile(URL.appendURLParam(URL.URL_EXP_DOWN), ReadActionStats.FILE_PATH + ".cache");
    }

    private void notifyEmptyResult() {
        AccountExperienceResp resp = new AccountExperienceResp();
        // init() is run on the fresh response before it is delivered.
        resp.init();
        notifyResult(resp);
    }

    public synchronized void pause() {
        if (httpChannel != null) {
            httpChannel.cancel();
            httpChannel = null;
        }
        paused = true;
    }

    public synchronized ExperienceCallback getListener() {
        return listener;
    }

    /**
     * 开始同步：距上次上传超过同步间隔时先上传，否则直接下载。
     * @param currentUserName 同步所属的用户名
     */
    public synchronized void startSync(String currentUserName) {
        retryCount = 0;
        paused = false;
        setUserName(currentUserName);

        // 先通知本地结果；无网络时不触发网络请求
        notifyEmptyResult();
        if (Device.getNetType() == -1) {
            return;
        }

        long lastSync = SPHelperTemp.getInstance().getLong("Exp_Syn_Date", 0L);
        // Example: with an upload at time T and an interval of 60000, a sync at T+30000 downloads
        // and one at T+90000 uploads. Because lastSync defaults to 0, a sync that has never
        // uploaded always uploads.
        if (System.currentTimeMillis() - lastSync > SPHelperTemp.getInstance().getLong("Exp_Syn_Date_Length", 10000L)) {
            startUpload();
        } else {
            startDownload();
        }
    }

    public synchronized void startUpload() {
        if (TextUtils.isEmpty(userName)) {
            return;
        }

        if (httpChannel != null) {
            httpChannel.cancel();
            httpChannel = null;
        }

        // 无网络时不触发网络请求
        if (Device.getNetType() == -1) {
            return;
        }
        
        if (paused) {
            return;
        }
        // 记录本次上传时间
        SPHelperTemp.getInstance().setLong("Exp_Syn_Date", System.currentTimeMillis());
        // Writing 0 makes checkAndUpload return early until AutoUpload is set to today's value
        // again.
        setAutoUploadFlag(0);

        uploadThread = new Thread(new Runnable() {
            @Override
            public void run() {
                // 1) 构造上传内容
                String upload = new ExperiencePayloadBuilder(userName).build();
                // An empty payload skips the upload and goes straight to a download.
                if (TextUtils.isEmpty(upload)) {
                    startDownload();
                    return;
                }

                try {
                    // 2) 先压缩再加密
                    byte[] body = ZipUtil.compress(upload.getBytes("UTF-8"));
                    body = Util.desEncrypt(body, "DES_KEY_PLACEHOLDER");

                    // 3) 发起 HTTP 请求，结果回调 responseListener
                    synchronized (ExperienceSyncManager.this) {
                        if (paused) {
                            return;
                        }
                        httpChannel = new HttpChannel();
                        httpChannel.setOnHttpEventListener(responseListener);
                        httpChannel.postBytes(URL.appendURLParam(URL.URL_EXP_UPLOAD), body);
                    }
                } catch (Exception e) {
                    LOG.I("LOG", "ERROR..startUpload");
                    // A compression, encryption or posting failure falls back to a download.
                    startDownload();
                }
            }
        }, "Upload Exp");
        uploadThread.start();

    }

    public synchronized void setAutoUploadFlag(int flag) {
        SPHelperTemp.getInstance().setInt("AutoUpload", flag);
    }

    public synchronized void checkAndUpload(String currentUserName) {
        setUserName(currentUserName);

        // AutoUpload 标记为 0 或不是今天的日期时不上传
        if (shouldUploadToday()) {
            return;
        }

        // 避免重复启动上传线程
        if (uploadThread != null && uploadThread.isAlive()) {
            return;
        }

        startUpload();
    }


    private boolean shouldUploadToday() {
        // An unset flag defaults to today's date, so checkAndUpload goes ahead on a device that
        // has never written it.
        int lastUploadDate = SPHelperTemp.getInstance().getInt("AutoUpload", Util.getCurrDate());
        return lastUploadDate == 0 || lastUploadDate != Util.getCurrDate();
    }

    /**
     * 把结果回调给监听者。
     */
    private void notifyResult(AccountExperienceResp result) {
        // With no listener set, the result is dropped.
        if (listener != null) {
            listener.onExperienceLoaded(result);
        }
    }
    
    public synchronized void setListener(ExperienceCallback listener) {
        this.listener = listener;
    }
}
