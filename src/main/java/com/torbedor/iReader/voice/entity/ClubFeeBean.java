package com.torbedor.iReader.voice.entity;

/**
 * A chapter's fee check result: its fee status (3 lets it play, free or as a preview) and its
 * preview clip.
 */
public class ClubFeeBean {
    public int mStatus;
    /** "Y" when only the preview (preAudioUrl) may be played. */
    public String isPreview;
    public String preAudioUrl;
    /** Lengths in seconds, of the preview and of the whole chapter. */
    public int preAudioDuration;
    public int audioDuration;
}
