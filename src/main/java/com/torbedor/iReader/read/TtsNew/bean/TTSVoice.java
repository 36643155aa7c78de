package com.torbedor.iReader.read.TtsNew.bean;

/**
 * A voice (speaker) that can read a book aloud, and whether it is the one chosen (VoiceAdapter).
 */
public class TTSVoice {
    private String voiceId;
    private String voiceName;
    private boolean selected;
    /** An offline voice of the device, not one that reads through the server. */
    private boolean local;

    public TTSVoice() {
    }

    public TTSVoice(String voiceId, String voiceName) {
        this.voiceId = voiceId;
        this.voiceName = voiceName;
    }

    public TTSVoice(String voiceId, String voiceName, boolean local) {
        this(voiceId, voiceName);
        this.local = local;
    }

    public boolean isLocal() {
        return local;
    }

    public String getVoiceId() {
        return voiceId;
    }

    public String getVoiceName() {
        return voiceName;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
