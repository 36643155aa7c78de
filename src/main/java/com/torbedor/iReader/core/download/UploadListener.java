/*
 * Callback through which UploadTask forwards each HTTP channel event type and its data.
 */
package com.torbedor.iReader.core.download;

public interface UploadListener {
    void onEvent(int type, Object result);
}
