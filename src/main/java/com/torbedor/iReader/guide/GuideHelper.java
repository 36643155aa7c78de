package com.torbedor.iReader.guide;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.torbedor.iReader.DB.SPHelperTemp;
import com.torbedor.iReader.tools.Util;
import com.vellelor.cata.zyts.R;

/**
 * Shows a new-user guide over the screen: a dimmed layer with the guide's hint placed at the point
 * it explains (or at the bottom, above the tab bar, when no point is given). A tap closes it.
 * Shown guides are marked under their key (the flag GuideStateManager reads), so each shows once.
 */
public class GuideHelper {
    private PopupWindow popup;
    private View anchor;
    private int[] location;
    private TextView hintView;

    /** Shows guide key over parent, at the bottom of the screen. */
    public void showGuide(Activity activity, View parent, String key) {
        show(activity, parent, null, key);
    }

    public void show(Activity activity, View parent, String key) {
        show(activity, parent, null, key);
    }

    /** location: the point in the window that the guide explains (x, y); null for none. */
    public void show(Activity activity, View parent, int[] location, String key) {
        if (parent == null || isShowing()) {
            return;
        }
        Context context = activity != null ? activity : parent.getContext();
        if (context instanceof Activity && ((Activity) context).isFinishing()) {
            return;
        }
        SPHelperTemp.getInstance().setBoolean(key, true);
        this.anchor = parent;
        this.location = location;
        FrameLayout layer = new FrameLayout(context);
        layer.setBackgroundColor(0x99000000);
        hintView = new TextView(context);
        hintView.setText(hintOf(context, key));
        hintView.setTextColor(0xFFFFFFFF);
        hintView.setTextSize(15);
        int padding = Util.dipToPixel(context, 12);
        hintView.setPadding(padding, padding, padding, padding);
        layer.addView(hintView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        placeHint();
        layer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        popup = new PopupWindow(layer, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
        popup.setBackgroundDrawable(new ColorDrawable(0));
        popup.setOutsideTouchable(true);
        popup.showAtLocation(parent, Gravity.NO_GRAVITY, 0, 0);
    }

    private static String hintOf(Context context, String key) {
        int id = context.getResources().getIdentifier("guide_hint_" + key, "string", context.getPackageName());
        return context.getString(id != 0 ? id : R.string.guide_hint_default);
    }

    /** Puts the hint at the guide's point, or at the bottom when it has none. */
    private void placeHint() {
        FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) hintView.getLayoutParams();
        if (location != null && location.length >= 2) {
            lp.gravity = Gravity.TOP | Gravity.LEFT;
            lp.leftMargin = Math.max(0, location[0]);
            lp.topMargin = Math.max(0, location[1]);
        } else {
            lp.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
            lp.bottomMargin = anchor != null ? anchor.getResources().getDimensionPixelSize(R.dimen.main_tab_height) : 0;
        }
        hintView.setLayoutParams(lp);
    }

    /** Places the hint again (after the explained view moved). */
    public void refreshGuide() {
        if (isShowing()) {
            placeHint();
        }
    }

    public boolean isShowing() {
        return popup != null && popup.isShowing();
    }

    public void dismiss() {
        if (popup != null) {
            popup.dismiss();
            popup = null;
        }
    }
}
