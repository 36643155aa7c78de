package com.torbedor.iReader.read.TtsNew.floatView;

/**
 * Operations a floating player exposes: dragging, binding book info, progress and text updates,
 * and the show, hide and release events.
 */
public interface FloatingViewActions {

    void setDraggable(boolean draggable);

    void setListener(FloatBookInfo bookInfo);

    boolean isAvailable();

    void onStart();

    void onProgress(float progress);

    void onTextChanged(String text);

    void onHidden();

    void onRelease();

    void onShow();

    void onDismiss();

    void updateNightMode();
}
