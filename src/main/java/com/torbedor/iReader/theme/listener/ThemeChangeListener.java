package com.torbedor.iReader.theme.listener;

/**
 * Told how a change of the app's theme (skin) goes.
 */
public interface ThemeChangeListener {
    void onStart();

    void onFailed();

    void onSuccess();
}
