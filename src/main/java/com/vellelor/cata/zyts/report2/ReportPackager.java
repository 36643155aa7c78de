/*
 * Packs a diagnostic report into a zip archive under the app work directory, together with a JSON
 * summary of device, account and scene parameters. Callers construct a subclass with a field and a
 * mutable parameter map, may queue extra files, then call build. build fills the common
 * parameters, runs the subclass hook, writes info.json and zips the queued files. Queued files
 * share a 4 MiB size budget. Files queued with a delete flag are removed only after a successful
 * archive, and the parameter map is changed in place and returned.
 */
package com.vellelor.cata.zyts.report2;

import android.os.Build;

import androidx.collection.ArrayMap;

import com.torbedor.iReader.Platform.Collection.behavior.repair.ReportDataUtil;
import com.torbedor.iReader.account.Account;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.Device;
import com.torbedor.iReader.app.DeviceInfor;
import com.torbedor.iReader.app.PATH;
import com.torbedor.iReader.tools.FILE;
import com.torbedor.iReader.tools.LOG;
import com.torbedor.iReader.tools.Util;
import com.torbedor.report.Severity;
import com.torbedor.report.report.ReportField;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class ReportPackager {
    public static final String USER_ID = "user_id";
    public static final String DEVICE_ID = "device_id";
    public static final String APP_VERSION = "app_version";
    public static final String NETWORK = "network";
    public static final String CHANNEL_ID = "channel_id";
    public static final String APP_PLATFORM = "app_platform";
    public static final String SCENE = "scene";
    public static final String MODEL_NUMBER = "model_number";
    public static final String ANDROID_RELEASE = "android_release";
    public static final String BOOK_ID = "book_id";
    public static final String TS = "ts";
    private static final String EXTENSION = ".iz";
    public static final String ERROR_MSG = "error_msg";
    public static final String SCENE_REASON_CODE = "scene_reason_code";
    public static final String SCENE_REASON = "scene_reason";
    // 压缩包内文件总大小上限
    private static final long MAX_TOTAL_SIZE = 4 * 1024 * 1024L;
    /**
     * Set by build before prepareContent runs, so subclasses can place extra files in the report
     * directory from that hook; it is null before build.
     */
    protected String reportDir;
    protected Map<String, String> params;
    /**
     * Maps each queued file or directory to whether it should be deleted after a successful
     * archive; it is created on the first add, so it may be null.
     */
    private ArrayMap<File, Boolean> pendingFiles;
    /**
     * Archive target set by build from the user name and device id; compressFile does nothing
     * until it is set.
     */
    private String reportFilePath;
    /**
     * Running sum of queued sizes, compared against MAX_TOTAL_SIZE on every add.
     */
    private long totalSize;
    private ReportField field;
    /**
     * Read and written only through getArchivePath and setArchivePath; build and compressFile do
     * not use it.
     */
    private String archivePath;

    public ReportPackager(ReportField field, Map<String, String> params) {
        // With either argument null, params and field both stay null, so build skips the common
        // parameters and info.json, and putParam does nothing.
        if (params == null || field == null) {
            return;
        }
        this.params = params;
        this.field = field;
    }

    public abstract Severity getSeverity();

    private void deletePendingFiles() {
        if (pendingFiles == null || pendingFiles.isEmpty()) {
            return;
        }
        // Only entries flagged true are removed; files queued through addFile carry false and stay
        // on disk.
        for (Entry<File, Boolean> pendingFile : pendingFiles.entrySet()) {
            if (pendingFile.getValue()) {
                pendingFile.getKey().delete();
            }
        }
    }

    /**
     * 将摘要信息输出成info.json文件
     */
    private void writeInfoJson(Map<String, String> params) {
        if (params == null) {
            return;
        }
        try {
            params.put("scene_message", field.getValue());
            String infoPath = reportDir + File.separator + "info.json";
            File file = new File(infoPath);
            if (!file.exists()) {
                file.createNewFile();
            }
            JSONObject json = new JSONObject();
            Set<Entry<String, String>> entries = params.entrySet();
            for (Entry<String, String> entry : entries) {
                json.put(entry.getKey(), entry.getValue());
            }
            FILE.writeFile(json.toString().getBytes(), file.getAbsolutePath());
            // This runs after the subclass hook, so the summary counts against what is left of the
            // 4 MiB budget and is dropped if subclass files have already used it up.
            addFileEntry(file, true);
        } catch (JSONException e) {
            LOG.e("JSONException", e);
        } catch (IOException e) {
            LOG.e("IOException", e);
        }
    }

    /**
     * 递归
     */
    private static void addToZip(ZipOutputStream zos, File file, String basePath)
            throws Exception {
        if (!file.isDirectory()) { // 非文件夹
            byte[] buf = new byte[1024];
            InputStream inputStream = new FileInputStream(file);
            zos.putNextEntry(new ZipEntry(basePath + file.getName()));
            int len;
            while ((len = inputStream.read(buf)) != -1) {
                zos.write(buf, 0, len);
            }
            zos.closeEntry();
            inputStream.close();
        } else { // 文件夹
            File[] files = file.listFiles();
            for (File child : files) {
                // 递归压缩每个文件
                addToZip(zos, child, basePath + file.getName() + File.separator);
            }
        }
    }

    /**
     * 填充参数
     */
    private void fillCommonParams(Map<String, String> params) {
        if (params == null) {
            return;
        }
        // 用户信息
        params.put(USER_ID, Account.getInstance().getUserName());
        params.put(DEVICE_ID, ReportDataUtil.getDeviceId(APP.getAppContext()));
        params.put(APP_VERSION, Device.APP_UPDATE_VERSION);
        params.put(NETWORK, DeviceInfor.getNetAndApnType(APP.getAppContext()) + "");
        params.put(CHANNEL_ID, Device.CHANNEL_ID);
        params.put(APP_PLATFORM, "501656");
        params.put(SCENE, field.getCode() + "");
        // 机型相关信息 {机型 Android 版本 bookId 时间戳}
        params.put(MODEL_NUMBER, DeviceInfor.mModelNumber + "");
        params.put(ANDROID_RELEASE, Build.VERSION.RELEASE + "");
        params.put(BOOK_ID, "");
        // Milliseconds since the epoch, taken when build runs.
        params.put(TS, System.currentTimeMillis() + "");
    }

    /**
     * Queues a file or directory that the archive copies but leaves on disk.
     */
    public void addFile(File file) {
        addFileEntry(file, false);
    }

    /**
     * Missing files are ignored. The size is added first and the file is queued only if the total
     * stays within MAX_TOTAL_SIZE, so a total of exactly 4 MiB is accepted; otherwise the file's
     * length is subtracted again. Example: with 3 MiB queued, a 2 MiB file makes 5 MiB, over the
     * limit, so it is dropped.
     */
    public void addFileEntry(File file, boolean needDeleted) {
        if (file == null || !file.exists()) {
            return;
        }
        if (pendingFiles == null) {
            pendingFiles = new ArrayMap<>();
        }
        totalSize += FILE.getFileSize(file);
        if (totalSize <= MAX_TOTAL_SIZE) {
            pendingFiles.put(file, needDeleted);
        } else {
            // 文件过大 不添加
            totalSize -= file.length();
            LOG.d("文件过大...");
        }
    }

    public String getArchivePath() {
        return archivePath;
    }

    /**
     * Returns null when build has not set a target path or nothing is queued. A queued directory
     * contributes its children under its own name, a plain file goes in at the archive root, and
     * queued paths that no longer exist are skipped.
     */
    protected File compressFile() {
        if (reportFilePath == null || pendingFiles == null || pendingFiles.isEmpty()) {
            return null;
        }
        File reportFile = null;
        File result = null;
        ZipOutputStream zos = null;
        try {

            reportFile = new File(reportFilePath);
            if (!reportFile.exists()) {
                reportFile.createNewFile();
            }
            zos = new ZipOutputStream(new FileOutputStream(reportFile));
            for (File pendingFile : pendingFiles.keySet()) {
                if (!pendingFile.exists()) {
                    continue;
                }
                if (pendingFile.isDirectory()) {
                    File[] files = pendingFile.listFiles();
                    for (File file : files) {
                        addToZip(zos, file, pendingFile.getName() + File.separator);
                    }
                } else {
                    addToZip(zos, pendingFile, "");
                }


            }
            // finish completes the zip structure before the flagged files are deleted; deletion
            // happens only on this success path, so flagged files remain after a failure.
            zos.finish();
            // 压缩结束后删除一些临时文件
            deletePendingFiles();
            return reportFile;
        } catch (Exception e) {
            // The partly written archive is removed, and the method falls through to return null.
            if (reportFile != null) {
                reportFile.delete();
                reportFile = null;
            }
            LOG.e("compressFile::" + e);
        } finally {
            Util.close(zos);
        }
        return result;
    }

    public void setArchivePath(String archivePath) {
        this.archivePath = archivePath;
    }

    public String getReportFilePath() {
        return reportFilePath;
    }

    public abstract void prepareContent();

    /**
     * Final so every subclass follows the same order: paths, common params, prepareContent,
     * info.json, then zip. The archive is named user name, underscore, device id and .iz, and
     * FileOutputStream truncates it, so a later build for the same user and device replaces it.
     * The compressFile result is not returned; the archive location comes from getReportFilePath.
     */
    public final Map<String, String> build() {
        reportDir = PATH.getWorkDir() + "report";
        FILE.createDir(reportDir);

        reportFilePath = reportDir + File.separator + Account.getInstance().getUserName()
                + "_" + ReportDataUtil.getDeviceId(APP.getAppContext()) + EXTENSION;

        fillCommonParams(params);
        prepareContent();
        writeInfoJson(params);
        compressFile();
        return params;
    }


    /**
     * Does nothing when the constructor got a null argument; a value set before build is
     * overwritten if fillCommonParams sets the same key.
     */
    public void putParam(String key, String value) {
        if (params != null) {
            params.put(key, value);
        }
    }
}
