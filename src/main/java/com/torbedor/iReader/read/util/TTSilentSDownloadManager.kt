/*
 * Runs a two-stage setup for offline speech: it makes sure the "plugin_tts" plugin is installed
 * and current through TtsDownloadHelper, then fetches a versioned voice data zip into a model
 * directory, unzips it and records the version in SPHelperTemp. Settings such as URL, resource
 * name and versions live in SPHelperTemp, and most are keyed per voice. Plugin status reports
 * arrive through onDownloadStatus, and status 6 leads on to the data download. Progress is shown
 * in a ZYDialog only while TTS is enabled, and the flags downloading, cancelled and needUpdate tie
 * the steps together. Message 90076 is sent to the current handler when the data is ready.
 */
package com.torbedor.iReader.read.util

import android.text.TextUtils
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.alimm.tanx.ui.R
import com.torbedor.iReader.DB.SPHelperTemp
import com.torbedor.iReader.app.APP
import com.torbedor.iReader.app.IreaderApplication
import com.torbedor.iReader.app.ui.ActivityBase
import com.torbedor.iReader.plugin.PluginUtil
import com.torbedor.iReader.plugin.TtsPlugin
import com.torbedor.iReader.read.TtsNew.TtsHelper
import com.torbedor.iReader.read.TtsNew.TtsConfig
import com.torbedor.iReader.read.TtsNew.bean.TTSDownloadBean
import com.torbedor.iReader.read.TtsNew.ui.view.TTSDownloadPluginView
import com.torbedor.iReader.read.TtsNew.utils.TtsDownloadHelper
import com.torbedor.iReader.read.TtsNew.utils.TtsUtils
import com.torbedor.iReader.tools.FILE
import com.torbedor.iReader.tools.LOG
import com.torbedor.iReader.ui.view.widget.dialog.ZYDialog
import com.torbedor.net.DataOnFile
import com.torbedor.net.HttpChannel
import java.io.File

/**
 * A single shared object reached through the companion's instance, since the constructor is
 * private.
 */
class TTSilentSDownloadManager private constructor() {

    /**
     * Read from "sp_tts_slient_resource"; it names the model subfolder and the plugin subfolder
     * deleted after a download completes.
     */
    private var resourceName: String? = null

    private var pluginView: TTSDownloadPluginView? = null

    /**
     * Refreshed in init and on status 7; it only picks "update" or "download" wording in messages.
     */
    private var installed = false
    /**
     * True from startDatDownload until event 7, event 0 or cancelDownload; it blocks re-entry in
     * tryDownloadResource and keeps scheduleDismissDialog from closing the dialog while TTS is
     * enabled.
     */
    private var downloading = false
    /**
     * Set by cancelDownload so queued showProgress updates stop reopening the dialog;
     * resetDownloadState clears it.
     */
    private var cancelled = false
    /**
     * Set when an earlier plugin or data version existed; when work ends with TTS disabled it
     * turns the toast flag on, then it is cleared.
     */
    private var needUpdate = false

    private var lastProgress: String? = null
    private var lastProgressTime = 0L

    /**
     * Bytes already on disk before the request; added to the channel's offset and total because
     * the server only sends the remainder.
     */
    private var downloadedSize = 0
    private lateinit var datZipPath: String
    private var modelDir = ""

    private var dialog: ZYDialog? = null

    private var httpChannel: HttpChannel? = null

    /**
     * modelDir is built here only when a resource name is stored; init and tryDownloadResource
     * rebuild it anyway.
     */
    init {
        resourceName = getResourceName()
        if (!TextUtils.isEmpty(resourceName)) {
            initModelDir()
        }
    }

    private fun isPluginInstalled(): Boolean {
        return TtsPlugin("plugin_tts").isInstall(0.0, false)
    }

    /**
     * The voice key is appended, so each voice keeps its own downloaded version.
     */
    private fun saveDownloadedVersion(version: Int) {
        SPHelperTemp.getInstance().setInt("sp_tts_dat_downloaded_version" + TtsConfig.getVoiceKey(), version)
    }

