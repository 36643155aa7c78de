/*
 * Drives a single android.media.MediaPlayer that is created lazily. start() on an unprepared
 * source calls prepare(), which creates the player, wires its callbacks and calls prepareAsync;
 * onPrepared then applies any pending seek and calls start() again. Every callback compares its
 * MediaPlayer with the mediaPlayer field, so a player that setDataSource, stop or fail has
 * released can no longer change state. The position ticks, the delayed pause and the delayed stop
 * all run on one main-looper Handler, and start, stop and fail remove them there.
 */
package com.torbedor.aac.player;

import android.content.Context;
import android.media.MediaPlayer;
import android.media.PlaybackParams;
import android.os.Handler;
import android.os.Looper;

import java.io.IOException;

/**
 * Plays one audio chapter (a streamed URL or a local file) on android.media.MediaPlayer, and
 * reports preparation, position, buffering, completion and errors to its listeners.
 * <p>
 * Play states (getPlayState): 0 idle, 1 preparing, 3 playing, 4 stopped, 5 completed, 7 paused.
 * Prepare states (getPrepareSate): 0 not prepared, 1 preparing, 2 prepared. A pause or stop
 * "delay" (setPauseDelay, in seconds) lets the sound run on for that long before it takes effect;
 * with no delay it takes effect at once.
 */
public class AacPlayer {
    public static final int STATE_IDLE = 0;
    public static final int STATE_PREPARING = 1;
    public static final int STATE_PLAYING = 3;
    public static final int STATE_STOPPED = 4;
    public static final int STATE_COMPLETED = 5;
    public static final int STATE_PAUSED = 7;

    public static final int PREPARE_NONE = 0;
    public static final int PREPARE_PREPARING = 1;
    public static final int PREPARE_DONE = 2;

    /** Data source types (getDataSourceType). */
    public static final int SOURCE_NETWORK = 0;
    public static final int SOURCE_FILE = 1;

    /**
     * Sets how often, in milliseconds, onPlayPositionChange fires while playing.
     */
    private static final int PROGRESS_INTERVAL_MS = 1000;

    public interface OnPreparedListener {
        void onPrepared(AacPlayer mp);
    }

    public interface NetworkListener {
        void onPlayerStartWaitDownloadData(AacPlayer player);

        void onPlayerStopWaitDownloadData(AacPlayer player);

        void onPlayerDownloadingData(AacPlayer player, int readLen, int totalLen);

        void onPlayerDownloadSpeedChange(AacPlayer player, int bytesPerSecond);
    }

    public interface OnProgressListener {
        void onPlayPositionChange(AacPlayer mp, int position);
    }

    public interface OnCompletionListener {
        void onCompletion(AacPlayer mp);
    }

    public interface OnErrorListener {
        void onError(AacPlayer mp, AacError error);
    }

    public interface OnloadingListener {
        void onloading();
    }

    /** Read by name through reflection (ChapterMediaPlayer.isMediaPlaying). */
    private MediaPlayer mediaPlayer;
    private Context context;
    /**
     * Bound to the main looper, so progressTask, delayedPause and delayedStop run on the main
     * thread.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());

    private OnPreparedListener preparedListener;
    private NetworkListener networkListener;
    private OnProgressListener progressListener;
    private OnCompletionListener completionListener;
    private OnErrorListener errorListener;
    private OnloadingListener loadingListener;

    private String dataSource;
    private int dataSourceType = SOURCE_NETWORK;
    /**
     * The play mode and the next play mode are only stored and returned here.
     */
    private int playMode;
    private int nextPlayMode;
    private float speed = 1f;
    /**
     * Kept at 0 or more by setPauseDelay; 0 means pause and stop take effect at once.
     */
    private int pauseDelaySeconds;
    private int playState = STATE_IDLE;
    private int prepareState = PREPARE_NONE;
    /**
     * Set by start() on an unprepared source and read in onPrepared; pause, stop and fail clear
     * it, so a source that is still preparing does not begin playing.
     */
    private boolean startWhenPrepared;
    /** Where to start, as a part of the length (0 to 1), until the player is prepared. */
    private float pendingSeek = -1f;

