package com.torbedor.iReader.thirdAuthor;

/**
 * What a third-party sign-in gives back: the user's id on the platform (empty when the platform
 * gives only a code), the token (or the one-time code that the server trades for one), and when
 * it expires (ms, 0 when unknown).
 */
public class AuthInfo {
    public String openId = "";
    public String accessToken;
    public long expiresAt;
}
