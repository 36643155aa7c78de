/*
 * Holds an OAuth access token, an optional refresh token and an absolute expiry time in epoch
 * milliseconds. A token comes from a JSON token reply via parseJson, from a Bundle via fromBundle,
 * or from a plain token string. toBundle writes the expiry as an absolute time that fromBundle
 * reads back unchanged, so the two form a round trip.
 */
package com.vellelor.cata.zyts.oauth;

import android.os.Bundle;
import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class AccessToken {
    private String accessToken = "";
    private String refreshToken = "";
    /**
     * Absolute expiry in epoch milliseconds; 0 means no expiry was set, and fromBundle treats 0 as
     * absent.
     */
    private long expiresTime = 0;

    /**
     * Used only by parseJson, which fills the fields through the setters.
     */
    private AccessToken() {
    }

    public AccessToken(String accessToken) {
        this.accessToken = accessToken;
    }

    /**
     * 设置 accessToken
     *
     * @param accessToken accessToken
     */
    public void setAccessToken(String accessToken) {
        this.accessToken = accessToken;
    }

    /**
     * 设置过期时间
     *
     * @param expires 有效期（秒）
     */
    public void setExpiresIn(String expires) {
        // Null or the exact string "0" leaves expiresTime untouched, and non-numeric input is
        // logged and also ignored. Example: "3600" read at current time T ms sets T + 3,600,000.
        if (expires != null && !expires.equals("0")) {
            try {
                setExpiresTime(System.currentTimeMillis() + Long.parseLong(expires) * 1000);
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 设置过期时间
     *
     * @param time 过期时间
     */
    public void setExpiresTime(long time) {
        this.expiresTime = time;
    }

    public void setRefreshToken(String refreshToken) {
        this.refreshToken = refreshToken;
    }

    /**
     * 判断 accessToken 是否有效
     *
     * @return 是否有效标志
     */
    public boolean isSessionValid() {
        // Only emptiness of the access token is checked; expiresTime is not consulted.
        return !TextUtils.isEmpty(accessToken);
    }

    public static AccessToken parseJson(String token) {
        // A string without any '{' cannot be a JSON object, so it is rejected before parsing.
        if (token == null || token.indexOf("{") < 0) {
            return null;
        }

        try {
            AccessToken accessToken = new AccessToken();
            JSONObject json = new JSONObject(token);

            // optString yields "" for a missing key, so a reply without access_token gives a token
            // whose isSessionValid is false rather than null.
            String accessTokenV = json.optString(OAuthKeys.ACCESS_TOKEN);
            String refreshToken = json.optString(OAuthKeys.REFRESH_TOKEN);
            String expires = json.optString(OAuthKeys.EXPIRES_IN);

            accessToken.setAccessToken(accessTokenV);

            if (!TextUtils.isEmpty(refreshToken)) {
                accessToken.setRefreshToken(refreshToken);
            }

            if (!TextUtils.isEmpty(expires)) {
                accessToken.setExpiresIn(expires);
            }
            return accessToken;
        } catch (JSONException e) {
            return null;
        }
    }

    public static AccessToken fromBundle(Bundle bundle) {
        if (bundle != null) {
            String access_token = bundle.getString(OAuthKeys.ACCESS_TOKEN);
            String refresh_token = bundle.getString(OAuthKeys.REFRESH_TOKEN);
            // getLong returns 0 when the key is absent, and the check below treats that as no
            // expiry.
            long expires_in = bundle.getLong(OAuthKeys.EXPIRES_IN);
            if (!TextUtils.isEmpty(access_token)) {
                AccessToken accessToken = new AccessToken(access_token);
                if (!TextUtils.isEmpty(refresh_token)) {
                    accessToken.setRefreshToken(refresh_token);
                }
                // A non-zero value is the absolute expiry in milliseconds, as written by toBundle.
                if (0 != expires_in) {
                    accessToken.setExpiresTime(expires_in);
                }
                return accessToken;
            }
        }
        return null;
    }

    public static Bundle toBundle(AccessToken obj) {
        Bundle b = new Bundle();
        b.putString(OAuthKeys.ACCESS_TOKEN, obj.getAccessToken());
        b.putString(OAuthKeys.REFRESH_TOKEN, obj.getRefreshToken());
        // Stored under the expires_in key but as the absolute expiry, not as a duration in
        // seconds; obj must be non-null.
        b.putLong(OAuthKeys.EXPIRES_IN, obj.getExpiresTime());
        return b;
    }

    /**
     * 获取 accessToken
     *
     * @return accessToken
     */
    public String getAccessToken() {
        return accessToken;
    }

    /**
     * 获取具体过期时间
     *
     * @return 过期时间时间戳
     */
    public long getExpiresTime() {
        return expiresTime;
    }

    /**
     * 获取刷新 token
     *
     * @return refreshToken
     */
    public String getRefreshToken() {
        return refreshToken;
    }
}
