/*
 * Obtains the device OAID through the MdidSdkHelper SDK on a single-thread scheduler, keeps it in
 * a static field and in SharedPreferences, and reports outcomes to an OAIDUpdater. A run goes
 * initOAID, then the scheduler, then runInit and realInitOAID, then prepareCert, which loads a
 * local certificate or requests a download whose CertDownload callback re-enters runInit with
 * downloads disabled. Next comes fetchOAID, whose SDK code or IdentifierListener ends in onSuccess
 * or onIdsFail. Failures may first try a native OAIDFactory lookup, then scheduleRetry walks
 * retryDelays through retryCount until success, the per-version no-support flag, or the end of the
 * table. Every piece of state is a static field shared by these threads and callbacks.
 */
package com.torbedor.iReader.app.identity.oaid;

import android.os.Build;
import android.text.TextUtils;

import com.bun.miitmdid.core.MdidSdkHelper;
import com.bun.miitmdid.interfaces.IIdentifierListener;
import com.bun.miitmdid.interfaces.IdSupplier;
import com.bun.miitmdid.pojo.IdSupplierImpl;
import com.torbedor.iReader.app.identity.IdentityInitHelper;
import com.torbedor.iReader.app.identity.SPHelperIdentity;
import com.torbedor.iReader.app.identity.TFReporter;
import com.torbedor.iReader.app.identity.oaid.utils.IGetter;
import com.torbedor.iReader.app.identity.oaid.utils.OAIDFactory;
import com.torbedor.iReader.tools.LOG;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

public class OAIDHelper {

    public static final String TAG = "Identity-OAIDHelper-";

    // OAID SharedPreferences key
    public static final String spKeyValidOaid = "sp_key_valid_oaid";
    /**
     * The key is suffixed with MdidSdkHelper.SDK_VERSION_CODE, so the stop flag set in fetchOAID
     * is kept per SDK version; a different version reads a different key and defaults to false.
     */
    public static final String spKeyNoSupportPrefix = "sp_key_oaid_nosupport:";

    /**
     * initOAID returns at once when Build.VERSION.SDK_INT is below this API level.
     */
    public final static int SUPPORT_ANDROID_VERSION = 22;
    public static final int ERROR_SUPPLIER_NULL = -1;
    /**
     * Set only in initOAID and never cleared here, so a second accepted call returns early; later
     * attempts go through submitInit instead.
     */
    public static boolean initStarted;

    // 重试延迟(秒):0 3 6 10 15 30 60
    public static final long[] retryDelays = {0, 3, 6, 10, 15, 30, 60};
    /**
     * Counts scheduled retries and indexes retryDelays; onIdsFail also uses it to run the native
     * lookup only while it is still 0.
     */
    public static final AtomicInteger retryCount = new AtomicInteger(0);

    // 重试调度器,初始化时创建,关闭后置 null
    public static ScheduledExecutorService scheduler;

    /**
     * onSuccess notifies this updater from initOAID, while failure paths notify the updater passed
     * down their own call chain.
     */
    public static OAIDUpdater updater;
    public static volatile String oaid = "";
    public static volatile boolean certInitialized = false; // 证书是否初始化成功
    public static volatile boolean useFallbackCert = false; // 兜底方案标志
    public static volatile boolean libraryLoaded = false; // 库是否已加载

    // 初始化OAID获取线程和相关参数
    public static void initOAID(final OAIDUpdater updaterCallback) {
        LOG.I(TAG, "开始获取oaid");

        if (Build.VERSION.SDK_INT < SUPPORT_ANDROID_VERSION) {
            LOG.I(TAG, "5.1之下不获取oaid");
            return;
        }

        if (!IdentityInitHelper.isMainProcess()) {
            LOG.I(TAG, "非主进程 不初始化");
            return;
        }

        // Calls rejected by the version or process checks above leave initStarted false, so they
        // can still start initialization later.
        if (initStarted) {
            return;
        }
        // 标记已启动,避免重复调用
        initStarted = true;
        // The library result is not checked; initialization continues even when loading failed or
        // was forbidden.
        loadLibrary();

        // 重置重试计数并确保调度器可用
        retryCount.set(0);
        ensureScheduler();
        // Assigned before the task is submitted, so the first attempt and onSuccess find it
        // already set.
        updater = updaterCallback;
        scheduler.submit(new Runnable() {
            @Override
            public void run() {
                runInit(true, updaterCallback);
            }
        });
    }

