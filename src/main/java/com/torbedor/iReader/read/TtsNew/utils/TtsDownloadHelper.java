package com.torbedor.iReader.read.TtsNew.utils;

import com.torbedor.iReader.app.IreaderApplication;
import com.torbedor.iReader.plugin.PluginManager;
import com.torbedor.iReader.read.TtsNew.bean.TTSDownloadBean;
import com.torbedor.iReader.read.util.TTSilentSDownloadManager;

/**
 * Fetches and installs the listening plug-in ("plugin_tts") through the app's plug-in code
 * (PluginManager), on a thread of its own, and reports each step to
 * TTSilentSDownloadManager.onDownloadStatus on the main thread: installing, then installed or
 * failed. A request released before it ends reports nothing more.
 */
public class TtsDownloadHelper {

    static final String PLUGIN_NAME = "plugin_tts";

    private static final TtsDownloadHelper INSTANCE = new TtsDownloadHelper();

    /** Counts the requests; a request reports only while it is the latest and not released. */
    private int requestId;

    public static TtsDownloadHelper getInstance() {
        return INSTANCE;
    }

    public synchronized void requestDownload() {
        final int id = ++requestId;
        new Thread(new Runnable() {
            @Override
            public void run() {
                report(id, TTSDownloadBean.STATUS_INSTALLING);
                boolean installed = PluginManager.installAssetPlugin(PLUGIN_NAME);
                report(id, installed ? TTSDownloadBean.STATUS_INSTALLED : TTSDownloadBean.STATUS_FAILED);
            }
        }, "tts-plugin-download").start();
    }

    /** Drops the pending request: its outcome is no longer reported. */
    public synchronized void releaseRequest() {
        requestId++;
    }

    private void report(final int id, final int status) {
        IreaderApplication.getInstance().postToMainThread(new Runnable() {
            @Override
            public void run() {
                synchronized (TtsDownloadHelper.this) {
                    if (id != requestId) {
                        return;
                    }
                }
                TTSilentSDownloadManager.getInstance().onDownloadStatus(new TTSDownloadBean(status, status == TTSDownloadBean.STATUS_INSTALLED ? 100 : 0));
            }
        });
    }
}
