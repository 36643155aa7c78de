/*
 * Runs on the manager's handler after a token arrives and, only if the request still matches the
 * current chapter, stores it as an asset, applies it to the manager and starts playback.
 */
package com.torbedor.iReader.voice.media;

import com.torbedor.iReader.core.download.logic.DownloadDataManager;
import com.torbedor.iReader.voice.entity.AlbumAssetBean;

class TokenSaveTask implements Runnable {
    final TokenRequestCallback callback;
    final String token;
    final String type;

    TokenSaveTask(TokenRequestCallback tokenRequestCallback, String serverToken, String typeStr) {
        callback = tokenRequestCallback;
        token = serverToken;
        type = typeStr;
    }

    @Override
    public void run() {
        // For book 12 and chapter 5 the key is "12_5_play"; after a chapter switch the keys differ
        // and the token is dropped.
        String expectKey = callback.manager.bookId + "_" + callback.manager.chapterId + "_play";
        if (callback.token.equals(expectKey)) {
            // 保存最新的播放Token
            AlbumAssetBean assetBean = new AlbumAssetBean();
            assetBean.mAlbumId = callback.manager.bookId;
            assetBean.mAudioId = callback.manager.chapterId;
            assetBean.mToken = token;
            assetBean.mTokenType = type;
            assetBean.mQuality = callback.quality;
            assetBean.mVipCode = callback.manager.vipCode;
            assetBean.mStatus = 1;
            // The asset is saved before playback starts so the stored record already has this
            // token.
            DownloadDataManager.getInstance().getFileManager(callback.manager.fileManagerType).saveAlbumAsset(assetBean);

            callback.manager.tokenType = type;
            callback.manager.currentChapter.mToken = token;
            // Runs after mToken and tokenType are set, so playback uses the new token.
            callback.manager.startPlayback();
        }
    }
}
