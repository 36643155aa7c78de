/*
 * Wraps one active AacPlayer and turns its callbacks into PlayerListener calls, while mirroring
 * the reported state in playState and the last position fraction in progress. startPlay records
 * the requested mode, then on the main looper either stops the current player or, when a pause
 * delay is set, parks it in pendingPlayers before building a replacement and loading the new
 * source. Parked players are released once a new source is prepared; mode-2 players survive a
 * partial release and are treated as the guide. Callbacks other than preparation check the
 * playMode field, so they are ignored while the last requested mode is 2.
 */
package com.torbedor.iReader.voice.media;

import android.accounts.NetworkErrorException;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;
import android.os.PowerManager;

import com.vellelor.cata.zyts.R;
import com.torbedor.aac.player.AacError;
import com.torbedor.aac.player.AacPlayer;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.IreaderApplication;
import com.torbedor.iReader.app.PATH;
import com.torbedor.iReader.crashcollect.CrashHandler;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.tools.BASE64;
import com.torbedor.iReader.tools.LOG;
import com.torbedor.iReader.tools.Util;
import com.torbedor.iReader.voice.exception.DrmException;
import com.torbedor.iReader.voice.exception.MediaException;

import java.lang.reflect.Field;
import java.util.ArrayList;

public class ChapterMediaPlayer implements IFocusPlayer {
	private static final String TAG = "TingMediaPlayer";
	private AacPlayer player;
	/**
	 * Last state passed to the listener as a PlayerState constant; the completion and error
	 * callbacks reset it to 0 without notifying the listener.
	 */
	private int playState = 0;
	private String currentUrl;
	private String localPath;
	private float progress;
	private float speed = 1f;
	/**
	 * Earlier players still finishing a delayed stop; they are kept here until released or looked
	 * up as the guide.
	 */
	private ArrayList<AacPlayer> pendingPlayers = new ArrayList<AacPlayer>();
	private PlayerListener listener;
	/**
	 * Mode requested by the latest startPlay, set on the caller's thread before the posted work
	 * runs, so callbacks see the new mode at once.
	 */
	private int playMode;
	/**
	 * Seconds passed to each new AacPlayer; zero makes startPlay stop the old player outright
	 * instead of parking it.
	 */
	private int pauseDelay = 0;
	private boolean idle = true;
	private AudioFocusManager focusManager;
    private PowerManager.WakeLock wakeLock;

	/**
	 * Posts work to the main looper so parked-player cleanup and completion handling run on the
	 * main thread.
	 */
	private Handler mainHandler;

	public ChapterMediaPlayer(PlayerListener listener) {
		this.listener = listener;
		mainHandler = new Handler(Looper.getMainLooper());
		focusManager = new AudioFocusManager(this);
		// The first player uses the default mode 0 because playMode is still unset.
		initPlayer(playMode);
	}

	/**
	 * On preparation, all parked players, including the guide, are released on the main thread,
	 * and the duration and PLAYING state are reported directly from the callback.
	 */
	private AacPlayer.OnPreparedListener preparedListener = new AacPlayer.OnPreparedListener() {
		@Override
		public void onPrepared(AacPlayer mp) {
			mainHandler.post(new Runnable() {
				@Override
				public void run() {
					releaseStalePlayers(true);
				}
			});
			listener.onDurationReady(mp.getDuration());
			updateState(PlayerState.STATE_PLAYING);
		}
	};
	private AacPlayer.NetworkListener networkListener = new AacPlayer.NetworkListener() {

		@Override
		public void onPlayerStartWaitDownloadData(AacPlayer player) {

		}

		@Override
		public void onPlayerStopWaitDownloadData(AacPlayer player) {

		}

		@Override
		public void onPlayerDownloadingData(AacPlayer player, int readLen, int totalLen) {

			if (playMode != 2) {
				// Integer percent of bytes read, for example readLen 250 and totalLen 1000 gives
				// 25.
				int percent = 100 * readLen / totalLen;
				listener.onBuffering(percent);
			}
		}

		@Override
		public void onPlayerDownloadSpeedChange(AacPlayer player, int bytesPerSecond) {

		}
	};

