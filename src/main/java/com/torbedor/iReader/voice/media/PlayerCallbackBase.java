/*
 * Every event method of PlayTasker has an empty body here, so a subclass that overrides a few
 * events takes the rest as no-ops. Only the weight holds state: it is stored as given and returned
 * unchanged.
 */
package com.torbedor.iReader.voice.media;

import com.torbedor.iReader.voice.entity.ChapterBean;

/**
 * A PlayTasker that does nothing on each event: listeners extend it and override only the events
 * they need. Its weight orders it among the player's listeners.
 */
public class PlayerCallbackBase implements PlayTasker {

    /**
     * Stays 0 until setWeight is called; no range is checked.
     */
    private int weight;

    @Override
    public void loadFeeTasker(ChapterBean info) {
    }

    @Override
    public void loadFeeTaskerFinish(ChapterBean albumInfo) {
    }

    @Override
    public void loadPlayTasker(int mAlbumId, int mChapterId) {
    }

    @Override
    public void loadPlayTaskerFinish(ChapterBean albumInfo, String path) {
    }

    @Override
    public void cancel(int mAlbumId, int mChapterId) {
    }

    @Override
    public void onPlayPositionChanged(ChapterBean current, int position) {
    }

    @Override
    public void onPlayerStateChanged(ChapterBean current, String mediaPath, int state) {
    }

    @Override
    public void onBufferingProgressChanged(ChapterBean current, int percent) {
    }

    /**
     * VoiceMediaManager passes null here when the finished chapter was the last one in its play
     * list.
     */
    @Override
    public void onCompletion(ChapterBean next) {
    }

    @Override
    public void onMediaParepared(ChapterBean current, int duration) {
    }

    /**
     * VoiceMediaManager.onLoadFailed calls this after it has released the player and reported the
     * stopped state, with the error text wrapped in a new Exception.
     */
    @Override
    public void onMediaError(int bookid, int cid, Exception e) {
    }

    @Override
    public int getWeight() {
        return weight;
    }

    @Override
    public void setWeight(int mWeight) {
        weight = mWeight;
    }
}
