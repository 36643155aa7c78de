package com.torbedor.iReader.read.TtsNew.bean;

/**
 * A voice (speaker) that can read a book aloud, and whether it is the one chosen (VoiceAdapter).
 */
public class TTSVoice {
    private String voiceId;
    private String voiceName;
    private boolean selected;

    public TTSVoice() {
    }

    public TTSVoice(String voiceId, String voiceName) {
        this.voiceId = voiceId;
        this.voiceName = voiceName;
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
