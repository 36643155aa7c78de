package com.torbedor.iReader.app.identity.account.config;

import android.content.Context;
import android.content.SharedPreferences;

import com.torbedor.iReader.app.APP;

import app.config.AppConfig;

/**
 * The platform credentials that the account requests carry: the app id (X-AppId, p29), the
 * signing secret, and the RSA public key with which phone numbers and AES keys are encrypted.
 * They come from the build's AppConfig; a deployment can override each in the "zy_platform"
 * preferences, which initConfig reads at start-up.
 */
public class ZYPlatformUtil {

    public static final String PREFS = "zy_platform";
    public static final String KEY_APP_ID = "app_id";
    public static final String KEY_SECRET = "secret";
    public static final String KEY_RSA_PUB = "rsa_pub_key";

    /** The platform's public key (the same RSA_PUB that Account decodes the stored account with). */
    public static final String DEFAULT_RSA_PUB = "MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQCAqSnnZ9BVOZjIMTkATIn29nM0hLOsQsXlPbqrGE4CUmDCncVBHdkfEIF73tSKjhYfLuPH1gDtHRKeCC1DQ4uYJL83oeHtXSldGUlfuv9rh0Q/2Hxl3iG8TUc1drTKTZFfkQWWseTb3vAx8Ggse9xZNTjI6enOEjNyGlAIF+RKrwIDAQAB";

    private static volatile String sAppId = AppConfig.appKey;
    private static volatile String sSecret = AppConfig.appSecret;
    private static volatile String sRsaPubKey = DEFAULT_RSA_PUB;

    public static void initConfig() {
        Context context = APP.getAppContext();
        if (context == null) {
            return;
        }
        SharedPreferences sp = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        sAppId = sp.getString(KEY_APP_ID, AppConfig.appKey);
        sSecret = sp.getString(KEY_SECRET, AppConfig.appSecret);
        sRsaPubKey = sp.getString(KEY_RSA_PUB, DEFAULT_RSA_PUB);
    }

    public static String getAPPId() {
        return sAppId;
    }

    public static String getSecret() {
        return sSecret;
    }

    public static String getZysidRSAPubKey() {
        return sRsaPubKey;
    }
}
