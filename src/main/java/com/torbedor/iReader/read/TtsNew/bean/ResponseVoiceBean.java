package com.torbedor.iReader.read.TtsNew.bean;

/**
 * A voice of a ResponseBean, kept as JSON under its id (TtsVoiceCacheUtils).
 */
public class ResponseVoiceBean {
    private String voice;

    /** The voice's id. */
    public String getVoice() {
        return voice;
    }

    public void setVoice(String voice) {
        this.voice = voice;
    }
}
