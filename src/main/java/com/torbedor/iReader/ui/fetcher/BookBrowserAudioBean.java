package com.torbedor.iReader.ui.fetcher;

import android.text.TextUtils;

import com.alibaba.fastjson.annotation.JSONField;
import com.torbedor.iReader.voice.entity.ChapterBean;
import com.torbedor.iReader.voice.media.VoiceMediaManager;


/**
 * 听书相关
 *
 */

public class BookBrowserAudioBean {

    @JSONField(name = "bookId")
    public String bookId;

    /**
     * 0 未播放 1 播放
     */
    @JSONField(name = "autoPlay")
    public int autoPlay;

    @JSONField(name = "bookName")
    public String bookName;

    @JSONField(name = "picUrl")
    public String picUrl;

    @JSONField(name = "audioType")
    public int audioType;

    @JSONField(name = "player")
    public String player;

    @JSONField(name = "pv")
    public String pv;

    /**
     * The JSON "isListenRead" value: 1 means listen-read mode and 2 means AI read mode.
     */
    @JSONField(name = "isListenRead")
    public int readMode;

    public boolean isPlaying() {
        if (TextUtils.isEmpty(bookId)) {
            return false;
        }
        VoiceMediaManager apm = VoiceMediaManager.getInstance();
        // Only true when the state is STATE_PLAYING (so a player exists), a chapter exists, and
        // the chapter's book id, as text, equals bookId.
        return apm.getPlayState() == VoiceMediaManager.STATE_PLAYING && apm.currentChapter != null
                && String.valueOf(apm.currentChapter.mBookId).equals(bookId);
    }

    public boolean canAutoPlay() {
        return autoPlay == 1;
    }

    public boolean hasPlayed(){
        // bookId must be numeric text here; otherwise nothing counts as played.
        int id;
        try {
            id = Integer.valueOf(bookId);
        } catch (NumberFormatException e) {
            return false;
        }
        ChapterBean chapter = VoiceMediaManager.getInstance().getChapterByBookId(id);
        // Counts as played once a positive chapter id or position was saved.
        return chapter != null && (chapter.getChapterId() > 0 || chapter.mPosition > 0);
    }

    /**
     * 是否听读模式
     */
    public boolean isListenRead(){
        return readMode == 1;
    }

    /**
     * 是否AI阅读模式
     */
    public boolean isAIRead(){
        return readMode == 2;
    }

}