	private AacPlayer.OnProgressListener progressListener = new AacPlayer.OnProgressListener() {
		@Override
		public void onPlayPositionChange(AacPlayer mp, int position) {
			LOG.I(TAG, "onPlayPositionChange:+" + position);
			if (playMode != 2) {
				int duration = mp.getDuration();
			if (duration == 0) {
				progress = 0;
			} else {
				// Fraction of the track played, for example position 30000 of duration 120000
				// gives 0.25, reported below as 25 percent.
				progress = 1f * position / duration;
			}

			listener.onProgress((int) (progress * 100), position, duration);
		}
		}
	};

	private AacPlayer.OnCompletionListener completionListener = new AacPlayer.OnCompletionListener() {
		@Override
		public void onCompletion(final AacPlayer mp) {
			if (playMode != 2) {
				idle = true;
				playState = 0;
				// True when the finished player ran in mode 2 while the current player does not,
				// meaning a guide player ended, not the chapter.
				final boolean isGuideComplete = mp != null && mp.getPlayMode() == 2 && player.getPlayMode() != 2;
				if (isGuideComplete) {
					LOG.D("lyy", "onCompletion_" + mp.getPlayMode() + "__isGuideComplete:true");
				}
				mainHandler.post(new Runnable() {

					@Override
					public void run() {

						// 先停止guidePlayer，再调onPlayCompleted
						AacPlayer guidePlayer = findGuidePlayer();
				if (guidePlayer != null) {
							guidePlayer.stopDelay();
						}

						// The flag passed is false for a guide completion and true otherwise.
						listener.onPlayCompleted(!isGuideComplete);
					}
				});
			}
		}
	};
	private AacPlayer.OnErrorListener errorListener = new AacPlayer.OnErrorListener() {
		@Override
		public void onError(AacPlayer mp, AacError error) {
			if (playMode != 2) {
				playState = 0;
				Exception e = null;
				// Maps each AacPlayer error type to the exception the listener receives; unlisted
				// types fall through to a DrmException.
				switch (error.mErrorType) {
					case NET_INTERRUPTION:
						e = new NetworkErrorException(APP.getString(R.string.online_net_error_tip));
						break;
					case NET_CONNECT_FAIL:
						e = new NetworkErrorException(APP.getString(R.string.online_net_error_tip));
						break;
					case READ_AT_CANCEL:
						e = new MediaException(APP.getString(R.string.online_net_error_tip), error);
						break;
					case FILE_NOT_FOUND:
						e = new MediaException(APP.getString(R.string.online_net_error_tip), error);
						break;
					case DRM_INVALID:
						e = new DrmException("token内容有问题", error);
						break;
					case DATA_BAD:
						e = new DrmException("音频文件已损坏", error);
						break;
					case PLAYER_INIT_FAIL:
						e = new MediaException("初始化播放器失败", error);
						break;
					default:
						e = new DrmException("未知错误", error);
						break;
				}
				listener.onError(e);
			}
		}
	};

	private AacPlayer.OnloadingListener loadingListener = new AacPlayer.OnloadingListener() {

		@Override
		public void onloading() {

		}
	};

	/**
	 * Records and reports a state, replacing it with STOPPED whenever the current player runs in
	 * mode 2.
	 */
	private void updateState(int state) {
		// the guide player (mode 2) never reports a state
		if (player.getPlayMode() == 2) {
			state = PlayerState.STATE_STOPPED;
		}
		playState = state;
		if (listener != null) {
			listener.onStateChanged(state);
		}
	}

	private void initPlayer(int mode) {
		player = new AacPlayer();
		player.setContext(IreaderApplication.getInstance());
		player.setOnPreparedListener(preparedListener);
		player.setNetWorkListener(networkListener);
		player.setOnCompletionListener(completionListener);
		player.setOnProgressListener(progressListener);
		player.setOnErrorListener(errorListener);
		player.setPlayMode(mode);
		// Mode-2 playback always runs at normal speed; the other modes use the stored speed.
		player.setSpeed(playMode == 2 ? 1f : speed);
		player.setPauseDelay(pauseDelay);
		player.setOnLoadingListener(loadingListener);
	}

	@Override
	public boolean isPlaying() {
		int state = getState();
		return state == PlayerState.STATE_PLAYING;
	}

