/*
 * Persists an access token and its expiry in private SharedPreferences, under keys prefixed by a
 * name the caller picks. The refresh token is not stored, so a loaded token has an empty one.
 */
package com.vellelor.cata.zyts.oauth;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

public class TokenStore {

    private static final String PREFS_NAME = "Auth2_Token";
    private static final String TOKEN_SUFFIX = "_token";
    private static final String EXPIRES_SUFFIX = "_expiresTime";

    @SuppressLint("ApplySharedPref")
    public static void saveToken(Context context, String sinatoken, AccessToken accessToken) {
        SharedPreferences sharedPreferences = context.getApplicationContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString(sinatoken + TOKEN_SUFFIX, accessToken.getAccessToken());
        editor.putLong(sinatoken + EXPIRES_SUFFIX, accessToken.getExpiresTime());
        editor.commit();
    }

    public static AccessToken loadToken(Context context, String oauth2) {
        SharedPreferences sharedPreferences = context.getApplicationContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        String token = sharedPreferences.getString(oauth2 + TOKEN_SUFFIX, "");
        long expiresTime = sharedPreferences.getLong(oauth2 + EXPIRES_SUFFIX, 0);

        // An absent or empty stored token yields null; a missing expiry loads as 0.
        if (!TextUtils.isEmpty(token)) {
            AccessToken result = new AccessToken(token);
            result.setExpiresTime(expiresTime);
            return result;
        }
        return null;
    }

}