    private fun resetDownloadState() {
        lastProgress = null
        lastProgressTime = 0
        cancelled = false
    }

    /**
     * Shows the success text, then after 1000 ms either moves on to the data download or, with no
     * data configured, finishes at once.
     */
    private fun onInstallSuccess() {
        showDialog()
        if (dialog != null) {
            pluginView?.progressText?.text = if (installed) "语音朗读插件更新安装成功" else "语音朗读插件安装成功"
        }
        APP.getCurrHandler().postDelayed({
            log("最新插件：" + PluginUtil.getPluginNewestVersion("plugin_tts"))
            if (hasDatResource()) {
                tryDownloadResource()
            } else {
                // With TTS disabled and an update just installed, the stored toast flag is
                // switched on instead of showing progress.
                if (!isSilentTtsEnabled() && needUpdate) {
                    setToastEnabled(true)
                    needUpdate = false
                }
                APP.getCurrHandler().sendEmptyMessage(90076)
            }
            scheduleDismissDialog()
        }, 1000L)
    }

    private fun showProgress(text: String) {
        IreaderApplication.getInstance().postToMainThread {
            if (cancelled) return@postToMainThread
            showDialog()
            // Identical text is dropped; below, a change within 500 ms of the last shown one is
            // also dropped, but only while TtsUtils.isFontDownLoadPathNull() returns true.
            if (text == lastProgress) return@postToMainThread
            // throttle progress updates to one per 500 ms
            if (TtsUtils.isFontDownLoadPathNull() && lastProgressTime > 0L
                && System.currentTimeMillis() - lastProgressTime < 500L
            ) return@postToMainThread
            if (pluginView?.progressImage?.visibility != View.VISIBLE) {
                pluginView?.progressImage?.visibility = View.VISIBLE
            }
            // The timestamp only moves for updates actually shown, so throttling counts from the
            // last visible text.
            lastProgressTime = System.currentTimeMillis()
            lastProgress = text
            val progressText: TextView? = pluginView?.progressText
            progressText?.text = text
        }
    }

    /**
     * Unlike showProgress, this ignores cancelled and the throttle, so install messages always
     * appear.
     */
    private fun showInstallProgress(text: String) {
        IreaderApplication.getInstance().postToMainThread {
            showDialog()
            pluginView?.progressText?.text = text
        }
    }

    private fun hasDatResource(): Boolean {
        log("检查语音包下载地址 版本号 getTTSDatUrl(): " + !TextUtils.isEmpty(getDatUrl()) + " 语音包版本号: " + getDatVersion() + " getTTSResource: " + !TextUtils.isEmpty(getResourceName()))
        // All three must hold: a URL, a version above 0 and a resource name; a version of -1 or 0
        // means no data.
        return !TextUtils.isEmpty(getDatUrl()) && (getDatVersion() > 0 && !TextUtils.isEmpty(getResourceName()))
    }

    /**
     * Matches any regular file whose name ends in "dat"; if listing throws, it answers true so no
     * download is forced.
     */
    private fun containsDatFile(list: Array<out File>): Boolean {
        return try {
            list.any { it.isFile && it.exists() && it.name.endsWith("dat") }
        } catch (e: Exception) {
            true
        }
    }

    private fun startDownload() {
        resetDownloadState()
        log("触发下载")
        TtsDownloadHelper.getInstance().requestDownload()
    }

