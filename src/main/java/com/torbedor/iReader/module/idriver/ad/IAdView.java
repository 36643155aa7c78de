package com.torbedor.iReader.module.idriver.ad;

import android.os.Bundle;

import com.torbedor.iReader.module.idriver.Callback;

/**
 * An ad slot placed on a screen. loadAd returns false when no ad will show.
 */
public interface IAdView {

    boolean loadAd();

    void transact(Bundle bundle, Callback callback);

    void startNightAnim();

    void onDestroy();
}
