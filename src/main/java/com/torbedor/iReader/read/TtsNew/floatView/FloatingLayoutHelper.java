package com.torbedor.iReader.read.TtsNew.floatView;

import android.app.Activity;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.FrameLayout;

import com.torbedor.iReader.app.APP;

/**
 * Puts a floating layout (the reading menu's listen entrance) over the current screen, at its
 * right edge above the bottom margin, and takes it off again.
 */
public class FloatingLayoutHelper {

    private static final FloatingLayoutHelper INSTANCE = new FloatingLayoutHelper();

    private FloatingLayoutHelper() {
    }

    public static FloatingLayoutHelper getInstance() {
        return INSTANCE;
    }

    /** Shows layout over the current activity's content; a null layout or none current is skipped. */
    public void addLayout(FloatingLayout layout) {
        Activity activity = APP.getCurrActivity();
        if (layout == null || activity == null || layout.getParent() != null) {
            return;
        }
        ViewGroup content = (ViewGroup) activity.findViewById(android.R.id.content);
        if (content == null) {
            return;
        }
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.END | Gravity.BOTTOM);
        params.rightMargin = FloatingLayout.EDGE_MARGIN;
        params.bottomMargin = FloatingLayout.BOTTOM_MARGIN;
        content.addView(layout, params);
        layout.onShow();
    }

    public void removeLayout(FloatingLayout layout) {
        if (layout == null) {
            return;
        }
        ViewParent parent = layout.getParent();
        if (parent instanceof ViewGroup) {
            ((ViewGroup) parent).removeView(layout);
            layout.onDismiss();
        }
    }
}
