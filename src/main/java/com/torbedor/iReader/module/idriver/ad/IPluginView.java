package com.torbedor.iReader.module.idriver.ad;

import android.os.Bundle;

import com.torbedor.iReader.module.idriver.Callback;

/**
 * A view that a module plug-in puts into a page (the reader's chapter-end, reward and count-down
 * views): commands to it go through transact, and it follows the page's life.
 */
public interface IPluginView {
    Bundle transact(Bundle bundle, Callback callback);

    void onResume();

    void onPause();

    void onDestroy();
}
