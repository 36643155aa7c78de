package com.torbedor.iReader.read.TtsNew.bean;

import java.util.ArrayList;

/**
 * The server's answer to which voices may read a book: whether it is supported, under which
 * scheme, and the voices (TtsVoiceCacheUtils keeps it per book).
 */
public class ResponseBean {
    private boolean support;
    private String scheme;
    private ArrayList<ResponseVoiceBean> voices;

    public boolean isSupport() {
        return support;
    }

    public void setSupport(boolean support) {
        this.support = support;
    }

    public String getScheme() {
        return scheme;
    }

    public void setScheme(String scheme) {
        this.scheme = scheme;
    }

    public ArrayList<ResponseVoiceBean> getVoices() {
        return voices;
    }

    public void setVoices(ArrayList<ResponseVoiceBean> voices) {
        this.voices = voices;
    }
}