    /**
     * The task posts itself again only while playing, so the ticks stop on their own after a
     * pause, completion or release.
     */
    private final Runnable progressTask = new Runnable() {
        @Override
        public void run() {
            if (playState == STATE_PLAYING && mediaPlayer != null) {
                if (progressListener != null) {
                    progressListener.onPlayPositionChange(AacPlayer.this, mediaPlayer.getCurrentPosition());
                }
                handler.postDelayed(this, PROGRESS_INTERVAL_MS);
            }
        }
    };

    /**
     * Posted by pauseDelay; start() removes it, so resuming within the delay cancels the pause.
     */
    private final Runnable delayedPause = new Runnable() {
        @Override
        public void run() {
            pauseNow();
        }
    };

    /**
     * Posted by stopDelay and removed by start() and stop().
     */
    private final Runnable delayedStop = new Runnable() {
        @Override
        public void run() {
            stop();
        }
    };

    public void setContext(Context context) {
        this.context = context;
    }

    public void setOnPreparedListener(OnPreparedListener listener) {
        preparedListener = listener;
    }

    public void setNetWorkListener(NetworkListener listener) {
        networkListener = listener;
    }

    public void setOnProgressListener(OnProgressListener listener) {
        progressListener = listener;
    }

    public void setOnCompletionListener(OnCompletionListener listener) {
        completionListener = listener;
    }

    public void setOnErrorListener(OnErrorListener listener) {
        errorListener = listener;
    }

    public void setOnLoadingListener(OnloadingListener listener) {
        loadingListener = listener;
    }

    public void setPlayMode(int mode) {
        playMode = mode;
    }

    public int getPlayMode() {
        return playMode;
    }

    /** The mode the player that replaces this one will run in. */
    public void setNextPlayMode(int mode) {
        nextPlayMode = mode;
    }

    public int getNextPlayMode() {
        return nextPlayMode;
    }

    public void setPauseDelay(int seconds) {
        // A negative value becomes 0, which means no delay.
        pauseDelaySeconds = Math.max(0, seconds);
    }

    public void setSpeed(float speed) {
        this.speed = speed;
        // Does nothing until the player is prepared; start() applies the speed again.
        applySpeed();
    }

    /**
     * Sets what to play: an http(s) address is streamed, anything else is a file path. seekTable
     * (the stream's seek index) is not needed by the platform player.
     */
    public void setDataSource(String source, byte[] seekTable) {
        // The old player is released first, so its late callbacks fail the identity check.
        releaseMediaPlayer();
        dataSource = source;
        // A null source counts as a file, but start() returns early while the source is null.
        dataSourceType = source != null && (source.startsWith("http://") || source.startsWith("https://"))
                ? SOURCE_NETWORK : SOURCE_FILE;
        playState = STATE_IDLE;
        prepareState = PREPARE_NONE;
        // A seek requested for the previous source must not carry over.
        pendingSeek = -1f;
    }

    public int getDataSourceType() {
        return dataSourceType;
    }

    /** Moves to offset (0 to 1) of the length; before preparation it is where playing starts. */
    public void seekTo(float offset) {
        if (offset < 0) {
            offset = 0;
        }
        if (offset > 1) {
            offset = 1;
        }
        // For example, 0.5 of 600000 ms seeks to 300000.
        if (prepareState == PREPARE_DONE && mediaPlayer != null) {
            mediaPlayer.seekTo((int) (offset * mediaPlayer.getDuration()));
        } else {
            // Applied and reset in onPrepared.
            pendingSeek = offset;
        }
    }

    /** Moves by the given milliseconds, forward or (negative) back, within the length. */
    public void seekBy(int milliseconds) {
        // Before preparation this does nothing; unlike seekTo, it leaves nothing pending.
        if (prepareState != PREPARE_DONE || mediaPlayer == null) {
            return;
        }
        int target = mediaPlayer.getCurrentPosition() + milliseconds;
        // The target is clamped to 0..duration. For example, position 5000 with -10000 gives
        // -5000, which becomes 0.
        target = Math.max(0, Math.min(target, mediaPlayer.getDuration()));
        mediaPlayer.seekTo(target);
    }

