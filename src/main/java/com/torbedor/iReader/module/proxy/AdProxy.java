package com.torbedor.iReader.module.proxy;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;

import com.torbedor.iReader.module.idriver.Callback;
import com.torbedor.iReader.module.idriver.ad.IAdPosManager;
import com.torbedor.iReader.module.idriver.ad.IAdView;

/**
 * The ad module. No ad SDK is here: no ad view is made, and every request is answered with "no ad"
 * (see Proxy.transact), which the callers treat as an ad that did not load.
 */
public class AdProxy extends Proxy {

    private static final String TAG = "AdProxy";
    public static final String MODULE_ID = "pluginwebdiff_ad";

    @Override
    public String getModuleId() {
        return MODULE_ID;
    }

    @Override
    protected Bundle noModuleReply(Bundle request) {
        Bundle reply = super.noModuleReply(request);
        reply.putBoolean("COMMAND_AD_WALL_IS_SHOW", false);
        reply.putBoolean("param_video_is_available", false);
        return reply;
    }

    /**
     * Returns null: no ad view for position.
     */
    public IAdView getAdView(Activity activity, Handler handler, String position) {
        Log.i(TAG, "getAdView " + position + ": no ad SDK here, no ad");
        return null;
    }

    /**
     * Returns null: no ad view for position.
     */
    public IAdView getAdView(String position, Context context) {
        Log.i(TAG, "getAdView " + position + ": no ad SDK here, no ad");
        return null;
    }

    /**
     * Returns null: no manager for ad position position.
     */
    public IAdPosManager getAdPosManager(Activity activity, Handler handler, String position) {
        Log.i(TAG, "getAdPosManager " + position + ": no ad SDK here, no ad");
        return null;
    }

    /**
     * Asks for the ad strategy of the user; the reply says there is none.
     */
    public void loadAdStrategy(String userName, Callback callback) {
        Bundle request = new Bundle();
        request.putString("transact_command", "load_ad_strategy");
        transact(request, callback);
    }

    public void reportRewardVideoMonitor(String step, String type, String bookId, String uid, long duration) {
        Log.i(TAG, "reward video monitor " + step + " " + type + " book " + bookId + ": no ad SDK here, not reported");
    }
}
