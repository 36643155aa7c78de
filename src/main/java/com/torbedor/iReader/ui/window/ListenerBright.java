package com.torbedor.iReader.ui.window;

/**
 * Told of the changes made in a menu's brightness panel: the slider moved to a value (0-100) or
 * let go, and the night, eye-protection and system-brightness switches.
 */
public interface ListenerBright {

    void onChangeBright(float value);

    void onSeekBright(float value);

    void onSwitchNight(boolean isChecked);

    void onSwitchProtectEyes(boolean isChecked);

    void onSwitchSys(boolean checked);
}