    /** Plays; an unprepared source is prepared first and starts once it is ready. */
    public void start() {
        // Starting cancels any pending delayed pause or stop.
        handler.removeCallbacks(delayedPause);
        handler.removeCallbacks(delayedStop);
        if (dataSource == null) {
            return;
        }
        if (prepareState == PREPARE_DONE && mediaPlayer != null) {
            mediaPlayer.start();
            applySpeed();
            playState = STATE_PLAYING;
            // Removing the task before posting it keeps exactly one tick chain running.
            handler.removeCallbacks(progressTask);
            handler.post(progressTask);
            return;
        }
        startWhenPrepared = true;
        // While preparing, only the flag is set; onPrepared will call start().
        if (prepareState == PREPARE_NONE) {
            prepare();
        }
    }

    /** Pauses after the pause delay (at once without one). */
    public void pauseDelay() {
        startWhenPrepared = false;
        handler.removeCallbacks(delayedPause);
        // The delay applies only while playing. In any other state pauseNow runs at once and may
        // stop an unprepared source.
        if (pauseDelaySeconds > 0 && playState == STATE_PLAYING) {
            // Multiplying by a long keeps seconds × 1000 from overflowing an int.
            handler.postDelayed(delayedPause, pauseDelaySeconds * 1000L);
        } else {
            pauseNow();
        }
    }

    /** Stops after the pause delay (at once without one). */
    public void stopDelay() {
        startWhenPrepared = false;
        handler.removeCallbacks(delayedStop);
        if (pauseDelaySeconds > 0 && playState == STATE_PLAYING) {
            handler.postDelayed(delayedStop, pauseDelaySeconds * 1000L);
        } else {
            stop();
        }
    }

    public void stop() {
        startWhenPrepared = false;
        handler.removeCallbacks(progressTask);
        handler.removeCallbacks(delayedPause);
        handler.removeCallbacks(delayedStop);
        // The player is released and prepareState set to PREPARE_NONE, so the next start()
        // prepares from scratch. pendingSeek is left as it is.
        releaseMediaPlayer();
        prepareState = PREPARE_NONE;
        playState = STATE_STOPPED;
    }

    public int getDuration() {
        // Returns 0 until the player is prepared.
        return prepareState == PREPARE_DONE && mediaPlayer != null ? mediaPlayer.getDuration() : 0;
    }

    public int getPlayState() {
        return playState;
    }

    public int getPrepareSate() {
        return prepareState;
    }

    private void pauseNow() {
        handler.removeCallbacks(progressTask);
        // Only a prepared, playing player is paused. A player still preparing, or an unprepared
        // source, is stopped and released instead. A prepared player that is not playing keeps its
        // state.
        if (prepareState == PREPARE_DONE && mediaPlayer != null && playState == STATE_PLAYING) {
            mediaPlayer.pause();
            playState = STATE_PAUSED;
        } else if (prepareState != PREPARE_DONE) {
            stop();
        }
    }