    private fun startDatDownload(url: String) {
        downloading = true
        // The zip name is joined straight onto modelDir, e.g. version 3 gives modelDir +
        // "dat_v3.zip".
        datZipPath = modelDir + "dat_v" + getDatVersion() + ".zip"
        var lastUpdateTime: Long = 0
        httpChannel = HttpChannel()
        // A partial zip from an earlier attempt sets the start point, e.g. 400 bytes on disk sends
        // "bytes=400-".
        downloadedSize = FILE.getSize(datZipPath).toInt()
        // resume from the bytes already on disk
        val rangeText = "bytes=$downloadedSize-"
        lastUpdateTime = System.currentTimeMillis()

        httpChannel?.setHeader("Range", rangeText)
        httpChannel?.setOnEventListener { networkEvent, eventType, data ->
            when (eventType) {
                // Data arrives here as DataOnFile, with offset and total measured from the Range
                // start.
                8 -> {
                    val dataOnFile = data as DataOnFile

                    if (isSilentTtsEnabled()) {
                        // E.g. downloadedSize 400, offset 100, total 600 gives 500 of 1000, so
                        // 50%; ceil rounds any part up.
                        val currentBytes = dataOnFile.offset + downloadedSize
                        val totalBytes = dataOnFile.total + downloadedSize
                        val progress = Math.ceil(currentBytes * 100.0 / totalBytes).toInt()
                        showProgress("离线语音体验升级中($progress%)")
                    }
                }

                7 -> {
                    log("下载 语音包 完成")
                    // The old resource folder under the plugin dir is removed before the new data
                    // is unpacked into modelDir.
                    FILE.deleteDirectory(File(PluginUtil.getPlugDir("plugin_tts") + resourceName))
                    scheduleHideProgress()
                    if (isSilentTtsEnabled()) {
                        showInstallProgress("升级完成，正在准备播放")
                    }
                    val isUnpacked = TtsUtils.unzipFile(datZipPath, modelDir, true)
                    scheduleDismissDialog()
                    log("解压结果：$isUnpacked")
                    if (isUnpacked && isSilentTtsEnabled()) {
                        APP.getCurrHandler().sendEmptyMessage(90076)
                    } else if (!isSilentTtsEnabled() && needUpdate) {
                        setToastEnabled(true)
                    }
                    // Cleared whatever the unzip result was.
                    needUpdate = false

                    if (isUnpacked && lastUpdateTime > 0) {
                        lastUpdateTime = 0
                    }
                    downloading = false

                    // The version is stored only after a successful unzip, so a failed unzip keeps
                    // needsDatDownload true next time.
                    if (isUnpacked) {
                        saveDownloadedVersion(getDatVersion())
                    }
                }

                0 -> {
                    if (isSilentTtsEnabled())
                        APP.showToast("语音包更新失败，请稍后重试")
                    // On failure modelDir is deleted, so later checks see the data as missing.
                    FILE.deleteDirectory(File(modelDir))
                    downloading = false
                    if (lastUpdateTime > 0)
                        lastUpdateTime = 0
                    needUpdate = false
                }
            }
        }
        httpChannel?.download(url, datZipPath)
        // Runs as soon as download() returns, clearing cancelled and the progress throttle.
        resetDownloadState()
    }

    private fun createPluginView(): View? {
        pluginView = TTSDownloadPluginView(APP.getAppContext())
        // Tapping the progress image cancels whatever download is running.
        pluginView?.progressImage?.setOnClickListener { cancelDownload() }
        return pluginView
    }

    private fun getDownloadedVersion(): Int {
        return SPHelperTemp.getInstance().getInt("sp_tts_dat_downloaded_version" + TtsConfig.getVoiceKey(), -1)
    }

    private fun getDatUrl(): String? {
        return SPHelperTemp.getInstance().getString("sp_tts_dat_url", null)
    }

    private fun cancelDownload() {
        httpChannel?.cancel()
        cancelled = true
        downloading = false
        // Releases the plugin request in TtsDownloadHelper as well as the data channel.
        TtsDownloadHelper.getInstance().releaseRequest()
        scheduleDismissDialog()
    }

    /**
     * True when the folder is absent, cannot be listed, is empty, or holds no "dat" file.
     */
    private fun isDatMissing(): Boolean {
        if (!FILE.isDirExist(modelDir)) return true
        val fileArray = File(modelDir).listFiles() ?: return true
        if (fileArray.isEmpty()) return true
        return !containsDatFile(fileArray)
    }

    private fun getResourceName(): String? {
        return SPHelperTemp.getInstance().getString("sp_tts_slient_resource", null)
    }

    private fun scheduleHideProgress() {
        IreaderApplication.getInstance().postToMainThread {
            pluginView?.progressImage?.visibility = View.GONE
        }
    }

