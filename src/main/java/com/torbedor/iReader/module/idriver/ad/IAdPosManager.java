package com.torbedor.iReader.module.idriver.ad;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import com.torbedor.iReader.module.idriver.Callback;

/**
 * One ad position of the ad module (e.g. the reader's video positions): its view, what happens
 * when it shows and goes, and the commands (transact) the page sends it, answered through the
 * callback.
 */
public interface IAdPosManager {
    void onDestroy();

    void setExtras(Bundle extras);

    View getAdView(Activity currentActivity, Bundle adPosBundle);

    Bundle onAdShow(Activity activity, Bundle extras);

    Bundle onAdDismiss(Activity activity, Bundle extras);

    VideoDrawingCacheEntity getAdVideoDrawingCache(Activity currentActivity, Bundle adPosBundle);

    boolean isVideoAd(Activity currentActivity, Bundle adPosBundle);

    Bundle needShowAd(Bundle bundle);

    Bundle transact(Bundle uiBundle, Callback adCallback);

    Object transactObject(int id, Object arg, Callback adCallback);
}