    // 重新提交初始化任务
    public static void retryInit(final OAIDUpdater updaterCallback) {
        // Scheduled retries land here and always resubmit with downloads allowed.
        submitInit(updaterCallback);
    }

    // 准备证书并获取oaid
    public static void runInit(boolean allowDownload, OAIDUpdater updaterCallback) {
        // allowDownload is false only when coming from CertDownload, so a finished download cannot
        // request another download.
        realInitOAID(allowDownload, updaterCallback);
    }

    // 提交初始化任务到线程(复用)
    public synchronized static void submitInit(final OAIDUpdater updaterCallback) {
        // Needed because onSuccess or an exhausted retry table shuts the scheduler down and nulls
        // it.
        ensureScheduler();
        scheduler.submit(new Runnable() {
            @Override
            public void run() {
                runInit(true, updaterCallback);
            }
        });
    }

    public static void realInitOAID(boolean allowDownload, OAIDUpdater updaterCallback) {
        // Throwables are reported rather than rethrown, so the scheduler thread is not lost to one
        // failed attempt.
        try {
            // When this is false after a download request, CertDownload.certDownloadSuccess
            // continues the flow later.
            if (prepareCert(allowDownload, updaterCallback)) {
                fetchOAID(updaterCallback);
            }
        } catch (Throwable throwable) {
            IdentityInitHelper.getIdentityCallback().captureException(new Exception("realInitOAID", throwable));
        }
    }

    // 证书就绪 → 调 MdidSdkHelper.InitSdk → 按返回码分流(成功/兜底/重试/停止)
    public static int fetchOAID(OAIDUpdater updaterCallback) {
        LOG.I(TAG, "fetchOAID");
        // The listener carries this updater so failures found in onSupport report to the same
        // callback.
        IdentifierListener identifierListener = new IdentifierListener(updaterCallback);
        int errorCode = MdidSdkHelper.InitSdk(
                IdentityInitHelper.getApplication(),
                IdentityInitHelper.isDebug(),
                identifierListener);
        // Handed to onSupport for the error codes below so they pass through the same validation;
        // an invalid getOAID result there leads into onIdsFail and the retry path.
        IdSupplierImpl supplier = new IdSupplierImpl();
        // The first time, the flag is cleared and initWithFallbackCert calls fetchOAID again after
        // setting useFallbackCert; a repeat of this code then takes the failure branch, so the
        // recursion goes at most one level deep.
        if (errorCode == 1008616) { //证书错误
            if (useFallbackCert) {
                identifierListener.onSupport(supplier);
                IdentityInitHelper.getIdentityCallback().captureMessage("Identity-OAIDHelper-SDK初始化失败, code: " + errorCode);
                return errorCode;
            }
            // The SDK rejected the current certificate, so it no longer counts as initialized.
            certInitialized = false;
            initWithFallbackCert(updaterCallback);
            return errorCode;
        } else if (errorCode == 1008612) {
            identifierListener.onSupport(supplier);
            IdentityInitHelper.getIdentityCallback().captureMessage("Identity-OAIDHelper-SDK初始化失败, code: " + errorCode);
        } else if (errorCode == 1008613) {
            identifierListener.onSupport(supplier);
            IdentityInitHelper.getIdentityCallback().captureMessage("Identity-OAIDHelper-SDK初始化失败, code: " + errorCode);
        } else if (errorCode == 1008611) { // 记录不支持标志,之后不再延迟重试
            // With this flag set, scheduleRetry stops and shuts the scheduler down even on this
            // same call chain through onSupport and onIdsFail.
            SPHelperIdentity.getInstance().setBoolean(spKeyNoSupportPrefix + MdidSdkHelper.SDK_VERSION_CODE, true);
            identifierListener.onSupport(supplier);
            IdentityInitHelper.getIdentityCallback().captureMessage("Identity-OAIDHelper-SDK初始化失败, code: " + errorCode);
        } else if (errorCode == 1008615) {
            identifierListener.onSupport(supplier);
            IdentityInitHelper.getIdentityCallback().captureMessage("Identity-OAIDHelper-SDK初始化失败, code: " + errorCode);
        } else if (errorCode != 1008614 && errorCode != 1008610) {
            String msg = "getDeviceIds: unknown code: " + errorCode;
             IdentityInitHelper.getIdentityCallback().captureMessage("Identity-OAIDHelper-SDK初始化失败, code unknown: " + errorCode);
        }
        // realInitOAID ignores the returned code.
        return errorCode;

    }

