package com.torbedor.iReader.voice.entity;

/**
 * What playing a downloaded chapter needs beside its file: its play token and address, kept in
 * the chapter's token and asset files.
 */
public class AlbumAssetBean {
    public int mAlbumId;
    public int mAudioId;
    public String mToken;
    /** How the token is to be read; "3" for a token kept as plain text. */
    public String mTokenType;
    public String mUrl;
    public int mQuality;
    public String mVipCode;
    public int mStatus;
}
