package com.torbedor.iReader.core.ebk3;

/**
 * Hears a chapter download (ChapDownload_Block) start, finish or fail.
 */
public interface ChapDownloadListener {
    void onStart();

    void onFinish();

    void onError();
}
