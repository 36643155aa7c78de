/*
 * Runs the app's self-update: it fetches update details from the server, keeps them in SPHelper
 * preferences, downloads either the full APK or a diff patch through FileDownloadManager, and
 * installs the result once its signatures match the installed app. A diff is applied to the
 * installed package with PatchUtil. If the patched APK fails to parse or verify, the code falls
 * back to a full download. Apart from the static popAllowed flag and the weak dialog reference,
 * all state lives in preference keys that each method reads again on every call. Most entry points
 * first call checkVersionUpgrade, which wipes stale update data after the app's own version
 * changes. The stored auto flag separates background checks from user-driven ones and decides
 * whether toasts and the "updated" dialog appear.
 */
package com.torbedor.iReader.core.softUpdate;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.text.TextUtils;

import com.vellelor.cata.zyts.R;
import com.vellelor.cata.zyts.util.ApkNameUtil;
import com.torbedor.iReader.DB.SPHelper;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.Device;
import com.torbedor.iReader.app.DeviceInfor;
import com.torbedor.iReader.app.IreaderApplication;
import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.fileDownload.FileDownloadConfig;
import com.torbedor.iReader.fileDownload.FileDownloadInfor;
import com.torbedor.iReader.fileDownload.FileDownloadManager;
import com.torbedor.iReader.fileDownload.ExtraInfo;
import com.torbedor.iReader.tools.FILE;
import com.torbedor.iReader.tools.PatchUtil;
import com.torbedor.iReader.tools.Util;
import com.torbedor.iReader.tools.StringUtil;
import com.torbedor.iReader.tools.StorageUtil;
import com.torbedor.iReader.tools.AppInfoUtil;
import com.torbedor.iReader.ui.fragment.base.BaseFragment;
import com.torbedor.net.HttpChannel;
import com.torbedor.net.HttpEvent;
import com.torbedor.net.HttpTaskListener;

import dalvik.system.DexClassLoader;