    private fun initModelDir() {
        var bookDir = PluginUtil.getPlugDir("plugin_tts")
        resourceName = getResourceName()
        // Drops the last character of the plugin path, then appends "model/" and the resource
        // name.
        bookDir = bookDir.substring(0, bookDir.length - 1)
        this.modelDir = bookDir + "model/" + resourceName
    }

    private fun showDialog() {
        // Nothing is shown while TTS is disabled, so silent installs stay invisible.
        if (!isSilentTtsEnabled()) return

        // The dialog is built once and reused until a dismiss call clears it.
        if (dialog == null) {
            dialog = ZYDialog.newDialog(APP.getCurrActivity())
                .setTheme(com.qq.e.R.style.DialogFullScreen)
                .setGravity(Gravity.CENTER)
                .setUseAnimation(false)
                .setWindowWidth(ViewGroup.LayoutParams.WRAP_CONTENT)
                .setBackgroundResource(R.color.transparent)
                .setCanceledOnTouchOutside(false)
                .setRootView(createPluginView())
                .create()

            dialog?.setOnCancelListener { cancelDownload() }

            // The view is detached and forgotten; only a rebuilt dialog creates a new one.
            dialog?.setOnDismissListener {
                if (pluginView?.parent is ViewGroup) {
                    (pluginView?.parent as ViewGroup).removeAllViews()
                }
                pluginView = null
            }
        }

        // show() is skipped if the dialog is already up.
        if (!(dialog?.isShowing == true)) {
            dialog?.show()
        }
    }

    fun setToastEnabled(enabled: Boolean) {
        SPHelperTemp.getInstance().setBoolean("sp_tts_slient_toast", enabled)
    }

    /**
     * True if the plugin is missing, or if the stored version is below the server's and hasUpdate
     * agrees, e.g. 1.0 against 1.2; only the update case sets needUpdate.
     */
    fun needsPluginUpdate(): Boolean {
        val pluginTts = TtsPlugin("plugin_tts")
        if (!pluginTts.isInstall(0.0, false)) {
            log("检查插件是否安装 未安装")
            return true
        } else {
            log("插件已安装 检查是否需要更新")
        }

        val currentVer = SPHelperTemp.getInstance().getFloat("tts_plug_version", 0f)
        val newestVer = SPHelperTemp.getInstance().getFloat("tts_plug_server_version", 0f)
        if (currentVer < newestVer && pluginTts.hasUpdate(newestVer)) {
            log("插件需要更新")
            needUpdate = true
            return true
        }
        log("插件已安装 不需要更新")
        return false
    }

    fun setResourceName(name: String?) {
        SPHelperTemp.getInstance().setString("sp_tts_slient_resource", name)
    }

    fun setDatVersion(ver: Int) {
        SPHelperTemp.getInstance().setInt("sp_tts_dat_version" + TtsConfig.getVoiceKey(), ver)
    }

    fun isSilentTtsEnabled() = TtsHelper.isTtsEnabled()

    fun isToastEnabled(): Boolean {
        return SPHelperTemp.getInstance().getBoolean("sp_tts_slient_toast", false)
    }

    /**
     * E.g. stored 3, downloaded -1: true; downloaded 2: true and needUpdate; downloaded 0: true
     * without needUpdate; downloaded 3: true only if files are missing.
     */
    fun needsDatDownload(): Boolean {
        if (!hasDatResource()) {
            log("不可以下载语音包")
            return false
        }
        val downloadedVersion = getDownloadedVersion()
        if (downloadedVersion == -1) {
            log("语音包之前没有下载过")
            return true
        }
        if (getDatVersion() > downloadedVersion) {
            if (downloadedVersion > 0) {
                log("语音包需要更新")
                needUpdate = true
            }
            return true
        } else {
            if (isDatMissing()) {
                log("语音包文件不存在 需要下载")
                return true
            }
        }
        return false
    }