    // 用解析好的证书内容 InitCert
    public static void initSdkWithCert(String content) {
        LOG.I(TAG, "开始使用证书初始化SDK");
        // A failed InitCert leaves prepareCert returning false, so no fetch follows.
        certInitialized = MdidSdkHelper.InitCert(IdentityInitHelper.getApplication(), content);
        if (!certInitialized) {
            LOG.I(TAG, "开始使用证书初始化SDK--失败!!!!!");
        } else {
            LOG.I(TAG, "开始使用证书初始化SDK--成功");
        }
    }

    public static String getOAID() {
        return oaid;
    }

    // 证书错误时用 assets 里的证书兜底初始化,再重新获取oaid
    public static void initWithFallbackCert(OAIDUpdater updater) {
        // fetchOAID clears certInitialized just before calling, so this guard normally passes.
        if (!certInitialized) {
            LOG.E(TAG, "兜底方案 用assets目录里的证书进行初始化");
            useFallbackCert = true;

            // An empty parse skips InitCert and leaves certInitialized false, yet the fetch below
            // still runs; with useFallbackCert now true, a repeated certificate error ends in the
            // failure path.
            String certContent = MiitMdidCertManager.getInstance().parseCert(MiitMdidCertManager.getCertName());
            if (!TextUtils.isEmpty(certContent)) {
                certInitialized = MdidSdkHelper.InitCert(IdentityInitHelper.getApplication(), certContent);
            }

            // 兜底证书处理完毕,清除 requestSp
            MiitMdidCertManager.getInstance().clearRequestSp();

            // 重新获取OAID
            fetchOAID(updater);
        }
    }

    public static void loadLibrary() {
        // A failed load leaves libraryLoaded false, so a later call tries again.
        if (libraryLoaded) {
            return;
        }
        if (IdentityInitHelper.getIdentityCallback().forbidLoadOaidSo()) {
            return;
        }
        try {
            // Link errors are Throwables, caught below and reported instead of crashing the
            // caller.
            System.loadLibrary("msaoaidsec");
            libraryLoaded = true;
            LOG.I(TAG, "hasLoadLibrary");
        } catch (Throwable e) {
            IdentityInitHelper.getIdentityCallback().captureException(new Exception("Identity-OAIDHelper-loadLibrary(msaoaidsec)", e));
        }

    }

    // IIdentifierListener 回调
    public static class IdentifierListener implements IIdentifierListener {
        public OAIDUpdater oaidUpdater;

        public IdentifierListener(OAIDUpdater oaidUpdater) {
            this.oaidUpdater = oaidUpdater;
        }

        @Override
        public void onSupport(IdSupplier idSupplier) {
            // A null supplier is treated as a failure with an empty message.
            if (idSupplier == null) {
                onIdsFail(ERROR_SUPPLIER_NULL, "", oaidUpdater);
                return;
            }
            try {
                String oaid = idSupplier.getOAID();
                // A rejected id is reported as code 1008612 with the rejected string as the
                // message, whatever code the SDK returned.
                if (!isOAIDValid(oaid)) {
                    onIdsFail(1008612, oaid, oaidUpdater);
                    return;
                }

                LOG.I(TAG, "onSupport成功_OAID: " + oaid);
                onSuccess(oaid);
                // onSuccess does not reset retryCount, so this report shows how many retries had
                // been scheduled.
                if (getRetryCount().get() > 0) {
                    IdentityInitHelper.getIdentityCallback().captureMessage("Identity-OAIDHelper-OAID获取成功, 重试次数：" + getRetryCount().get());
                }
            } catch (Throwable e) {
                // Exceptions, including ones thrown from onSuccess, are reported and swallowed.
                IdentityInitHelper.getIdentityCallback().captureException(e);
            }
        }
    }

