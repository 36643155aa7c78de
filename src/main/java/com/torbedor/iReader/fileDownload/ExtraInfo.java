/*
 * Holds a download task's extra attributes as a map from string to string, filled either from JSON
 * by fromJson or by fill, and turned back into JSON by toJson. Boolean flags are stored as text,
 * and the readers treat a missing key as false, zero or an empty string. The static
 * reportInstalledPackage runs on a pool thread and looks through the tasks that
 * FileDownloadManager.getTasks(4) returns for one whose stored package name matches. It deletes
 * that task's file and hands the task's callback URL to sendReport, which posts a signed "install"
 * report.
 */
package com.torbedor.iReader.fileDownload;

import android.text.TextUtils;

import androidx.collection.ArrayMap;

import com.torbedor.iReader.account.BaseAccountHandler;
import com.torbedor.iReader.app.DeviceInfor;
import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.threadpool.ThreadPoolManager;
import com.torbedor.iReader.tools.FILE;
import com.torbedor.iReader.tools.StringUtil;
import com.torbedor.net.HttpChannel;
import com.torbedor.net.HttpEvent;
import com.torbedor.net.HttpTaskListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;

import org.json.JSONObject;

/**
 * 用于记录下载链接中一些特殊化的任务描述
 */
public class ExtraInfo {

    // 解析下载链接所需要参数
    public static final String KEY_APK_PACKAGE_NAME = "ApkPackageName";
    public static final String KEY_IS_INSTALL = "IsInstall";
    public static final String KEY_IS_FOREGROUND = "IsForeground";
    public static final String KEY_IS_2_MANAGER = "Is2Manager";
    public static final String KEY_VERSION = "version";
    public static final String KEY_BOOK_ID = "bookId";
    public static final String KEY_VERSION_CODE = "versioncode";
    /**
     * Both constants hold the same string, so either one reads and writes the same map entry.
     */
    public static final String KEY_CALLBACK_URL = "callback_url";
    public static final String KEY_CALLBACK_URL_ALIAS = "callback_url";
    public static final String KEY_APP_ID = "appId";
    public static final String KEY_IREADER = "ireader";
    /**
     * Every value is a string: most flags are stored as "1" or "0", while the ireader flag is
     * stored as "true" or "false".
     */
    private ArrayMap<String, String> extras;

    public ExtraInfo() {
        extras = new ArrayMap<String, String>();
    }

