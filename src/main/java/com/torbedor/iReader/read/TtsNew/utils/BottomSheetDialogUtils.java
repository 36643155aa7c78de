/*
 * Shows one bottom-anchored dialog at a time through a shared singleton. The caller's view is
 * placed in a reusable vertical wrapper, optionally followed by a close row. Each show detaches
 * the view from any old parent, dismisses the previous dialog, builds a new full-width translucent
 * dialog and attaches the wrapper. The cached dialog, wrapper and close row are shared across
 * calls, and they are cleared only when the dialog that is still current is dismissed. Callers
 * show through showBottomDialog or showBottomDialogWithClose, query isBottomDialogShowing, and
 * close with dismissDialog.
 */
package com.torbedor.iReader.read.TtsNew.utils;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.kwad.sdk.R;
import com.torbedor.analytics.SensorsDataAutoTrackHelper;
import com.torbedor.analytics.SensorsDataInstrumented;
import com.torbedor.iReader.View.box.NightShadowRoundLinearLayout;
import com.torbedor.iReader.app.IreaderApplication;
import com.torbedor.iReader.tools.Util;
import com.torbedor.iReader.ui.view.widget.dialog.ZYDialog;

public class BottomSheetDialogUtils {
    /**
     * Wrapper reused across shows until a dismiss clears it; it holds the caller's view and, when
     * asked, the close row below it.
     */
    private LinearLayout llWrap;
    private LinearLayout llClose;
    /**
     * The dialog currently shown, or null; both dismissDialog and the dismiss listener reset it.
     */
    private ZYDialog mBottomDialog;
    /**
     * Volatile so that the double-checked lock in instance() publishes a fully constructed object
     * to other threads.
     */
    private static volatile BottomSheetDialogUtils instance;

    public interface OnDismissListener {
        public void onDismiss();
    }

    /**
     * The first check skips locking once the instance exists; the second check, inside the lock,
     * stops two racing threads from both constructing one.
     */
    public static BottomSheetDialogUtils instance() {
        if (instance == null) {
            synchronized (BottomSheetDialogUtils.class) {
                if (instance == null) {
                    instance = new BottomSheetDialogUtils();
                }
            }
        }
        return instance;
    }

    /**
     * Nulling right after dismiss makes isBottomDialogShowing report false at once, and the
     * dismiss listener's null check still treats this dialog as current.
     */
    public void dismissDialog() {
        if (mBottomDialog != null) {
            mBottomDialog.dismiss();
            mBottomDialog = null;
        }
    }

    public boolean isBottomDialogShowing() {
        if (mBottomDialog == null) return false;
        return mBottomDialog.isShowing();
    }

    public void showBottomDialog(View v, Context mContext, OnDismissListener dismissListener) {
        showSheetDialog(v, false, mContext, dismissListener);
    }

    /**
     * No dismiss listener is passed here, so only the internal cleanup runs when this dialog
     * closes.
     */
    public void showBottomDialogWithClose(View v, Context mContext) {
        showSheetDialog(v, true, mContext, null);
    }