    // 校验OAID有效性
    public static boolean isOAIDValid(String oaid) {

        // Only these exact strings are rejected; for example "0" is invalid while "000" or any
        // other non-empty string passes.
        if (TextUtils.isEmpty(oaid) ||
                oaid.equals("0") ||
                oaid.equals("00000000-0000-0000-0000-000000000000") ||
                oaid.equals("00000000000000000000000000000000")) {
            return false;
        } else {
            return true;
        }
    }

    public static AtomicInteger getRetryCount() {
        return retryCount;
    }

    public static void onIdsFail(final int errorCode, final String errorMsg, final OAIDUpdater updater) {
        LOG.I(TAG, "onSupport失败_onIdsFail: " + errorCode + ", " + errorMsg);
        // The native OAIDFactory lookup runs only before any retry was scheduled; a synchronous
        // exception from create goes straight to scheduleRetry with the original code and message.
        if (getRetryCount().get() == 0) {
            try {
                OAIDFactory.create(IdentityInitHelper.getApplication(), new IGetter() {
                    @Override
                    public void onOAIDGetComplete(String source, String tmpOaid) {
                        LOG.I(TAG, "使用" + source + "存在oaid=" + tmpOaid);
                        if (isOAIDValid(tmpOaid)) {
                            onSuccess(tmpOaid);
                            IdentityInitHelper.getIdentityCallback().captureMessage("Identity-OAIDHelper-OAID获取成功, 通过" + source + "原生获取");
                        } else {
                            onOAIDFailure(errorCode, errorMsg, updater);
                        }
                    }

                    @Override
                    public void onOAIDGetError(Exception error) {
                        onOAIDFailure(errorCode, errorMsg, updater);
                    }

                });
            } catch (Exception e) {
                scheduleRetry(errorCode, errorMsg, updater);
            }
        } else {
            scheduleRetry(errorCode, errorMsg, updater);
        }
    }

    public static void onOAIDFailure(int errorCode, String errorMsg, OAIDUpdater updater) {
        scheduleRetry(errorCode, errorMsg, updater);
    }

    // 获取oaid失败时,按退避表延迟重试,设备不支持或表用尽时停止
    public static void scheduleRetry(int errorCode, String errorMsg, final OAIDUpdater updater) {
        // Retrying continues only while no no-support flag is stored for this SDK version and
        // fewer than seven retries have been scheduled.
        if (!SPHelperIdentity.getInstance().getBoolean(spKeyNoSupportPrefix + MdidSdkHelper.SDK_VERSION_CODE, false)
                && getRetryCount().get() < retryDelays.length) {
            // Reached once, on the failure that will wait the third delay of 6 seconds.
            if (getRetryCount().get() == 2) {
                MiitMdidCertManager.getInstance().getDownloadRequest();
            }
            ensureScheduler();
            // getAndIncrement reads the index, then advances it: successive failures wait 0, 3, 6,
            // 10, 15, 30 and 60 seconds, and the eighth finds the count at 7 and stops.
            long delaySeconds = retryDelays[getRetryCount().getAndIncrement()];
            scheduler.schedule(new Runnable() {
                @Override
                public void run() {
                    retryInit(updater);
                }
            }, delaySeconds, TimeUnit.SECONDS);

            LOG.I(TAG, "onIdsFail 延迟重试执行: " + delaySeconds + "秒");
        } else {
            LOG.I(TAG, "onIdsFail 不再延迟执行 结束");
            // A later submitInit or scheduleRetry recreates the scheduler through ensureScheduler.
            shutdownScheduler();
        }

        // Called on every failure, whether or not a retry was scheduled, so onOAIDFail may fire
        // several times before a final success.
        if (updater != null) {
            updater.onOAIDFail(errorCode, errorMsg);
        }
    }

