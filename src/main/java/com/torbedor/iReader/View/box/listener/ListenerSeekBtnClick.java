package com.torbedor.iReader.View.box.listener;

/**
 * Takes over the step buttons of a seek bar: given the bar's progress and the step, the listener
 * decides what happens. isDownKey: the step would pass the bar's maximum; isUpKey: it would go
 * below 0.
 */
public interface ListenerSeekBtnClick {
    void onClick(int progress, int step, boolean isDownKey, boolean isUpKey);
}
