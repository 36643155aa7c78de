/*
 * Callbacks through which the player reports progress, buffering, errors, completion, duration and
 * state changes.
 */
package com.torbedor.iReader.voice.media;

public interface PlayerListener {
	void onProgress(int percentage, int position, int duration);

	void onBuffering(int percentage);

	void onError(Exception error);

	void onPlayCompleted(boolean isAutoResume);

	void onDurationReady(int duration);

	void onStateChanged(int state);
}