    /**
     * Streams in mode 0; key is the Base64 seek table passed on to startPlay.
     */
    public void play(String uri, String key, float posistion, boolean stopGuide) {
        startPlay(uri, key, posistion, 0, stopGuide);
    }

	public void setPauseDelay(int delaySeconds) {
		this.pauseDelay = delaySeconds;
		player.setPauseDelay(this.pauseDelay);
	}

	/**
	 * The work is handed to PluginRely.tryAddGiveTempTTSDuration as a Runnable, and nothing
	 * happens if VoiceMediaManager reports playback as blocked.
	 */
	public void seekTo(final float offset) {
		PluginRely.tryAddGiveTempTTSDuration(new Runnable() {
			@Override
			public void run() {
				if (VoiceMediaManager.getInstance().isPlayBlocked()) {
					return;
				}
				// PREPARING is reported only for network sources, and PLAYING follows once start
				// returns.
				if (currentUrl != null) {
					updateState(PlayerState.STATE_PREPARING);
				}
				long time = System.currentTimeMillis();
				player.seekTo(offset);
				player.start();
				focusManager.requestFocus();
				time = System.currentTimeMillis() - time;
				logTiming("seekTo", time);
				updateState(PlayerState.STATE_PLAYING);
			}
		});

	}

	/**
	 * With all set to false, parked mode-2 players are kept and the rest get stopDelay and are
	 * removed.
	 */
	public void releaseStalePlayers(boolean all) {
		int size = pendingPlayers.size();

		// Walks backwards so removing index i does not shift the entries still to be checked.
		for (int i = size - 1; i >= 0; i--) {
			AacPlayer p = pendingPlayers.get(i);
			if (all || p.getPlayMode() != 2) {
				p.stopDelay();
				pendingPlayers.remove(i);
			}
		}

	}

	/**
	 * Ends the current player's delayed stop and marks the wrapper idle.
	 */
	public void cancelDelayedStop() {
		idle = true;
		player.stopDelay();
	}

	public void setSpeed(float value) {
		this.speed = value;
		player.setSpeed(speed);
	}

	public void clearListeners() {
		player.setOnPreparedListener(null);
		player.setNetWorkListener(null);
		player.setOnProgressListener(null);
		player.setOnCompletionListener(null);
		player.setOnErrorListener(null);
	}

	public void playFileOrAsset(String filepath, boolean stopGuide) {

		if (filepath.startsWith("asset://")) {
			String filename = filepath.substring(8);
			Util.copy(IreaderApplication.getInstance(), filename, PATH.getWorkDir(), filename);
			filepath = PATH.getWorkDir() + filename;
		}

        startPlay(filepath, null, 0, 2, stopGuide);

	}

	/**
	 * Plays a local file in mode 1 and always ends any guide player's delayed stop on the parked
	 * player.
	 */
	public void playLocal(String path, float position) {

    startPlay(path, null, position, 1, true);
	}

	public void setReadyForNext(boolean readyForNext) {
		if (readyForNext) {
			// idle becomes false only in mode 2 while the player is neither stopped nor completed.
			idle = !(getPlayerMode() == 2 && player.getPlayState() != AacPlayer.STATE_STOPPED && player.getPlayState() != AacPlayer.STATE_COMPLETED);
		} else {
			idle = true;
		}
	}

	/**
	 * Works only in mode 2 by reading AacPlayer's private mediaPlayer field through reflection;
	 * any failure is logged and reported as not playing.
	 */
	public boolean isMediaPlaying() {
		try {
			if (getPlayerMode() == 2) {
				Field playerF = AacPlayer.class.getDeclaredField("mediaPlayer");
				playerF.setAccessible(true);
				Object ep = playerF.get(player);
				if (ep instanceof MediaPlayer) {
					return ((MediaPlayer) ep).isPlaying();
				}
			}
		} catch (Throwable e) {
			LOG.e(e);
		}
		return false;
	}

	public void markStopped() {
		updateState(PlayerState.STATE_STOPPED);
	}

	public void playWithSeek(String url, String seekTableString, float position) {

    startPlay(url, seekTableString, position, 0, true);
	}

