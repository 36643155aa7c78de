package com.torbedor.iReader.core.drm;

import com.torbedor.iReader.app.PATH;

import java.io.File;

/**
 * Stand-in for the DRM engine (a native library in the original; it is not rebuilt here). What it
 * can do on the JVM: start() readies the rights store that the tokens are written to (the work
 * folder's "drm" folder, DrmFileHelper's layout) and tells the callback: onSuccess with the folder
 * when it is there and writable, onError otherwise. It decrypts nothing.
 */
public class DRMHelper {
    private DrmCallback callback;

    public void setCallback(DrmCallback callback) {
        this.callback = callback;
    }

    public void start() {
        File dir = new File(PATH.getWorkDir() + "drm/");
        dir.mkdirs();
        if (callback == null) {
            return;
        }
        if (dir.isDirectory() && dir.canWrite()) {
            callback.onSuccess(dir.getPath());
        } else {
            callback.onError("drm store not writable: " + dir.getPath());
        }
    }
}