    // 证书未初始化时用本地证书初始化,否则按 allowDownload 决定下载或上报
    public static boolean prepareCert(boolean allowDownload, OAIDUpdater updater) {
        // When the certificate is already initialized, this returns true without touching files.
        if (!certInitialized) {
            String path = MiitMdidCertManager.getInstance().getCertFilePath();
            // An empty path or an empty parse result triggers a download when allowed, otherwise a
            // report; either way certInitialized stays false and false is returned.
            if (TextUtils.isEmpty(path)) {
                if (allowDownload) {
                    LOG.I(TAG, "本地不存在证书需要去下载");
                    MiitMdidCertManager.getInstance().requestCertDownloadUrl(new CertDownload(updater));
                } else {
                    LOG.I(TAG, "SDK证书,获取本地证书存储路径失败");
                    IdentityInitHelper.getIdentityCallback().captureMessage("Identity-OAIDHelper-SDK证书,获取本地证书存储路径失败");
                }
            } else {
                String content = MiitMdidCertManager.getInstance().parseCert(path);
                if (TextUtils.isEmpty(content)) {
                    if (allowDownload) {
                        LOG.I(TAG, "解析证书失败需要去下载");
                        MiitMdidCertManager.getInstance().requestCertDownloadUrl(new CertDownload(updater));
                    } else {
                        LOG.I(TAG, "SDK证书解析失败");
                        IdentityInitHelper.getIdentityCallback().captureMessage("Identity-OAIDHelper-SDK证书解析失败");
                    }
                } else {
                    initSdkWithCert(content);
                }
            }
        }
        // True only after a successful InitCert here, in an earlier run, or in the fallback.
        return certInitialized;

    }

    // 证书下载回调:不再允许下载,准备证书后获取oaid
    public static class CertDownload implements MiitMdidCertManager.ICertDownloadListener {

        public OAIDUpdater oaidUpdater;

        public CertDownload(OAIDUpdater oaidUpdater) {
            this.oaidUpdater = oaidUpdater;
        }

        @Override
        public void certDownloadSuccess() {
            // Downloads are disabled here, so a missing or unparsable certificate after a download
            // is reported instead of downloading again.
            runInit(false, oaidUpdater);
        }
    }

    // 获取oaid成功
    public static void onSuccess(String oaid_) {
        // The in-memory value is set first, then persisted under the key restoreOAID reads on a
        // later start.
        oaid = oaid_;

        // 存储oaid, 防止每次都要去获取oaid
        SPHelperIdentity.getInstance().setString(spKeyValidOaid, oaid);

        if (updater != null) {
            updater.onOAIDSuccess(oaid);
        }

        TFReporter.report("成功获取oaid");

        // Stops new retries after a success; the field is nulled so ensureScheduler builds a fresh
        // one if needed.
        shutdownScheduler();
        MiitMdidCertManager.getInstance().getDownloadRequest();
    }

    // 确保调度器可用(未初始化或已关闭时重新创建)
    public static void ensureScheduler() {
        // A single thread runs attempts one at a time, in submission order.
        if (scheduler == null || scheduler.isShutdown()) {
            scheduler = Executors.newSingleThreadScheduledExecutor();
        }
    }

    // 关闭并释放重试调度器
    public static void shutdownScheduler() {
        if (scheduler != null) {
            try {
                // shutdown does not interrupt a task already running on the scheduler.
                scheduler.shutdown();
            } catch (Throwable ignored) {
            }
            scheduler = null;
        }
    }

    // 恢复之前保存的oaid
    public static void restoreOAID() {
        String localOaid = SPHelperIdentity.getInstance().getString(spKeyValidOaid, "");
        // An invalid stored value leaves oaid unchanged, though the log below still prints it.
        if (isOAIDValid(localOaid)) {
            oaid = localOaid;
        }

        LOG.I(TAG, "恢复之前保存的oaid: " + localOaid);
    }

    /**
     * onOAIDFail can arrive once per failed attempt, while onOAIDSuccess is called only on the
     * updater stored by initOAID.
     */
    public interface OAIDUpdater {
        // 失败,可延迟重试
        void onOAIDFail(int errorCode, String msg);

        // 成功，获取唯一值
        void onOAIDSuccess(String oaid);
    }

}