    private void prepare() {
        mediaPlayer = new MediaPlayer();
        // playState reads PREPARING until onPrepared or fail changes it.
        prepareState = PREPARE_PREPARING;
        playState = STATE_PREPARING;
        if (loadingListener != null) {
            loadingListener.onloading();
        }
        // The listeners below compare their player against the mediaPlayer field, because that
        // field may be replaced or set to null before they fire.
        final MediaPlayer player = mediaPlayer;
        player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                if (mp != mediaPlayer) {
                    return;
                }
                prepareState = PREPARE_DONE;
                if (pendingSeek >= 0) {
                    // The fraction is turned into milliseconds now that the duration is known.
                    mp.seekTo((int) (pendingSeek * mp.getDuration()));
                    pendingSeek = -1f;
                }
                if (networkListener != null && dataSourceType == SOURCE_NETWORK) {
                    networkListener.onPlayerStopWaitDownloadData(AacPlayer.this);
                }
                if (preparedListener != null) {
                    preparedListener.onPrepared(AacPlayer.this);
                }
                if (startWhenPrepared) {
                    startWhenPrepared = false;
                    // prepareState is now PREPARE_DONE, so this start() takes the prepared path.
                    start();
                } else {
                    // Prepared without a start request: playState returns to IDLE while
                    // prepareState is PREPARE_DONE.
                    playState = STATE_IDLE;
                }
            }
        });
        player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                if (mp != mediaPlayer) {
                    return;
                }
                handler.removeCallbacks(progressTask);
                playState = STATE_COMPLETED;
                if (completionListener != null) {
                    completionListener.onCompletion(AacPlayer.this);
                }
            }
        });
        player.setOnBufferingUpdateListener(new MediaPlayer.OnBufferingUpdateListener() {
            @Override
            public void onBufferingUpdate(MediaPlayer mp, int percent) {
                if (mp == mediaPlayer && networkListener != null) {
                    // The buffered percent is reported as readLen with a totalLen of 100.
                    networkListener.onPlayerDownloadingData(AacPlayer.this, percent, 100);
                }
            }
        });
        player.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                if (mp != mediaPlayer) {
                    // Returning true marks the error as handled, so MediaPlayer does not also call
                    // its completion listener.
                    return true;
                }
                AacError.ErrorType type;
                // Errors are classified by the extra code: an I/O error means an interrupted
                // stream or a missing file, depending on the source type.
                if (extra == MediaPlayer.MEDIA_ERROR_IO) {
                    type = dataSourceType == SOURCE_NETWORK ? AacError.ErrorType.NET_INTERRUPTION : AacError.ErrorType.FILE_NOT_FOUND;
                } else if (extra == MediaPlayer.MEDIA_ERROR_MALFORMED || extra == MediaPlayer.MEDIA_ERROR_UNSUPPORTED) {
                    type = AacError.ErrorType.DATA_BAD;
                } else {
                    type = AacError.ErrorType.UNKNOWN;
                }
                fail(type, "what=" + what + ", extra=" + extra);
                return true;
            }
        });
        try {
            player.setDataSource(dataSource);
        } catch (IOException | RuntimeException e) {
            // fail has already released the player, so prepareAsync is never reached.
            fail(dataSourceType == SOURCE_NETWORK ? AacError.ErrorType.NET_CONNECT_FAIL : AacError.ErrorType.FILE_NOT_FOUND,
                    String.valueOf(e.getMessage()));
            return;
        }
        // Listeners hear about the download wait only once the source was accepted; onPrepared
        // ends it.
        if (networkListener != null && dataSourceType == SOURCE_NETWORK) {
            networkListener.onPlayerStartWaitDownloadData(this);
        }
        try {
            player.prepareAsync();
        } catch (RuntimeException e) {
            fail(AacError.ErrorType.PLAYER_INIT_FAIL, String.valueOf(e.getMessage()));
        }
    }

    /**
     * Resets the same state stop() resets, except the delayed pause and stop, and reports the
     * error afterwards, so the listener sees the player already stopped.
     */
    private void fail(AacError.ErrorType type, String message) {
        handler.removeCallbacks(progressTask);
        releaseMediaPlayer();
        prepareState = PREPARE_NONE;
        playState = STATE_STOPPED;
        startWhenPrepared = false;
        if (errorListener != null) {
            errorListener.onError(this, new AacError(type, message));
        }
    }

    private void applySpeed() {
        if (mediaPlayer == null || prepareState != PREPARE_DONE) {
            return;
        }
        try {
            // Speed is set through PlaybackParams on the prepared player.
            PlaybackParams params = mediaPlayer.getPlaybackParams().setSpeed(speed);
            mediaPlayer.setPlaybackParams(params);
        } catch (RuntimeException e) {
            // the stream cannot change speed; it plays at normal speed
        }
    }

    private void releaseMediaPlayer() {
        if (mediaPlayer != null) {
            MediaPlayer old = mediaPlayer;
            // The field is cleared before release, so callbacks from the old player fail the
            // identity check.
            mediaPlayer = null;
            try {
                old.release();
            } catch (RuntimeException e) {
                // already released
            }
        }
    }
}
