package com.torbedor.iReader.voice.media;

import android.media.MediaPlayer;
import android.media.PlaybackParams;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.torbedor.iReader.DB.SPHelperTemp;
import com.torbedor.iReader.voice.entity.ChapterBean;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Plays the chapters of an audio book (album): keeps the play list and the chapter being played,
 * plays a chapter from its downloaded file or its stream address, and tells the registered
 * taskers what happens. Play states: 0 stopped, 1 preparing, 3 playing, 4 paused.
 */
public class VoiceMediaManager {
    public static final int STATE_STOPPED = 0;
    public static final int STATE_PREPARING = 1;
    public static final int STATE_PLAYING = 3;
    public static final int STATE_PAUSED = 4;
    /** Fee status of a chapter that may be played (bought, free or unlocked). */
    public static final int FEE_STATUS_OK = 3;
    /** Where the last book listened to is kept, for AudioRecoverUtils. */
    static final String KEY_LAST_BOOK_ID = "voice_last_ting_book_id";

    private static volatile VoiceMediaManager sInstance;

    public final Handler handler = new Handler(Looper.getMainLooper());
    public int bookId;
    public int chapterId;
    /** Book type code of the album playing (26 album, 27 listened book). */
    public int bookType = 26;
    /** Where the album was opened from, for the reading history. */
    public int bookFromType;
    public int fileManagerType = 26;
    public ChapterBean currentChapter;
    public String bookName;
    public String pendingToken;
    public String tokenType;
    public String vipCode;
    public int quality;
    public boolean reloadPending;
    /** The chapter player that the pay callbacks (ChapterBuyCallback) drive; nothing creates it here. */
    public ChapterMediaPlayer mediaPlayer;
    /** Whether a purchase dialog may be shown when a chapter has to be bought. */
    public boolean showDialog = true;

    private final List<ChapterBean> playList = new ArrayList<>();
    private final CopyOnWriteArrayList<PlayTasker> taskers = new CopyOnWriteArrayList<>();
    private final Map<Integer, Integer> feeStatus = new HashMap<>();
    private MediaPlayer player;
    private int playState = STATE_STOPPED;
    private float speed = 1f;

    private VoiceMediaManager() {
    }

    public static VoiceMediaManager getInstance() {
        if (sInstance == null) {
            synchronized (VoiceMediaManager.class) {
                if (sInstance == null) {
                    sInstance = new VoiceMediaManager();
                }
            }
        }
        return sInstance;
    }

    public static VoiceMediaManager getPlayer() {
        return getInstance();
    }

    public ChapterBean getCurrentChapter() {
        return currentChapter;
    }

    public int getPlayState() {
        return playState;
    }

    /** The play state of book bookId: the player's state when it holds that book, else 0 (idle). */
    public int getPlayState(int bookId) {
        return this.bookId == bookId ? playState : 0;
    }

    /** The chapter being played can't be played on (it has to be bought). */
    public boolean isPlayBlocked() {
        return currentChapter != null && isChapterBlocked(currentChapter);
    }

    /** The chapter is neither free, nor bought, nor open to play. */
    public boolean isChapterBlocked(ChapterBean chapter) {
        if (chapter == null) {
            return false;
        }
        Integer status = feeStatus.get(chapter.mBookId);
        if (status != null && status == FEE_STATUS_OK) {
            return false;
        }
        return chapter.isFree != 1 && chapter.isBuy != 1 && !chapter.playFree;
    }

    /** The fee status last reported for the book's chapters; 0 when none was. */
    public int getUnlockStatus(int bookId) {
        Integer status = feeStatus.get(bookId);
        return status == null ? 0 : status;
    }

    public void updateFeeStatus(int bookId, int chapterId, int status) {
        feeStatus.put(bookId, status);
    }

    public void notifyFeeStatus(int bookId, int chapterId, int status) {
        updateFeeStatus(bookId, chapterId, status);
        for (PlayTasker tasker : taskers) {
            tasker.loadFeeTaskerFinish(currentChapter);
        }
    }

    /** The chapter of book bookId that is playing or was last set to play; null for another book. */
    public ChapterBean getChapterByBookId(int bookId) {
        ChapterBean chapter = currentChapter;
        if (chapter != null && chapter.mBookId == bookId) {
            return chapter;
        }
        return null;
    }

    public ChapterBean getChapter(int bookId) {
        return getChapterByBookId(bookId);
    }

    public synchronized void setPlayList(List<ChapterBean> chapters, String bookName) {
        playList.clear();
        if (chapters != null) {
            playList.addAll(chapters);
        }
        this.bookName = bookName;
    }

    public void registerCallback(PlayTasker tasker) {
        addListener(tasker);
    }

    public void addListener(PlayTasker tasker) {
        if (tasker != null && !taskers.contains(tasker)) {
            taskers.add(tasker);
        }
    }

    public void unregisterCallback(PlayTasker tasker) {
        taskers.remove(tasker);
    }

    /** Plays chapter from where it was left (its percent). */
    public void play(ChapterBean chapter) {
        if (chapter == null) {
            return;
        }
        if (isSameChapter(chapter) && playState == STATE_PAUSED && player != null) {
            player.start();
            updateState(STATE_PLAYING, true);
            return;
        }
        prepareChapter(chapter);
        loadChapter(chapter.mBookId, chapter.mChapterId);
    }

    /** Makes chapter the one being played. */
    public void prepareChapter(ChapterBean chapter) {
        currentChapter = chapter;
        bookId = chapter.mBookId;
        chapterId = chapter.mChapterId;
        SPHelperTemp.getInstance().setInt(KEY_LAST_BOOK_ID, bookId);
    }

