package com.torbedor.iReader.read.TtsNew.floatView;

import android.app.Activity;

/**
 * Operations a floating player exposes: state updates, binding book info, and showing within an
 * activity.
 */
public interface FloatingViewActions {


    void setLoading(boolean loading);

    void setPlaying(boolean playing);

    void setProgress(float progress);

    void onRelease();

    void updateNightMode();

    void setBookName(String bookName);


    void bind(FloatBookInfo bookInfo);


    void attach(Activity activity);

    void show(Activity activity);


    void hide();
}
