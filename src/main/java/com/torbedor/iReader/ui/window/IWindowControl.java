package com.torbedor.iReader.ui.window;

import android.view.View;

/**
 * A host that shows windows over a screen under ids (WindowControl).
 */
public interface IWindowControl {

    void show(int id, View view);

    void dissmiss(int id);
}