    /** Starts the current chapter, which must be chapterId of bookId; a blocked one isn't played. */
    public void loadChapter(int bookId, int chapterId) {
        ChapterBean chapter = currentChapter;
        if (chapter == null || chapter.mBookId != bookId || chapter.mChapterId != chapterId) {
            chapter = findInPlayList(bookId, chapterId);
            if (chapter == null) {
                return;
            }
            prepareChapter(chapter);
        }
        reloadPending = false;
        for (PlayTasker tasker : taskers) {
            tasker.loadPlayTasker(bookId, chapterId);
        }
        if (isChapterBlocked(chapter)) {
            for (PlayTasker tasker : taskers) {
                tasker.loadFeeTasker(chapter);
            }
            updateState(STATE_STOPPED, true);
            return;
        }
        startPlayback();
    }

    /** Plays the current chapter from its file, or else from its address. */
    public void startPlayback() {
        final ChapterBean chapter = currentChapter;
        if (chapter == null) {
            return;
        }
        final String source = !TextUtils.isEmpty(chapter.mFilePath) && new File(chapter.mFilePath).exists()
                ? chapter.mFilePath : chapter.mMediaUrl;
        if (TextUtils.isEmpty(source)) {
            onLoadFailed(chapter.mBookId, chapter.mChapterId, "no media");
            return;
        }
        releasePlayer();
        player = new MediaPlayer();
        updateState(STATE_PREPARING, true);
        try {
            player.setDataSource(source);
            player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {
                    int duration = mp.getDuration();
                    if (chapter.percent > 0 && chapter.percent < 1 && duration > 0) {
                        mp.seekTo((int) (duration * chapter.percent));
                    }
                    applySpeed();
                    mp.start();
                    updateState(STATE_PLAYING, true);
                    for (PlayTasker tasker : taskers) {
                        tasker.onMediaParepared(chapter, duration);
                    }
                }
            });
            player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    chapter.percent = 1f;
                    ChapterBean next = nextOf(chapter);
                    for (PlayTasker tasker : taskers) {
                        tasker.onCompletion(next);
                    }
                    if (next != null) {
                        play(next);
                    } else {
                        updateState(STATE_STOPPED, true);
                    }
                }
            });
            player.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                @Override
                public boolean onError(MediaPlayer mp, int what, int extra) {
                    onLoadFailed(chapter.mBookId, chapter.mChapterId, "media error " + what);
                    return true;
                }
            });
            player.prepareAsync();
        } catch (Exception e) {
            onLoadFailed(chapter.mBookId, chapter.mChapterId, e.getMessage());
        }
    }

    /** Moves to chapter (a position in it given by its percent), playing it. */
    public void seekBy(ChapterBean chapter) {
        if (chapter == null) {
            return;
        }
        if (isSameChapter(chapter) && player != null && playState != STATE_PREPARING
                && playState != STATE_STOPPED) {
            currentChapter.percent = chapter.percent;
            player.seekTo((int) (player.getDuration() * chapter.percent));
            return;
        }
        play(chapter);
    }

    public void pause() {
        if (player != null && playState == STATE_PLAYING) {
            ChapterBean chapter = currentChapter;
            if (chapter != null && player.getDuration() > 0) {
                chapter.percent = player.getCurrentPosition() / (float) player.getDuration();
            }
            player.pause();
            updateState(STATE_PAUSED, true);
        }
    }

    public void stop() {
        releasePlayer();
        updateState(STATE_STOPPED, true);
    }

    /** Playback speed, 1 for normal. */
    public void setSpeed(float speed) {
        this.speed = speed;
        applySpeed();
    }

    /** Forgets book bookId of type (download) type when it was the one playing. */
    public void deleteTask(int type, int bookId) {
        if (this.bookId == bookId) {
            stop();
            currentChapter = null;
            playList.clear();
        }
        feeStatus.remove(bookId);
    }

    /** notify: tell the taskers. */
    public void updateState(int state, boolean notify) {
        playState = state;
        if (notify) {
            ChapterBean chapter = currentChapter;
            String path = chapter == null ? null : chapter.mFilePath;
            for (PlayTasker tasker : taskers) {
                tasker.onPlayerStateChanged(chapter, path, state);
            }
        }
    }

    public void onLoadFailed(int bookId, int chapterId, String error) {
        releasePlayer();
        updateState(STATE_STOPPED, true);
        for (PlayTasker tasker : taskers) {
            tasker.onMediaError(bookId, chapterId, new Exception(error));
        }
    }

    private void applySpeed() {
        if (player != null && android.os.Build.VERSION.SDK_INT >= 23) {
            try {
                PlaybackParams params = player.getPlaybackParams();
                player.setPlaybackParams(params.setSpeed(speed));
            } catch (Exception ignored) {
                // not allowed in the player's present state; applied when it starts
            }
        }
    }

    private void releasePlayer() {
        if (player != null) {
            try {
                player.release();
            } catch (Exception ignored) {
            }
            player = null;
        }
    }

    private boolean isSameChapter(ChapterBean chapter) {
        ChapterBean cur = currentChapter;
        return cur != null && cur.mBookId == chapter.mBookId && cur.mChapterId == chapter.mChapterId;
    }

    private synchronized ChapterBean findInPlayList(int bookId, int chapterId) {
        for (ChapterBean bean : playList) {
            if (bean.mBookId == bookId && bean.mChapterId == chapterId) {
                return bean;
            }
        }
        return null;
    }

    private synchronized ChapterBean nextOf(ChapterBean chapter) {
        for (int i = 0; i < playList.size() - 1; i++) {
            ChapterBean bean = playList.get(i);
            if (bean.mBookId == chapter.mBookId && bean.mChapterId == chapter.mChapterId) {
                return playList.get(i + 1);
            }
        }
        return null;
    }
}
