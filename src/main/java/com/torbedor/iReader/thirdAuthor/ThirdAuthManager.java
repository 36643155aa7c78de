package com.torbedor.iReader.thirdAuthor;

import android.content.Context;
import android.content.Intent;

import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

/**
 * The app's link to WeChat: registers the app with it once, and hands WeChat's answers (the
 * intents of the wxapi activities) to their handler.
 */
public class ThirdAuthManager {

    /**
     * The app's id at WeChat's open platform.
     */
    public static final String WX_APP_ID = "YOUR_WX_APP_ID";

    private static ThirdAuthManager sInstance;

    private final IWXAPI wxApi;

    private ThirdAuthManager(Context context) {
        wxApi = WXAPIFactory.createWXAPI(context.getApplicationContext(), WX_APP_ID, true);
        wxApi.registerApp(WX_APP_ID);
    }

    public static synchronized ThirdAuthManager getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new ThirdAuthManager(context);
        }
        return sInstance;
    }

    public IWXAPI getWXApi() {
        return wxApi;
    }

    /**
     * Passes an intent from WeChat to handler; false when it is not WeChat's.
     */
    public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
        return wxApi.handleIntent(intent, handler);
    }
}