    fun tryDownloadResource() {
        log("尝试下载语音包")
        // Guards run in order: no local voice in use, plugin current, URL present, no download
        // running.
        if (!canDownload()) {
            return
        }
        initModelDir()
        if (needsPluginUpdate()) {
            log("插件还未下载")
            return
        }
        val datUrl = getDatUrl()
        if (TextUtils.isEmpty(datUrl)) {
            log("datUrl 为空")
            return
        }
        if (downloading) {
            log("正在下载语音包")
            return
        }
        if (needsDatDownload()) {
            // The dialog is queued to close before the data download starts.
            scheduleDismissDialog()
            if (datUrl != null) {
                startDatDownload(datUrl)
            }
        } else if (isSilentTtsEnabled()) {
            APP.getCurrHandler().sendEmptyMessage(90076)
        }
    }

    /**
     * Entry point: the plugin comes first, and data is fetched only when the plugin needs nothing.
     */
    fun init() {
        initModelDir()
        installed = isPluginInstalled()
        if (needsPluginUpdate()) {
            startDownload()
        } else if (hasDatResource()) {
            tryDownloadResource()
        }
    }

    fun log(string: String) {
        LOG.APM_I(LOG.DJ_APM_TTS_DOWNLOAD, string)
    }

    fun dismissDialog() {
        // Only dialogs whose context is an ActivityBase are closed here; others are kept.
        if (dialog?.getCurrentContext() is ActivityBase) {
            dialog?.dismiss()
            dialog = null
        }
    }

    fun scheduleDismissDialog() {
        APP.getCurrHandler().postDelayed({
            // After 1100 ms the dialog closes unless TTS is enabled and a data download is
            // running.
            if (dialog?.getCurrentContext() is ActivityBase && (!isSilentTtsEnabled() || !downloading)) {
                dialog?.dismiss()
                dialog = null
            }
        }, 1100L)
    }

    fun setDatUrl(url: String?) {
        SPHelperTemp.getInstance().setString("sp_tts_dat_url", url)
    }

    /**
     * Plugin statuses: -1 failed, 1 progress, 5 installing, 6 installed, 7 restart after
     * re-checking install; other values are ignored.
     */
    fun onDownloadStatus(model: TTSDownloadBean?) {
        if (model == null) return

        when (model.status) {
            -1 -> {
                scheduleHideProgress()
                APP.showToast("语音朗读插件下载失败，请稍后重试")
            }

            1 -> showProgress("语音朗读插件${if (installed) "更新" else "下载"}中(${model.progress}%)")

            5 -> {
                if (installed) {
                    log("语音朗读插件更新安装中...")
                    showInstallProgress("语音朗读插件更新安装中...")
                } else {
                    log("语音朗读插件安装中...")
                    showInstallProgress("语音朗读插件安装中...")
                }
                scheduleHideProgress()
            }

            6 -> {
                scheduleHideProgress()
                log("安装完成")
                onInstallSuccess()
            }

            7 -> {
                scheduleDismissDialog()
                installed = isPluginInstalled()
                startDownload()
            }
        }
    }

    fun canDownload(): Boolean {
        // False while speech plays or the current voice is local, so local files are not replaced
        // in use.
        return !TtsHelper.isTtsPlaying() && !TtsHelper.isSpeaking() && (TtsHelper.getCurrentBean() == null || TtsHelper.getCurrentBean()?.voice == null || TtsHelper.getCurrentBean()?.voice?.isLocal != true)
    }

    fun isDownloading(): Boolean {
        return downloading
    }

    /**
     * Clears the stored versions and URL and deletes modelDir; the resource name is kept.
     */
    fun reset() {
        scheduleDismissDialog()
        saveDownloadedVersion(-1)
        setDatVersion(-1)
        setDatUrl(null)
        FILE.deleteDirectory(File(modelDir))
    }

    private fun getDatVersion(): Int {
        return SPHelperTemp.getInstance().getInt("sp_tts_dat_version" + TtsConfig.getVoiceKey(), -1)
    }

    companion object {
        @JvmStatic
        val TAG = "TTS_Silent_install"

        @JvmStatic
        val instance: TTSilentSDownloadManager by lazy(LazyThreadSafetyMode.SYNCHRONIZED) {
            TTSilentSDownloadManager()
        }
    }
}
