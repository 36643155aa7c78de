package t6;

import o6.CartoonDownloadInfo;

/**
 * Told how a chapter head download (HeadDownloadTask) ended: HeadDownloadTask.EVENT_LOADED (the
 * head is in info.headPath), EVENT_FAILED (no head: refused or no network), EVENT_LOCAL (the
 * chapter's archive is already on the device; nothing was fetched).
 */
public interface HeadDownloadListener {
    void onEvent(int flag, CartoonDownloadInfo.TaskInfo info);
}
