// Stand-in for the app's component API module (com.dj.api, not in the tree): the loading/empty/error state page, made by a Factory registered with IMgr.
package com.dj.api.component.ui;

import android.view.View;
import android.view.ViewGroup;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

public interface EmptyUI {
    void onLoading();

    void pauseLoading();

    void onNone();

    void onError();

    void hide();

    /** The state view now shown, or null while hidden. */
    View getShowingView();

    void setLoadingTipText(String text);

    void setNoneTipText(String text);

    void setErrorBtnText(String text);

    void onErrorClick(Function1<EmptyUI, Unit> onClick);

    interface Factory {
        EmptyUI create(ViewGroup parent);
    }
}
