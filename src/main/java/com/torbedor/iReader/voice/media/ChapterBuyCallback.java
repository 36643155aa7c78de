/*
 * Binds one chapter and a requested action to the pay flow and decides what the voice player does
 * when fee, purchase, cancel or failure results arrive. Each handler first compares the chapter's
 * book and chapter ids with the manager's current ids or the action's ids, so results for a
 * chapter that is no longer current are ignored or handled differently. A successful purchase
 * copies token, media url and quality onto the chapter and the manager, then either reloads,
 * resumes or stops a stream, or plays a local file after recording its asset.
 */
package com.torbedor.iReader.voice.media;

import com.vellelor.cata.zyts.pay.PayAction;
import com.vellelor.cata.zyts.pay.PayCallback;
import com.torbedor.iReader.core.download.logic.DownloadDataManager;
import com.torbedor.iReader.tools.FILE;
import com.torbedor.iReader.tools.StringUtil;
import com.torbedor.iReader.voice.entity.AlbumAssetBean;
import com.torbedor.iReader.voice.entity.ChapterBean;
import com.torbedor.iReader.voice.entity.ClubFeeBean;

class ChapterBuyCallback extends PayCallback {

    final VoiceMediaManager manager;
    final ChapterBean chapter;
    /**
     * Only the value 7 lets onFeeChange switch to preview playback.
     */
    final int actionType;
    /**
     * Used as the seek target for every playback started from onActionSuccess.
     */
    final float seekPosition;

    ChapterBuyCallback(VoiceMediaManager voiceMediaManager,
                       ChapterBean chapterBean,
                       int type,
                       float startTime) {
        manager = voiceMediaManager;
        chapter = chapterBean;
        actionType = type;
        seekPosition = startTime;
    }

    @Override
    public boolean onFeeChange(ClubFeeBean clubFeeBean) {
        // When another chapter has become current, nothing below runs and true is returned.
        if (manager.bookId == chapter.mBookId
                && manager.chapterId == chapter.mChapterId) {
            // Status 3 is not forwarded to notifyFeeStatus; it drives the preview and free-play
            // branches instead.
            if (clubFeeBean.mStatus != 3) {
                manager.notifyFeeStatus(chapter.mBookId, chapter.mChapterId, clubFeeBean.mStatus);
            }
            if (actionType == 7 && clubFeeBean.mStatus == 3) {
                chapter.isPreview = "Y".equals(clubFeeBean.isPreview);
                if (chapter.isPreview && !StringUtil.isEmpty(clubFeeBean.preAudioUrl)) {
                    String preUrl = chapter.preAudioUrl = clubFeeBean.preAudioUrl;
                    int preDuration = chapter.preAudioDuration = clubFeeBean.preAudioDuration;
                    chapter.mDuration = clubFeeBean.audioDuration;
                    // Scales the saved progress of the full track onto the preview length, e.g.
                    // duration 600, percent 0.05 and preview 60 give 0.5, while percent 0.1 gives
                    // 1.0 and takes the reload branch.
                    float startTime = (chapter.mDuration * chapter.percent / preDuration);
                    // The 0.99999f bound tolerates float rounding around 1.0.
                    if (startTime >= 0.99999f) {
                        // 起始进度已超出试听时长
                        try {
                            manager.updateState(1, true);
                            if (chapter != null) {
                                manager.loadChapter(chapter.mBookId, chapter.mChapterId);
                            }
                        } catch (Exception e) {
                        }
                        return false;
                    } else {
                        manager.mediaPlayer.playLocal(preUrl, startTime);
                    }
                    return true;
                }
                if (chapter.playFree) {
                    // Posting to the handler runs loadChapter later from its queue rather than
                    // inside this callback.
                    manager.handler.post(new ChapterLoadTask(this));
                    return true;
                }
            }
            return false;
        }
        return true;
    }

    @Override
    public void onActionSuccess(PayAction action) {
        if (action != null) {
            manager.tokenType = action.tokenType;
            manager.vipCode = action.vipCode;
        }
        if (chapter.mBookId != action.bookId
                || chapter.mChapterId != action.getChapterId()) {
            // 书籍或章节已经切换
            return;
        }
        chapter.mToken = action.token;
        chapter.mMediaUrl = action.mediaUrl;
        chapter.isBuy = 1;
        chapter.mQuality = action.quality;
        manager.quality = chapter.mQuality;

        // A pending reload wins over the fresh purchase data, and loadChapter starts again from
        // the action's ids.
        if (manager.reloadPending) {
            manager.loadChapter(action.bookId, action.getChapterId());
            return;
        }

        manager.prepareChapter(chapter);
        // In player mode 1 with status 3, a stream is resumed only when the player is in state 3;
        // otherwise it is stopped.
        if (manager.mediaPlayer.getPlayerMode() == 1
                && action.status == 3) {
            if (manager.mediaPlayer.getState() == 3) {
                // 切回播放状态 播放
                manager.mediaPlayer.playWithSeek(chapter.mMediaUrl, chapter.mToken, seekPosition);

            } else {
                manager.mediaPlayer.stop();
            }
        } else {
            // An existing local file is recorded with its new token and status before it is
            // played, so the download file manager holds the same token that playback uses.
            if (FILE.isExist(chapter.mFilePath)) {
                // 记录章节文件状态
                AlbumAssetBean bean = new AlbumAssetBean();
                bean.mAlbumId = manager.bookId;
                bean.mAudioId = manager.chapterId;
                bean.mToken = chapter.mToken;
                bean.mTokenType = manager.tokenType;
                bean.mStatus = action.status;
                DownloadDataManager.getInstance().
                        getFileManager(manager.fileManagerType).saveAlbumAsset(bean);
                manager.mediaPlayer.playWithSeek(chapter.mFilePath, chapter.mToken, seekPosition);
            } else {
                manager.mediaPlayer.startPlay(chapter.mMediaUrl, chapter.mToken, seekPosition, 0, false);
                // Set after startPlay with the action's readyForNext value.
                manager.mediaPlayer.setReadyForNext(action.readyForNext);
            }
        }
    }

    @Override
    public void onActionCancel(PayAction action) {
        if (chapter.mBookId == action.bookId
                && chapter.mChapterId == action.getChapterId()
                && manager.mediaPlayer.getState() != 3) {
            manager.loadChapter(action.bookId, action.getChapterId());
        }
    }

    @Override
    public void onFeeChecked(ClubFeeBean clubFeeBean) {
        if (clubFeeBean != null) {
            // As in onFeeChange, status 3 is not reported, but here updateFeeStatus is used
            // instead of notifyFeeStatus.
            if (clubFeeBean.mStatus != 3) {
                manager.updateFeeStatus(chapter.mBookId, chapter.mChapterId, clubFeeBean.mStatus);
            }
        }
    }

    @Override
    public void onActionFailed(PayAction action) {
        // Failures for other chapters are dropped, so only the chapter this callback was made for
        // reaches onLoadFailed.
        if (action.bookId == chapter.mBookId
                && action.getChapterId() == chapter.mChapterId) {
            // 当前播放章节
            manager.onLoadFailed(chapter.mBookId, chapter.mChapterId, action.errorInfo);
        }
    }
}
