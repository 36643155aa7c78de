/*
 * Builds and shows a modal popup around a content view supplied by a subclass, attached to the
 * current activity. show() calls createDialog, which asks the subclass for its view, detaches it
 * from any earlier parent and wraps it in a ZYDialog set up from getGravity, getAnimationId, dim
 * and full width. setupContent then fills the view before the window is shown, adjusted through
 * SystemBarUtil, and onShown fires. A static field remembers the last dialog shown, so the global
 * "dialog showing" flag is cleared only when that same dialog closes.
 */
package com.torbedor.iReader.module.driver.main.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import com.vellelor.cata.zyts.R;
import com.torbedor.iReader.app.IreaderApplication;
import com.torbedor.iReader.app.SystemBarUtil;
import com.torbedor.iReader.module.idriver.Callback;
import com.torbedor.iReader.plugin.GlobalFieldRely;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.tools.Util;
import com.torbedor.iReader.ui.view.widget.dialog.ZYDialog;

public abstract class AbstractPopupDialog  {
    public final static int DEFAULT_MODE = 0;
    public final static int ALT_MODE = DEFAULT_MODE + 1;
    public final static String TITLE_KEY = "DIALOG_TITLE_KEY";
    public final static String ID_KEY = "ID_KEY";

    protected Callback callback;
    protected ZYDialog dialog;
    /**
     * Set to antialiased black at alpha 153 of 255 in each createDialog call, so subclasses can
     * draw a dimming overlay with it.
     */
    protected Paint paint = new Paint();
    /**
     * Static, so it is shared by every instance: a dialog that closes after a newer one was shown
     * leaves the global flag alone.
     */
    private static Dialog sShownDialog;

    /**
     * Dismisses and drops the reference only when the dialog is showing; a created but hidden
     * dialog stays referenced.
     */
    public void dismissDialog() {
        Dialog dialog = this.dialog;
        if (dialog != null && dialog.isShowing()) {
            this.dialog.dismiss();
            this.dialog = null;
        }
    }

    public abstract void setupContent(Bundle bundle, Callback callback);

    public abstract View createContentView();

    public abstract void onShown();

    public void onDismissed() {
        // hook method for sub class to override and implements something when dialog dismissed.
    }

    /**
     * Each call builds a fresh dialog; if there is no content view or no current activity, nothing
     * is shown and neither setupContent nor onShown runs.
     */
    public void show(Bundle bundle, Callback callback) {
        createDialog();
        if (dialog == null) {
            return;
        }
        setupContent(bundle, callback);
        Window window = dialog.getWindow();
        SystemBarUtil.dialogWindowFocusNotAle(window);
        dialog.show();
        SystemBarUtil.dialogWindowHideNavigationBar(window);
        SystemBarUtil.dialogWindowClearFocusNotAle(window);
        // Cleared again only by the dismiss listener of this same dialog.
        GlobalFieldRely.isShowingGlobalDialog = true;
        sShownDialog = dialog;
        onShown();
    }

    public boolean isShowing() {
        if (dialog != null && dialog.isShowing()) {
            return true;
        }
        return false;
    }

    /**
     * Uses 20 dp converted to pixels for the first four radius entries and 0 for the last four,
     * which rounds only the top corners when they are read as x/y pairs from top-left clockwise.
     */
    protected Drawable createBackground() {
        Drawable drawable;
        int radius = Util.dipToPixel(IreaderApplication.getInstance(), 20);
        float[] outRads = new float[]{radius, radius, radius, radius, 0, 0, 0, 0};
        int BG_COLOR = IreaderApplication.getInstance().getResources().getColor(com.kwad.sdk.R.color.white);
        drawable = Util.getShapeRoundBg(0, 0, outRads, BG_COLOR);
        return drawable;
    }

    public int getGravity() {
        return Gravity.BOTTOM;
    }

    public int getAnimationId() {
        return R.style.animation_default_dialog_buttom;
    }

    private void createDialog() {
        View contentView = createContentView();
        Activity activity = PluginRely.getCurrActivity();
        if (contentView == null || activity == null) {
            return;
        }
        // A view reused across shows can still be attached to the previous dialog's window, and
        // Android refuses to add a child that already has a parent.
        if (contentView.getParent() != null) {
            ((ViewGroup) contentView.getParent()).removeView(contentView);
        }
        paint.setAntiAlias(true);
        paint.setColor(Color.argb((int)(153f), 0x00, 0x00, 0x00));
        dialog = ZYDialog.newDialog(activity).setTheme(R.style.tts_bottom_Dialog).setWindowFormat(PixelFormat.TRANSLUCENT)
                .setAnimationId(getAnimationId()) // 设置动画
                .setGravity(getGravity())
                .setTransparent(true)
                .setDimAmount(0.45f)
                .setCanceledOnTouchOutside(true)
                .setWindowWidth(-1) // dialog占满宽
                .create();
        Drawable background = createBackground();
        if (background != null) {
            contentView.setBackground(background);
        }
        dialog.setContentView(contentView);
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                // The parameter shadows the field, so this compares the dialog actually being
                // dismissed with the last one shown.
                if (sShownDialog == dialog) {
                    GlobalFieldRely.isShowingGlobalDialog = false;
                    sShownDialog = null;
                }
                // If show() has put up a newer dialog on this instance, the hook is skipped for
                // the older one.
                if (!isShowing()) {
                    onDismissed();
                }
            }
        });
    }
}
