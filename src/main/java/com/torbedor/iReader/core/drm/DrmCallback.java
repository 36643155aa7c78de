package com.torbedor.iReader.core.drm;

/**
 * Told how a DRM check (DRMHelper) ended: onSuccess with the checked book's path, onError with
 * why it failed.
 */
public interface DrmCallback {
    void onSuccess(String bookPath);

    void onError(String err);
}
