/*
 * Callbacks a play task receives over a chapter's life: fee and playback loading with their
 * completions, cancellation, position, state, buffering, completion, preparation and errors, plus
 * a weight getter and setter.
 */
package com.torbedor.iReader.voice.media;

import com.torbedor.iReader.voice.entity.ChapterBean;

public interface PlayTasker {

	void loadFeeTasker(ChapterBean info);

	void loadFeeTaskerFinish(ChapterBean albumInfo);

	void loadPlayTasker(int mAlbumId, int mChapterId);

	void loadPlayTaskerFinish(ChapterBean albumInfo, String path);

	void cancel(int mAlbumId, int mChapterId);

	void onPlayPositionChanged(ChapterBean current, int position);

	void onPlayerStateChanged(ChapterBean current, String mediaPath, int state);

	void onBufferingProgressChanged(ChapterBean current, int percent);

	void onCompletion(ChapterBean next);

	void onMediaParepared(ChapterBean current, int duration);

	void onMediaError(int bookid, int cid, Exception e);

	int getWeight();

	void setWeight(int mWeight);

}