    private void showSheetDialog(View v, boolean isShowClose, Context mContext, OnDismissListener dismissListener) {
        // With no view or context the call returns without showing anything, and any previous
        // dialog stays open.
        if (v == null || mContext == null) return;
        // A view can have only one parent, and Android's addView throws if the child is still
        // attached, so the view is detached before llWrap.addView below.
        if (v.getParent() != null) {
            ((ViewGroup) v.getParent()).removeView(v);
        }
        // The old dialog is closed but not nulled here; the field is overwritten by the new dialog
        // on the next statement.
        if (mBottomDialog != null) {
            mBottomDialog.dismiss();
        }
        mBottomDialog = ZYDialog.newDialog(mContext)
                .setTheme(com.vellelor.cata.zyts.R.style.tts_bottom_Dialog)
                .setWindowFormat(PixelFormat.TRANSLUCENT)
                .setAnimationId(com.vellelor.cata.zyts.R.style.animation_default_dialog_buttom)
                .setGravity(Gravity.BOTTOM)
                .setTransparent(true)
                .setDimAmount(0.45f)
                .setWindowWidth(ViewGroup.LayoutParams.MATCH_PARENT)
                .create();
        // Corners and background are set only when the wrapper is created; later shows reuse the
        // styled wrapper.
        if (llWrap == null) {
            llWrap = new NightShadowRoundLinearLayout(mContext);
            llWrap.setOrientation(LinearLayout.VERTICAL);
            ((NightShadowRoundLinearLayout) llWrap).setCorners(Util.dipToPixel2(27), 3);
            llWrap.setBackground(getBottomSheetBg());
        }
        // Drops the previous caller view and close row, so the wrapper holds only this call's
        // content.
        llWrap.removeAllViews();
        // The wrapper may still be attached to the previous dialog's window, which would block
        // setContentView.
        if (llWrap.getParent() != null) {
            ((ViewGroup) llWrap.getParent()).removeView(llWrap);
        }
        llWrap.addView(v);
        if (isShowClose) {
            // The close row is built once and reused; removeAllViews above has already detached it
            // from its old position.
            if (llClose == null) {
                llClose = getCloseView(mContext);
            }
            llWrap.addView(llClose);
        }
        mBottomDialog.setContentView(llWrap);
        mBottomDialog.show();
        // On dismiss, unless a newer dialog has replaced this one, the caller's listener runs
        // first. The cached dialog, wrapper and close row are then cleared, so the next show
        // rebuilds them.
        final ZYDialog shownDialog = mBottomDialog;
        mBottomDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                if (mBottomDialog == null || mBottomDialog == shownDialog) {
                    if (dismissListener != null) dismissListener.onDismiss();
                    releaseResourcesOnDismiss();
                }
            }
        });
    }

    /**
     * Because the wrapper and close row are dropped, the next show rebuilds them with the context
     * passed to that call.
     */
    private void releaseResourcesOnDismiss() {
        mBottomDialog = null;
        llWrap = null;
        llClose = null;
    }

    /**
     * Builds a vertical row: a 0.67dp divider, then a centered 15sp label with 18dp margins above
     * and below it. A click anywhere in the row dismisses the current dialog.
     */
    private LinearLayout getCloseView(Context context) {
        LinearLayout closeLayout = new LinearLayout(context);
        closeLayout.setOrientation(LinearLayout.VERTICAL);
        closeLayout.setGravity(Gravity.CENTER_HORIZONTAL);
        View divider = new View(context);
        divider.setBackgroundColor(context.getResources().getColor(com.vellelor.cata.zyts.R.color.default_divider_color));
        closeLayout.addView(divider, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, Util.dipToPixel2(0.67f)));

        TextView textClose = new TextView(context);
        textClose.setText("关闭");
        textClose.setTextSize(15);
        textClose.setTextColor(context.getResources().getColor(com.vellelor.cata.zyts.R.color.color_333333));
        LinearLayout.LayoutParams textParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        textParams.topMargin = Util.dipToPixel2(18);
        textParams.bottomMargin = Util.dipToPixel2(18);
        closeLayout.addView(textClose, textParams);
        closeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                // Dismisses first, then reports the click to analytics.
                dismissDialog();
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
        return closeLayout;
    }

    /**
     * Eight radius values are passed in pairs; the first four get the 28dp radius and the last
     * four get zero, on a white fill.
     */
    private Drawable getBottomSheetBg() {
        int radius = Util.dipToPixel2(28);
        float[] r = new float[8];
        r[0] = radius;
        r[1] = radius;
        r[2] = radius;
        r[3] = radius;
        r[4] = 0f;
        r[5] = 0f;
        r[6] = 0f;
        r[7] = 0f;
        return Util.getShapeRoundBg(0, 0, r, IreaderApplication.getInstance().getResources().getColor(R.color.white));
    }
}
