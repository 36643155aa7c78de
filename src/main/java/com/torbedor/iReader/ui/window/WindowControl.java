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
 * last shown window first: Back closes it. An AbsWindow is built, shown with its enter animation
 * and closed with its close animation; it may also close itself (a pick, a touch outside it).
 */
public class WindowControl implements IWindowControl {
    /** The id the reading page shows its menu under. */
    private static final int ID_READ_MENU = 900000000;

    private final Activity mActivity;
    private final LinkedHashMap<Integer, View> mWindows = new LinkedHashMap<>();

    public WindowControl(Activity activity) {
        mActivity = activity;
    }

    /** Shows view over the screen's content under id (replacing the window of that id). */
    @Override
    public void show(int id, View view) {
        dissmiss(id);
        AbsWindow window = view instanceof AbsWindow ? (AbsWindow) view : null;
        if (window != null) {
            window.mWindowControl = this;
            window.build(id);
        }
        ViewGroup content = (ViewGroup) mActivity.findViewById(android.R.id.content);
        content.addView(view, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        mWindows.put(id, view);
        if (window != null) {
            if (window.mEnableAnimation) {
                window.onEnterAnimation();
            }
            if (window.mListenerWindowStatus != null) {
                window.mListenerWindowStatus.onOpened(id);
            }
        }
    }

    @Override
    public void dissmiss(int id) {
        View view = mWindows.remove(id);
        if (view instanceof AbsWindow) {
            ((AbsWindow) view).close();
        } else if (view != null && view.getParent() instanceof ViewGroup) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
    }

    public boolean isShowing(int id) {
        return mWindows.containsKey(id);
    }

    /** The reading menu may open only while no window shows. */
    public boolean canOpenMenu() {
        return mWindows.isEmpty();
    }

    /** The reading menu shows, so a tap on the page closes it. */
    public boolean canCloseMenu() {
        return isShowing(ID_READ_MENU);
    }

    /** A shown window left the screen on its own: it no longer shows under id. */
    void onWindowClosed(int id, AbsWindow window) {
        if (mWindows.get(id) == window) {
            mWindows.remove(id);
        }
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