    /**
     * Modes used by the callers in this class: 0 for streaming with a seek table, 1 for local
     * files and 2 for files or assets through playFileOrAsset.
     */
    public void startPlay(final String url, final String seekTableString, final float position, final int playMode,
                          final boolean stopGuide) {

		this.playMode = playMode;

		final Handler handler = new Handler(Looper.getMainLooper());
		handler.post(new Runnable() {
			@Override
			public void run() {

				if (url == null) {
					return;
				}

				if (url.contains("http://")) {
					currentUrl = url;
					localPath = null;
				} else {
					currentUrl = null;
					localPath = url;
				}

				// Without a pause delay, the old player is told the next mode and stopped
				// immediately.
				if (pauseDelay == 0) {
					player.setNextPlayMode(playMode);
					player.stop();
				} else {
					// With a pause delay, stale non-guide players are dropped and the current
					// player is parked so its delayed stop can finish.
					releaseStalePlayers(false);
					pendingPlayers.add(player);

					// stopGuide ends the parked player's delayed stop right away.
					if (stopGuide) {
						player.stopDelay();
					}

					// Detaches the parked player's callbacks so it no longer reports progress,
					// completion or errors here.
					clearListeners();
					initPlayer(ChapterMediaPlayer.this.playMode);
				}

				initPlayer(ChapterMediaPlayer.this.playMode);

				// The seek table is Base64 text and is decoded here; the local and asset callers
				// pass null.
				player.setDataSource(url, BASE64.decode(seekTableString));
				player.seekTo(position);
				start();
			}
		});
	}

	public void seekBy(int i) {
		player.seekBy(i);
	}

	public int getState() {
		return playState;
	}

	public int getPlayerMode() {
		return player.getPlayMode();
	}

	public int getDataSourceType() {
		return player.getDataSourceType();
	}

	public float getProgress() {
		return progress;
	}

	/**
	 * Counts as stopped when there is no player or when AacPlayer's play state equals 4.
	 */
	public boolean isStopped() {
		return player == null || 4 == player.getPlayState();
	}

	/**
	 * Returns the most recently parked mode-2 player, or null if none is parked.
	 */
	private AacPlayer findGuidePlayer() {
		int size = pendingPlayers.size();
		for (int i = size - 1; i >= 0; i--) {
			AacPlayer aacPlayer = pendingPlayers.get(i);
			if (aacPlayer.getPlayMode() == 2) {
				return aacPlayer;
			}
		}
		return null;
	}

	/**
	 * Runs through PluginRely.tryAddGiveTempTTSDuration, reporting PLAYING when getPrepareSate
	 * returns 2 and PREPARING otherwise; any exception goes to CrashHandler as a custom crash.
	 */
	@Override
	public void start() {
		PluginRely.tryAddGiveTempTTSDuration(new Runnable() {
			@Override
			public void run() {
				try {
					LOG.D("play_net_fast", "start");
					if (VoiceMediaManager.getInstance().isPlayBlocked()) {
						return;
					}
					long time = System.currentTimeMillis();
					player.start();
					focusManager.requestFocus();
					time = System.currentTimeMillis() - time;
					logTiming("start", time);
					if (player.getPrepareSate() == 2) {
						updateState(PlayerState.STATE_PLAYING);
					} else {
						updateState(PlayerState.STATE_PREPARING);
					}
				} catch (Exception e) {
					CrashHandler.throwCustomCrash("DJ_CRASH_听书播放失败", e);
				}
			}
		});
	}

	private void logTiming(String tag, long time) {
	}

	/**
	 * Uses stopDelay rather than an immediate stop, so a configured pause delay still applies.
	 */
	@Override
	public void stop() {
		idle = true;
		player.stopDelay();
		updateState(PlayerState.STATE_STOPPED);
	}

	/**
	 * Pauses through pauseDelay and reports PAUSED before checking whether the pause took effect.
	 */
	@Override
	public void pause() {
		player.pauseDelay();
		updateState(PlayerState.STATE_PAUSED);
		// If AacPlayer is neither playing nor paused after pausing, it falls back to a full stop,
		// which reports state 0.
		if (player.getPlayState() != AacPlayer.STATE_PLAYING && player.getPlayState() != AacPlayer.STATE_PAUSED) {
			stop();
		}
	}
}