import java.io.File;
import java.lang.ref.WeakReference;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SoftUpdateManager {

    private static final String TAG = "SoftUpdate";
    /**
     * Preference keys under which the latest server update details and download bookkeeping are
     * stored; clearUpdateInfo and resetDownloadState reset them.
     */
    private static final String KEY_DOWNLOAD_FILE_NAME = "SoftUpdateDownloadFileNAME";
    private static final String KEY_DOWNLOAD_URL = "SoftUpdateDownloadURL";
    private static final String KEY_DIFF_DOWNLOAD_URL = "SoftUpdateDiffDownloadURL";
    private static final String KEY_BY_AUTO = "SoftUpdateByAuto";
    private static final String KEY_DOWNLOAD_VERSION = "SoftUpdateDownloadVersion";
    private static final String KEY_DOWNLOAD_VERSION_NAME = "SoftUpdateDownloadVersionName";
    private static final String KEY_DOWNLOAD_FORCE = "SoftUpdateDownloadForce";
    private static final String KEY_WIFI_START_DOWNLOAD = "SoftUpdateWifiStartDownload";
    private static final String KEY_DOWNLOAD_DES = "SoftUpdateDownloadDes";
    /**
     * Together with KEY_DOWNLOAD_VERSION_CODE, records the app version name and build constant
     * seen by checkVersionUpgrade.
     */
    private static final String KEY_DOWNLOAD_P2 = "SoftUpdateDownloadP2";
    private static final String KEY_DOWNLOAD_VERSION_CODE = "SoftUpdateDownloadVersionCode";
    private static final String KEY_CAN_SHOW_POP_LAUNCH = "SoftUpdateCanShowPopLaunch";
    /**
     * 7 days, in hours; non-forced popups are held back until this much time has passed since the
     * stored first-start time.
     */
    private static final int POP_INTERVAL_HOURS = 24 * 7;
    /**
     * Static, so it is true again in a new process; the dialog-show methods clear it and
     * enablePopup sets it back.
     */
    private static boolean popAllowed = true;

    /**
     * Held weakly so the static field never keeps a closed dialog alive; callers must allow get()
     * to return null.
     */
    private static WeakReference<SoftUpdateDialog> currentPage;

    /**
     * Marks the check as automatic before anything else, so each gate below treats it as a
     * background check. It stops when there is no usable update info, when a download is already
     * running, or when shouldDownloadInBackground refuses.
     */
    public static void checkUpdate(boolean byAuto) {
        setAutoUpdate(true);
        checkVersionUpgrade();
        if (!hasValidUpdateInfo()) {
            return;
        }
        if (isDownloading()) {
            return;
        }
        if (!shouldDownloadInBackground(byAuto)) {
            return;
        }
        if (tryStartDownload()) {
            APP.sendEmptyMessage(1111113);
            return;
        }
        APP.sendEmptyMessage(1111113);
    }

    /**
     * An object that is not a SoftUpdatePage counts as force-only, so automatic popups there
     * appear only for forced updates.
     */
    private static boolean isForceOnly(Object obj) {
        boolean only = true;
        if (obj instanceof SoftUpdatePage) {
            only = ((SoftUpdatePage)obj).showUpdateOnlyForce();
        }
        return only;
    }

    /**
     * Reuses an APK task that is already downloading at the full path. Otherwise it builds a new
     * task of type 6, the same type that updateAutoDownloadTasks and clearDownloadTasks scan for.
     */
    protected static final void startDownload(boolean isDiffUpdate) {
        String fullPath = getApkPath();
        FileDownloadInfor info = FileDownloadManager.getInstance().getProperty(fullPath);
        // status 1: downloading
        if (null != info && info.mDownload_INFO.downloadStatus == 1) {
            return;
        }
        String diffPath = "";
        String url = SPHelper.getInstance().getString(KEY_DOWNLOAD_URL, "");
        diffPath = SPHelper.getInstance().getString(KEY_DIFF_DOWNLOAD_URL, "");
        String realUrl = url;
        ExtraInfo exInfo = new ExtraInfo();
        // A diff download happens only when one is requested and a diff URL is stored. It is saved
        // next to the APK path with ".diff" appended, and the full URL is kept in the extras for
        // later use.
        if(isDiffUpdate && !TextUtils.isEmpty(diffPath)) {
            realUrl = diffPath;
            exInfo.putExtra("isDiffUpdate", "true");
            exInfo.putExtra("updateURL", url);
            fullPath = getDiffFilePath();
        }
        String what = SPHelper.getInstance().getString(KEY_DOWNLOAD_DES, "");
        String versionId = SPHelper.getInstance().getString(KEY_DOWNLOAD_VERSION, "");
        String savaName = SPHelper.getInstance().getString(KEY_DOWNLOAD_FILE_NAME, "");
        // Auto-download is set when the check was automatic or the update is forced;
        // installDownloadedApk and applyPatch later read this flag to defer installing.
        boolean isAutoUpdate = isAutoUpdate() || isForceUpdate();

        String name = ApkNameUtil.getApkFileName(versionId);

        FileDownloadInfor infor = new FileDownloadInfor(6, fullPath, realUrl,
                "", savaName, "8.2M", 0.0d, "得间", true);
        infor.mAutoDownload = (isAutoUpdate);
        exInfo.fill(name, "", versionId, -1, true, true, false);
        exInfo.putExtra("appId", versionId);

        infor.mFileInforExt = exInfo;
        infor.mIntroduce = (what);
        FileDownloadManager.getInstance().add(infor);
        // The task is started by its save path, which for a diff is the ".diff" file and not the
        // APK path.
        FileDownloadManager.getInstance().start(infor.mDownload_INFO.filePathName);
    }

    /**
     * True marks a background check and false marks a user-driven one; refreshUpdateState and the
     * dialog gates branch on this value.
     */
    protected static void setAutoUpdate(boolean auto) {
        SPHelper.getInstance().setBoolean(KEY_BY_AUTO, auto);
    }

    /**
     * Shows the update dialog inside a fragment if shouldShowUpdate allows it. Showing it turns
     * off further automatic popups and keeps a weak reference so progress and refresh calls can
     * find the dialog.
     */
    public static final void showUpdateDialogForFragment(BaseFragment fragment) {
        if (!shouldShowUpdate(fragment)) {
            return;
        }
        String desc = SPHelper.getInstance().getString(KEY_DOWNLOAD_DES, "");
        disablePopup();
        SoftUpdateDialog page = new SoftUpdateDialog(fragment);
        page.showFromFragment(fragment.getActivity(), desc, SPHelper.getInstance().getString(KEY_DOWNLOAD_VERSION_NAME, ""));
        currentPage = new WeakReference<>(page);
    }

    /**
     * Same flow as the fragment variant, but the dialog is built with no fragment and shown on the
     * activity directly.
     */
    public static final void showUpdateDialog(Activity activity) {
        if (!shouldShowUpdate(activity)) {
            return;
        }
        String desc = SPHelper.getInstance().getString(KEY_DOWNLOAD_DES, "");
        disablePopup();
        SoftUpdateDialog page = new SoftUpdateDialog(null);
        page.show(activity, desc, SPHelper.getInstance().getString(KEY_DOWNLOAD_VERSION_NAME, ""));
        currentPage = new WeakReference<>(page);
    }

    /**
     * Writes the current auto or force state into every existing update task of type 6 and saves
     * each one, so a newer server answer changes tasks that are already queued. Errors are printed
     * and ignored.
     */
    private static void updateAutoDownloadTasks() {
        try {
            boolean newAutoUpdate = isAutoUpdate() || isForceUpdate();
            ArrayList<FileDownloadInfor> list = FileDownloadManager.getInstance()
                    .getFilePropertys(6);
            if (list != null && list.size() > 0) {
                for (FileDownloadInfor info : list) {
                    ExtraInfo extra = info.mFileInforExt;
                    if (extra != null && extra.isIreader()) {
                        info.mAutoDownload = newAutoUpdate;
                        String url = info.mDownload_INFO.filePathName;
                        FileDownloadManager.getInstance().saveTask(url);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Clears the stored update info first, then deletes the file and cancels the task for each
     * update task of type 6 with an isIreader extra. Any exception stops the loop without
     * rethrowing.
     */
    private static void clearDownloadTasks() {
        try {
            clearUpdateInfo();
            ArrayList<FileDownloadInfor> list = FileDownloadManager.getInstance()
                    .getFilePropertys(6);
            if (list != null && list.size() > 0) {
                for (FileDownloadInfor info : list) {
                    ExtraInfo extra = info.mFileInforExt;
                    if (extra != null && extra.isIreader()) {
                        String url = info.mDownload_INFO.filePathName;
                        FILE.delete(url);
                        FileDownloadManager.getInstance().cancel(url, true);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void clearPageRef() {
        if (currentPage != null) {
            currentPage.clear();
        }
        currentPage = null;
    }

    private static void showUpdatedDialog() {
        APP.showDialog_OK(APP.getString(R.string.tanks_tip), APP.getString(R.string.updated), null, null);
    }

    protected static final void disablePopup() {
        popAllowed = false;
    }

    /**
     * False when no dialog was shown, when it has been garbage-collected, or when it has been
     * closed.
     */
    public static boolean isDialogShowing() {
        return (currentPage != null && currentPage.get() != null && currentPage.get().isShowing());
    }

    public static void enablePopup() {
        popAllowed = true;
    }

    private static void showNetErrorToast() {
        APP.showToast(R.string.tip_net_error);
    }

    static void onUpdateRequestFailed() {
        showNetErrorToast();
    }

    /**
     * needToast is stored as the auto flag, and requestUpdateInfo passes false. A response of
     * exactly "OK" including its quotes, in any case, means no update: state is reset and any open
     * dialog is refreshed. An empty response only runs the version check.
     */
    public static final void handleServerResponse(String info, boolean needToast) {
        setAutoUpdate(needToast);
        if ("\"OK\"".equalsIgnoreCase(info)) {
            if (isDialogShowing()) {
                refreshPageIfShowing();
            }
            resetDownloadState();
        } else if(StringUtil.isEmpty(info)) {
            //这里要判断版本是否是升级后的
            checkVersionUpgrade();
        }else {
            try {
                JSONObject obj = new JSONObject(info);
                String VesionId = obj.optString("VesionId", "");
                String VersionName = obj.optString("VersionName", "");
                String FileName = obj.optString("FileName", "");
                if (TextUtils.isEmpty(FileName)) {
                    // Builds a default name when the server gives none; for example, VesionId
                    // "123" gives "ireader_123.apk".
                    FileName = "ireader_".concat(VesionId).concat(".apk");
                }
                String UpdateUrl = obj.optString("UpdateUrl", "");
                String diffFileUrl = obj.optString("diffFileUrl", "");
                String isShowPop = obj.optString("IsShowPop", "");
                // A blank UpdateUrl or file name goes to the catch block through the thrown
                // exception, so the previously stored update info stays untouched.
                if ((!StringUtil.isBlank(UpdateUrl)) &&
                        (!StringUtil.isBlank(FileName))) {
                    JSONArray array = obj.optJSONArray("Updateinfo");
                    String preFileName = FileDownloadConfig.getDownloadFullPath(FileName);
                    boolean force = obj.optBoolean("Force", false);
                    boolean wifiAuth = obj.optBoolean("IsWIFIAuth", false);
                    String lastFileName = SPHelper.getInstance().getString(KEY_DOWNLOAD_FILE_NAME, "");
                    if(!StringUtil.isEmpty(lastFileName)) {
                        if(lastFileName.equals(preFileName)) {
                            resetDownloadState();
                        }
                    }
                    // Each field is written on its own, so a later read that fails partway could
                    // see a mix of old and new values. The description is stored as the JSON text
                    // of the Updateinfo array, or empty when that array is missing.
                    SPHelper.getInstance().setString(KEY_CAN_SHOW_POP_LAUNCH, isShowPop);
                    SPHelper.getInstance().setBoolean(KEY_WIFI_START_DOWNLOAD, wifiAuth);
                    SPHelper.getInstance().setBoolean(KEY_DOWNLOAD_FORCE, force);
                    SPHelper.getInstance().setString(KEY_DOWNLOAD_FILE_NAME, FileName);
                    SPHelper.getInstance().setString(KEY_DOWNLOAD_VERSION, VesionId);
                    SPHelper.getInstance().setString(KEY_DOWNLOAD_VERSION_NAME, VersionName);
                    SPHelper.getInstance().setString(KEY_DOWNLOAD_DES, array != null ? array.toString() : "");
                    SPHelper.getInstance().setString(KEY_DOWNLOAD_URL, UpdateUrl);
                    SPHelper.getInstance().setString(KEY_DIFF_DOWNLOAD_URL, diffFileUrl);
                    updateAutoDownloadTasks();
                } else {
                    throw new JSONException("---JSON Parser Fail---");
                }
            } catch (Exception e) {
                e.printStackTrace();
                checkVersionUpgrade();
            }
        }
        // Runs on every path, including parse failures, so the UI and the background download
        // state always follow the stored info.
        refreshUpdateState();
    }

    private static boolean isWifiStartDownload() {
        return SPHelper.getInstance().getBoolean(KEY_WIFI_START_DOWNLOAD, false);
    }

    /**
     * A user-started check: it stops with a toast if the APK task is already downloading or there
     * is no network. Otherwise it clears the auto flag so the response handling shows toasts and
     * dialogs.
     */
    public static final void checkUpdateManually() {
        checkVersionUpgrade();
        FileDownloadInfor fileInfor = FileDownloadManager.getInstance().getProperty(getApkPath());
        if(fileInfor != null && fileInfor.mDownload_INFO.downloadStatus == 1) {
            APP.showToast(R.string.soft_update_downloading_status);
            return;
        }
        setAutoUpdate(false);
        if (Device.getNetworkType() == DeviceInfor.NET_TYPE_NONE) {
            showNetErrorToast();
            return;
        }
        requestUpdateInfo();
    }

    /**
     * Leaves KEY_DOWNLOAD_VERSION_NAME and KEY_CAN_SHOW_POP_LAUNCH as they are; hasValidUpdateInfo
     * then fails because version, file name and both URLs are empty.
     */
    public static void clearUpdateInfo() {
        SPHelper.getInstance().setBoolean(KEY_WIFI_START_DOWNLOAD, false);
        SPHelper.getInstance().setBoolean(KEY_DOWNLOAD_FORCE, false);
        SPHelper.getInstance().setString(KEY_DOWNLOAD_VERSION, "");
        SPHelper.getInstance().setString(KEY_DOWNLOAD_DES, "");
        SPHelper.getInstance().setString(KEY_DOWNLOAD_FILE_NAME, "");
        SPHelper.getInstance().setString(KEY_DOWNLOAD_URL, "");
        SPHelper.getInstance().setString(KEY_DIFF_DOWNLOAD_URL, "");
    }

    private static void refreshPageIfShowing() {
        if (isDialogShowing()) {
            currentPage.get().refresh();
        }
    }

    /**
     * Returns the status it acted on, or -1 when storage or network checks fail. For example,
     * status 0 with no network shows the network toast and returns -1 without starting a download.
     */
    public static int handleDownloadClick(Context context) {
        int status = getDownloadStatus(context);
        // -1: error, 1: downloading, 4: download complete
        switch (status) {
            case -1: {
                APP.showToast(R.string.update_apk_error);
                break;
            }
            case 1: {
                if (!isDialogShowing()) {
                    APP.showToast(R.string.update_downloading_msg);
                }
                break;
            }
            case 4: {
                installApk(context);
                break;
            }
            // Covers status 0 (nothing downloaded yet) and any other status value. It checks
            // storage and network, then starts a download that uses the diff URL when one is
            // stored.
            default: {
                boolean sdcardEnabled = StorageUtil.isSdCardAvailable();
                boolean sdcardEnoughSpace = StorageUtil.hasEnoughFreeSpace();
                if (!sdcardEnabled) {
                    APP.showToast(R.string.tip_sdcard_error);
                    return -1;
                }
                if (!sdcardEnoughSpace) {
                    APP.showToast(R.string.storage_not_min_freeSpcae);
                    return -1;
                }
                if (Device.getNetworkType() == DeviceInfor.NET_TYPE_NONE) {
                    APP.showToast(R.string.tip_net_error);
                    return -1;
                }
                if(!isForceUpdate()) {
                    APP.showToast(R.string.soft_update_start_download);
                }
                // A click is a user action, so the new task is not auto-downloaded unless the
                // update is forced.
                setAutoUpdate(false);
                startDownload(true);
                break;
            }
        }
        return status;
    }

    /**
     * Setting the stored version markers to "0" and 0 makes the next checkVersionUpgrade see a
     * mismatch and clear tasks once more.
     */
    private static void resetDownloadState() {
        SPHelper.getInstance().setString(KEY_DOWNLOAD_P2, "0");
        SPHelper.getInstance().setInt(KEY_DOWNLOAD_VERSION_CODE, 0);
        clearUpdateInfo();
        clearDownloadTasks();
    }

    /**
     * Called from download callbacks. The refresh is posted to the application handler, and the
     * reference is checked again inside run because the dialog may be cleared or collected before
     * it executes.
     */
    public static void onDownloadProgress(FileDownloadInfor infor) {
        if (isDialogShowing()) {
            IreaderApplication
                    .getInstance()
                    .getHandler()
                    .post(new Runnable() {
                        @Override
                        public void run() {
                            if (currentPage != null) {
                                SoftUpdateDialog page = currentPage.get();
                                if (null != page) {
                                    page.updateProgress();
                                }
                            }

                        }
                    });
        }
    }

    /**
     * If the update is not forced and its APK task was auto-downloaded, nothing is installed here;
     * the state is only refreshed. Otherwise it installs only when the status is not an error and
     * the signatures match.
     */
    public static final void installDownloadedApk(Context context) {
        String savePath = getApkPath();
        int status = 0;
        if (!isForceUpdate()) {
            FileDownloadInfor info = FileDownloadManager.getInstance().getProperty(savePath);
            if (info != null && info.mAutoDownload) {
                status = 1;
            }
        }
        if (status == 1) {
            refreshUpdateState();
        } else {
            status = getDownloadStatus(context);
            if (status == -1 || !hasMatchingSignature(context, savePath)) {
                APP.showToast(R.string.update_apk_error);
            } else {
                AppInfoUtil.install(context, savePath);
                refreshPageIfShowing();
            }
        }
    }

    /**
     * Compares the signature sets of the archive and of the installed package, ignoring order. For
     * example, archive {A,B} against installed {A} is false. A missing package, null signatures,
     * an empty archive signature list or any exception gives false.
     */
    private static boolean hasMatchingSignature(Context context, String path) {
        try {
            PackageManager pm = context.getPackageManager();
            PackageInfo archive = pm.getPackageArchiveInfo(path, PackageManager.GET_SIGNATURES);
            PackageInfo installed = pm.getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES);
            if (archive == null || installed == null || archive.signatures == null
                    || installed.signatures == null || archive.signatures.length == 0) {
                return false;
            }
            return new HashSet<Signature>(Arrays.asList(archive.signatures))
                    .equals(new HashSet<Signature>(Arrays.asList(installed.signatures)));
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Rebuilds the new APK from the installed APK and the downloaded diff, then deletes the diff
     * whatever the result.
     */
    public static final void applyPatch(Context context) {
        String oldPath = context.getPackageCodePath();
        String newPath = getApkPath();
        String patch = getDiffFilePath();
        PatchUtil.patch(oldPath, newPath, patch);
        FILE.deleteFileSafe(new File(patch));
        PackageInfo updateInfo = IreaderApplication.getInstance().getPackageManager()
                .getPackageArchiveInfo(newPath, PackageManager.GET_META_DATA);
        // The patched APK must parse and carry matching signatures. After that, the auto flag of
        // the diff task, not the APK task, decides whether to install now or only refresh.
        if (updateInfo != null && updateInfo.applicationInfo != null
                && hasMatchingSignature(context, newPath)) {
            int status = 0;
            if (!isForceUpdate()) {
                FileDownloadInfor info = FileDownloadManager.getInstance().getProperty(patch);
                if (info != null && info.mAutoDownload) {
                    status = 1;
                }
            }
            if (status == 1) {
                refreshUpdateState();
            } else {
                status = getDownloadStatus(context);
                if (status == -1) {
                    APP.showToast(R.string.update_apk_error);
                } else {
                    AppInfoUtil.install(context, newPath);
                    refreshPageIfShowing();
                }
            }
        } else {
            // On a bad patch, the diff task's auto flag is carried over, the output and both tasks
            // are removed, and a full, non-diff download starts.
            FileDownloadInfor diffInfo = FileDownloadManager.getInstance().getProperty(patch);
            setAutoUpdate(diffInfo == null ? false : diffInfo.mAutoDownload);
            FILE.deleteFileSafe(new File(newPath));
            FileDownloadManager.getInstance().cancel(patch, true);
            FileDownloadManager.getInstance().cancel(newPath, true);
            startDownload(false);
        }
    }

    private static boolean isApkVersionValid(Context context , String path) {
        try {
            String dex = context.getApplicationInfo().dataDir;
            if(!FILE.isExist(path)) {
                return false ;
            }
            if (!hasMatchingSignature(context, path)) {
                return false;
            }
            ClassLoader loader = new DexClassLoader(path, dex, null,
                    ClassLoader.getSystemClassLoader());
            Class<?> deviceCls = loader.loadClass("com.torbedor.iReader.app.Device");
            Object o = deviceCls.newInstance();
            Field f = deviceCls.getField("APP_UPDATE_VERSION");
            int updateVersion = Integer.parseInt((String)f.get(o));
            int currentUpdateVersion = Integer.parseInt(Device.APP_UPDATE_VERSION);
            if(updateVersion > currentUpdateVersion) {
                return true;
            }else {
                resetDownloadState();
                FILE.delete(path);
                return false;
            }
        }catch (Throwable e) {
            e.printStackTrace();
        }
        return true;
    }

    /**
     * Gives 4 whenever the APK file exists, whatever its task says. Otherwise it gives the task's
     * status, or 0 when no task exists. checkVersionUpgrade runs first and may clear tasks before
     * the lookup.
     */
    protected static final int getDownloadStatus(Context context) {
        checkVersionUpgrade();
        String fullName = getApkPath();
        int status = 0;
        if (!FILE.isExist(fullName)) {
            FileDownloadInfor infor = FileDownloadManager.getInstance().getProperty(fullName);
            status = infor != null ? infor.mDownload_INFO.downloadStatus : 0;
            if (status == 4 && !FILE.isExist(fullName)) {
                status = 0;
            }
        } else {
            status = 4;
        }
        return status;
    }

    /**
     * Always shows for a user-driven check. For an automatic one, force-only targets show only
     * forced updates. Otherwise non-forced updates wait 168 hours from the stored first-start time
     * and then need the server's popup flag to be "1".
     */
    private static boolean shouldShowUpdate(Object obj) {
        if (isDialogShowing()) {
            return false;
        }
        if (!isAutoUpdate()) {
            return true;
        }
        if(isForceOnly(obj)) {
            return isForceUpdate();
        }
        long firstUpdateTime = SPHelper.getInstance().getLong("dejian_version_first_start_time", 0);
        long now = Util.getServerTimeOrPhoneTime();
        // Milliseconds are divided down to whole hours, rounding down; for example, a gap of 3
        // days gives 72, which is under 168, so only a forced update shows. A missing start time
        // defaults to 0, which makes the gap very large.
        int intervalH = (int) ((now - firstUpdateTime) / (1000 * 60 * 60));
        if (intervalH < POP_INTERVAL_HOURS) {
            return isForceUpdate();
        }
        if (isForceUpdate()) {
            return true;
        }
        return "1".equals(SPHelper.getInstance().getString(KEY_CAN_SHOW_POP_LAUNCH, ""));
    }

    protected static final String toDiffPath(String path) {
        return path + ".diff";
    }

    protected static final String getDiffFilePath() {
        return toDiffPath(getApkPath());
    }

    /**
     * The progress dialog's cancel listener cancels the request. Event 5 hides the dialog and
     * passes the body on as a user-driven response, and event 0 hides it and shows the network
     * toast. Any other event leaves the dialog open.
     */
    private static HttpChannel requestUpdateInfo() {
        HttpChannel channel = new HttpChannel();
        APP.showProgressDialog(APP.getString(R.string.request_software_update),
                new APP.ProgressCancelListener() {

                    @Override
                    public void onCancel(Object obj) {
                        if (channel != null) {
                            channel.cancel();
                        }
                    }
                }, null);
        channel.setListener(new HttpTaskListener() {
            @Override
            public void onHttpEvent(HttpEvent task, int what, Object objArg) {
                switch (what) {
                    // 5: response received
                    case 5: {
                        APP.hideProgressDialog();
                        String retInfo = (String) objArg;
                        handleServerResponse(retInfo, false);
                        break;
                    }
                    // 0: request failed
                    case 0: {
                        APP.hideProgressDialog();
                        onUpdateRequestFailed();
                        break;
                    }
                }
            }
        });
        channel.execute(URL.appendURLParam(URL.getUpdateURl()));
        return channel;
    }
    private static boolean isAutoUpdate() {
        return SPHelper.getInstance().getBoolean(KEY_BY_AUTO, false);
    }

    /**
     * True when either the full APK task or the diff task reports status 1.
     */
    private static boolean isDownloading() {
        String apkPath = getApkPath();
        FileDownloadInfor apkTask = FileDownloadManager.getInstance().getProperty(apkPath);
        String diffPath = getDiffFilePath();
        FileDownloadInfor diffTask = FileDownloadManager.getInstance().getProperty(diffPath);
        return (apkTask != null && apkTask.mDownload_INFO != null && apkTask.mDownload_INFO.downloadStatus == 1) || (diffTask != null && diffTask.mDownload_INFO != null && diffTask.mDownload_INFO.downloadStatus == 1);
    }

    /**
     * An automatic download starts only when the check was automatic, the server allowed Wi-Fi
     * downloading, no APK file exists yet, and the device is on Wi-Fi. The diff is preferred when
     * one is available.
     */
    private static boolean tryStartDownload() {
        if (isDownloading()) {
            return true;
        }
        if (isAutoUpdate() && isWifiStartDownload() && !FILE.isExist(getApkPath()) && Device.getNetworkType() == DeviceInfor.NET_TYPE_WIFI) {
             startDownload(true);
            return true;
        }
        return false;
    }

    /**
     * Returns an empty path when no file name is stored, for example after clearUpdateInfo.
     */
    protected static final String getApkPath() {
        String savaName = SPHelper.getInstance().getString(KEY_DOWNLOAD_FILE_NAME, "");
        if (StringUtil.isEmpty(savaName)) {
            return "";
        }
        return FileDownloadConfig.getDownloadFullPathFix(savaName);
    }

    /**
     * Installs an existing APK once its signatures match. Failing that, it patches from a leftover
     * diff and installs the result if it parses and verifies, or deletes it otherwise. It does
     * nothing when neither file exists.
     */
    public static void installApk(final Context context) {
        if (FILE.isExist(getApkPath())) {
            if (hasMatchingSignature(context, getApkPath())) {
                AppInfoUtil.install(context, getApkPath());
            } else {
                APP.showToast(R.string.update_apk_error);
            }
        } else if (FILE.isExist(getDiffFilePath())) {
            PatchUtil.patch(context.getPackageCodePath(), getApkPath(), getDiffFilePath());
            
            FILE.deleteFileSafe(new File(getDiffFilePath()));
            PackageInfo updateInfo = IreaderApplication.getInstance().getPackageManager()
                    .getPackageArchiveInfo(getApkPath(), PackageManager.GET_META_DATA);
            if (updateInfo != null && updateInfo.applicationInfo != null
                    && hasMatchingSignature(context, getApkPath())) {
                AppInfoUtil.install(context, getApkPath());
            } else {
                FILE.deleteFileSafe(new File(getApkPath()));
            }
        }
    }

    /**
     * Compares the stored version name and build constant with the running app; on any mismatch it
     * stores the current values and clears every update task and its info. So the first call after
     * an app update, or after resetDownloadState, wipes stale data.
     */
    private static void checkVersionUpgrade() {
        String p2 = SPHelper.getInstance().getString(KEY_DOWNLOAD_P2, "0");
        int code = 0;
        try {
            code = SPHelper.getInstance().getInt(KEY_DOWNLOAD_VERSION_CODE, 0);
        } catch (Exception e) {
            // Retries as a string if reading the int throws; a non-numeric stored string would
            // make parseInt throw out of this method.
            code = Integer.parseInt(SPHelper.getInstance().getString(KEY_DOWNLOAD_VERSION_CODE, "0"));
        }
        String nowCode = Device.appVersionName;

        if (40001156 != code || !nowCode.equals(p2)) {
            SPHelper.getInstance().setString(KEY_DOWNLOAD_P2, nowCode);
            SPHelper.getInstance().setInt(KEY_DOWNLOAD_VERSION_CODE, 40001156);
            clearDownloadTasks();
        }
    }

    /**
     * A user-driven check always proceeds. For an automatic one, a caller with byAuto set goes
     * ahead only for forced updates, and any other caller goes ahead while popups are still
     * allowed or the update is forced.
     */
    private static boolean shouldDownloadInBackground(boolean byAuto) {
        if (!isAutoUpdate()) {
            return true;
        }
        if (byAuto) {
            return isForceUpdate();
        }
        return popAllowed || isForceUpdate();
    }

    /**
     * Needs a version, a file name and at least one of the full or diff URLs.
     */
    private static boolean hasValidUpdateInfo() {
        String version = SPHelper.getInstance().getString(KEY_DOWNLOAD_VERSION, "");
        String url = SPHelper.getInstance().getString(KEY_DOWNLOAD_URL, "");
        String diffUrl = SPHelper.getInstance().getString(KEY_DIFF_DOWNLOAD_URL, "");
        String fileName = SPHelper.getInstance().getString(KEY_DOWNLOAD_FILE_NAME, "");
        return (!StringUtil.isEmpty(version) && (!StringUtil.isEmpty(url) || !StringUtil.isEmpty(diffUrl)) && !StringUtil
                .isEmpty(fileName));
    }

    protected static final boolean isForceUpdate() {
        return SPHelper.getInstance().getBoolean(KEY_DOWNLOAD_FORCE, false);
    }

    /**
     * With no usable info, a user-driven check ends with the "updated" dialog. A download already
     * running shows a toast when user-driven and sends the message when forced. Otherwise it may
     * start a background download.
     */
    public static void refreshUpdateState() {
        checkVersionUpgrade();
        if (!hasValidUpdateInfo()) {
            if (!isAutoUpdate()) {
                APP.hideProgressDialog();
                showUpdatedDialog();
            }
            return;
        }

        FileDownloadInfor apkInfo = FileDownloadManager.getInstance().getProperty(
                getApkPath());
        FileDownloadInfor diffInfo = FileDownloadManager.getInstance().getProperty(
                getDiffFilePath());
        if ((apkInfo != null && apkInfo.mDownload_INFO.downloadStatus == 1)
                || (diffInfo != null && diffInfo.mDownload_INFO.downloadStatus == 1)) {
            if (!isAutoUpdate()) {
                APP.showToast(R.string.soft_update_downloading_status);
            }
            if (isForceUpdate()) {
                APP.sendEmptyMessage(1111113);
            }
            return;
        }
        if (!shouldDownloadInBackground(false)) {
            return;
        }
        if (tryStartDownload()) {
            APP.sendEmptyMessage(1111113);
        } else {
            APP.sendEmptyMessage(1111113);
        }
    }
}