    /**
     * A null argument gives an empty ExtraInfo. Missing keys take defaults, so a JSON object with
     * no IsInstall key gives isInstalled() == true, and a missing versioncode is stored as "0". If
     * an exception is thrown, the partly filled object is returned.
     */
    public static final ExtraInfo fromJson(JSONObject json) {
        ExtraInfo ext = new ExtraInfo();
        if (json == null) {
            return ext;
        }
        try {
            String isForeground = json.optString(KEY_IS_FOREGROUND, "0");
            String installed = json.optString(KEY_IS_INSTALL, "1");
            String apkPackageName = json.optString(KEY_APK_PACKAGE_NAME, "");
            String is2Manager = json.optString(KEY_IS_2_MANAGER, "");
            String version = json.optString(KEY_VERSION);
            int versionCode = json.optInt(KEY_VERSION_CODE);
            // optBoolean also accepts the string "true". The value is stored through
            // String.valueOf, which is why isIreader compares ignoring case.
            boolean ireader = json.optBoolean(KEY_IREADER, false);
            String callback_url = json.optString(KEY_CALLBACK_URL, "");
            // bookId is copied only when it is present and not empty, so getExtra(KEY_BOOK_ID)
            // returns "" for tasks that have no book.
            if (json.has("bookId")){
                String bookId = json.optString(KEY_BOOK_ID, "");
                if (!TextUtils.isEmpty(bookId)) {
                    ext.putExtra(KEY_BOOK_ID, bookId);
                }
            }
            String isDiffUpdate = json.optString("isDiffUpdate");
            // updateURL is copied only together with a non-empty isDiffUpdate. Without that flag,
            // neither key is added to the map.
            if (!TextUtils.isEmpty(isDiffUpdate)) {
                ext.putExtra("isDiffUpdate", isDiffUpdate);
                ext.putExtra("updateURL", json.optString("updateURL"));
            }
            ext.putExtra(KEY_IS_FOREGROUND, isForeground);
            ext.putExtra(KEY_IS_INSTALL, installed);
            ext.putExtra(KEY_APK_PACKAGE_NAME, apkPackageName);
            ext.putExtra(KEY_IS_2_MANAGER, is2Manager);
            ext.putExtra(KEY_VERSION, version);
            ext.putExtra(KEY_VERSION_CODE, String.valueOf(versionCode));
            ext.putExtra(KEY_VERSION, version);
            ext.putExtra(KEY_IREADER, String.valueOf(ireader));
            ext.putExtra(KEY_CALLBACK_URL, callback_url);
            return ext;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ext;
    }

    /**
     * 在已完成的下载任务中查找指定apkPackageName的任务，删除其文件并上报安装
     */
    public static final void reportInstalledPackage(final String apkPackageName) {
        // An empty package name returns before any work is scheduled.
        if (StringUtil.isEmpty(apkPackageName)) {
            return;
        }
        // The scan runs off the caller's thread, and any exception inside it is swallowed, so the
        // caller gets no result or error.
        ThreadPoolManager.execute2(new Runnable() {
            @Override
            public void run() {
                try {
                    FileDownloadManager downloadMgr = FileDownloadManager.getInstance();
                    ArrayList<FileDownload> list = downloadMgr.getTasks(4);
                    // A null task list is treated as empty.
                    int size = list == null ? 0 : list.size();
                    for (int i = 0; i < size; i++) {
                        FileDownload task = list.get(i);
                        if (task.mFileProperty != null && task.mFileProperty.mFileInforExt != null) {
                            String installPkgName = task.mFileProperty.mFileInforExt.getApkPackageName();
                            // Only the first matching task is handled. Its file is deleted whether
                            // or not a report follows, and the method then returns without looking
                            // at later tasks.
                            if (!StringUtil.isEmptyNull(installPkgName) && installPkgName.equals(apkPackageName)) {
                                FILE.delete(task.mFileProperty.mDownload_INFO.filePathName);
                                String callback_url = task.mFileProperty.mFileInforExt.getExtra(KEY_CALLBACK_URL);
                                String appId = task.mFileProperty.mFileInforExt.getExtra(ExtraInfo.KEY_APP_ID);
                                if (StringUtil.isEmpty(callback_url)) {
                                    return;
                                } else {
                                    sendReport(callback_url, appId, installPkgName, "install");
                                }
                                return;
                            }
                        }
                    }
                } catch (Exception e) {

                }

            }
        });
    }

    /**
     * 向callback_url上报包名、屏幕尺寸等参数
     */
    public static final void sendReport(String callback_url, String appId, String apkPackageName, String flag) {
        // An empty callback URL means nothing is sent.
        if (StringUtil.isEmpty(callback_url)) {
            return;
        }
        Map<String, String> params = new HashMap<String, String>();
        params.put("flag", flag);
        params.put("pkgName", apkPackageName);
        params.put("displayW", String.valueOf(DeviceInfor.DisplayWidth()));
        params.put("displayH", String.valueOf(DeviceInfor.DisplayHeight()));

        // appId is added only when it is non-empty, so the server receives either four or five
        // parameters before signing.
        if (!TextUtils.isEmpty(appId)) {
            params.put("appId", appId);
        }
        // This call comes after every parameter has been put into the map.
        BaseAccountHandler.addHashSignature(params);
        HttpChannel task = new HttpChannel();
        // The listener ignores every event, so the response and any error from the post are
        // dropped.
        task.setOnHttpEventListener(new HttpTaskListener() {

            @Override
            public void onHttpEvent(HttpEvent n, int event, Object param) {
            }
        });
        callback_url = URL.appendURLParam(callback_url);
        task.post(callback_url, params);
    }

    public void putExtra(String name, String value) {
        extras.put(name, value);
    }

    /**
     * Writes the same keys as fromJson except IsForeground, bookId and the diff-update keys, which
     * stay as they were. Flags are encoded to match the readers: installed and is2manager as
     * "1"/"0", ireader as "true"/"false".
     */
    public final void fill(String callback_url, String apkPackageName, String version, int versionCode, boolean ireader,
                           boolean installed, boolean is2manager) {
        putExtra(KEY_IS_INSTALL, installed ? "1" : "0");
        putExtra(KEY_APK_PACKAGE_NAME, apkPackageName);
        putExtra(KEY_IS_2_MANAGER, is2manager ? "1" : "0");
        putExtra(KEY_VERSION, version);
        putExtra(KEY_VERSION_CODE, String.valueOf(versionCode));
        putExtra(KEY_VERSION, version);
        putExtra(KEY_IREADER, String.valueOf(ireader));
        putExtra(KEY_CALLBACK_URL, callback_url);
    }

    public boolean isManager2() {
        // A missing key reads as false. Only the exact string "1" counts as true.
        return extras.containsKey(KEY_IS_2_MANAGER) && extras.get(KEY_IS_2_MANAGER).equals("1");
    }

    public boolean isIreader() {
        return extras.containsKey(KEY_IREADER) && extras.get(KEY_IREADER).equalsIgnoreCase("true");
    }

    public boolean isInstalled() {
        return extras.containsKey(KEY_IS_INSTALL) && extras.get(KEY_IS_INSTALL).equals("1");
    }

    public void removeExtra(String name) {
        extras.remove(name);
    }

    /**
     * A missing key gives 0. A stored value is parsed as a decimal int, so "0" from fromJson's
     * default also gives 0.
     */
    public int getVersionCode() {
        if (extras.containsKey(KEY_VERSION_CODE)) {
            return Integer.parseInt(extras.get(KEY_VERSION_CODE));
        } else {
            return 0;
        }
    }

    /**
     * An empty name and a missing key both return "", so a caller cannot tell an absent key from
     * one stored as an empty string.
     */
    public String getExtra(String name) {
        if (StringUtil.isEmptyNull(name)) {
            return "";
        }
        return extras.containsKey(name) ? extras.get(name) : "";
    }

    /**
     * Copies each entry into a new JSONObject, and an empty map gives "{}". The method returns
     * null only if put throws. FileDownloadDatabase stores the result's toString() in the Ext
     * column.
     */
    public JSONObject toJson() {
        try {
            JSONObject json = new JSONObject();
            if (extras != null && !extras.isEmpty()) {
                Set<Entry<String, String>> entrySet = extras.entrySet();
                Iterator<Entry<String, String>> entrys = entrySet.iterator();
                while (entrys.hasNext()) {
                    Entry<String, String> entry = entrys.next();
                    json.put(entry.getKey(), entry.getValue());
                }
            }
            return json;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public String getApkPackageName() {
        return extras.containsKey(KEY_APK_PACKAGE_NAME) ? extras.get(KEY_APK_PACKAGE_NAME) : "";
    }
}
