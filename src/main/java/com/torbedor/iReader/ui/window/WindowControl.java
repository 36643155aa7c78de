package com.torbedor.iReader.ui.window;

import android.app.Activity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The windows (menus, panels) a screen shows over its content, each under an id. Keys reach the
 * last shown window first: Back closes it.
 */
public class WindowControl {
    private final Activity mActivity;
    private final LinkedHashMap<Integer, View> mWindows = new LinkedHashMap<>();

    public WindowControl(Activity activity) {
        mActivity = activity;
    }

    /** Shows view over the screen's content under id (replacing the window of that id). */
    public void show(int id, View view) {
        dissmiss(id);
        ViewGroup content = (ViewGroup) mActivity.findViewById(android.R.id.content);
        content.addView(view, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        mWindows.put(id, view);
    }

    public void dissmiss(int id) {
        View view = mWindows.remove(id);
        if (view != null && view.getParent() instanceof ViewGroup) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
    }

    public boolean isShowing(int id) {
        return mWindows.containsKey(id);
    }

    /** True when the key was taken by a shown window: Back (on release) closes the last one. */
    public boolean dispathKey(KeyEvent event) {
        if (mWindows.isEmpty() || event.getKeyCode() != KeyEvent.KEYCODE_BACK) {
            return false;
        }
        if (event.getAction() == KeyEvent.ACTION_UP) {
            Integer last = null;
            for (Map.Entry<Integer, View> e : mWindows.entrySet()) {
                last = e.getKey();
            }
            dissmiss(last);
        }
        return true;
    }
}
