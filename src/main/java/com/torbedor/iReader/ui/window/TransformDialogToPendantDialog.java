/*
 * A title-less dialog on a transparent window whose content frame holds the picture, 280 dp wide
 * and centred, and a 24 dp close mark in the top-right corner. A tap on the picture, a tap on the
 * close mark and Back all go through dismissWithAnim. That method acts only once: it tells the
 * ITransformDialogDismiss first, then either dismisses at once or moves the frame towards the
 * point set by setTargetLocation and dismisses when the move ends.
 */
package com.torbedor.iReader.ui.window;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.tools.Util;
import com.torbedor.iReader.ui.fetcher.PendantInfo;

/**
 * The pendant's picture shown as a dialog (弹窗转挂件): a tap on the picture opens the pendant's
 * page; when the dialog goes (closed, or after its time), it shrinks and flies to the pendant's
 * place on the screen (setTargetLocation), where the pendant then stays.
 */
public class TransformDialogToPendantDialog extends Dialog {

    /**
     * The length of the flight animation, in milliseconds.
     */
    private static final long FLY_DURATION = 400;

    private final Activity mActivity;
    private final PendantInfo mPendantInfo;
    private final FrameLayout mContent;
    private ITransformDialogDismiss mSelfDismissListener;
    private int[] mTargetLocation;
    /**
     * Set on the first dismissWithAnim call and never cleared, so a second tap or a Back press
     * during the flight does nothing.
     */
    private boolean mHasDoDismiss;

    public TransformDialogToPendantDialog(Activity activity, Bitmap bitmap, PendantInfo pendantInfo) {
        super(activity);
        mActivity = activity;
        mPendantInfo = pendantInfo;
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        mContent = new FrameLayout(activity);
        ImageView imageView = new ImageView(activity);
        imageView.setImageBitmap(bitmap);
        imageView.setAdjustViewBounds(true);
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without pendant info or a jump URL, the tap just closes the dialog.
                if (mPendantInfo != null && mPendantInfo.getJumpUrl() != null) {
                    Bundle bundle = new Bundle();
                    bundle.putBoolean("newActivity", true);
                    PluginRely.startActivityOrFragment(mActivity, mPendantInfo.getJumpUrl(), bundle);
                }
                // Passes false, so after opening the page the dialog goes at once, with no flight.
                dismissWithAnim(false);
            }
        });
        mContent.addView(imageView, new FrameLayout.LayoutParams(Util.dipToPixel2(280),
                FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        TextView closeView = new TextView(activity);
        closeView.setText("\u00d7");
        closeView.setTextColor(Color.WHITE);
        closeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissWithAnim(true);
            }
        });
        mContent.addView(closeView, new FrameLayout.LayoutParams(Util.dipToPixel2(24), Util.dipToPixel2(24),
                Gravity.TOP | Gravity.RIGHT));
        setContentView(mContent);
        if (getWindow() != null) {
            getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
        // An outside touch does not close the dialog, so it leaves through the close mark, Back or
        // the picture.
        setCanceledOnTouchOutside(false);
    }

    public void setSelfDismissListener(ITransformDialogDismiss listener) {
        mSelfDismissListener = listener;
    }

    /** Where on the screen the pendant sits (x, y): the dialog flies there when it goes. */
    public void setTargetLocation(int[] location) {
        // Read as [0] = x and [1] = y in screen pixels; the array is kept by reference, not
        // copied.
        mTargetLocation = location;
    }

    /** Whether the dialog has begun to go. */
    public boolean isHasDoDismiss() {
        return mHasDoDismiss;
    }

    @Override
    public void onBackPressed() {
        dismissWithAnim(true);
    }

    /** Lets the dialog go; with hasAnim it first flies to the pendant's place. */
    public void dismissWithAnim(boolean hasAnim) {
        if (mHasDoDismiss) {
            return;
        }
        mHasDoDismiss = true;
        if (mSelfDismissListener != null) {
            mSelfDismissListener.beforeDismiss(hasAnim);
        }
        // The dialog is dismissed plainly when no flight was asked for, when no target was set, or
        // when the dialog is not showing.
        if (!hasAnim || mTargetLocation == null || !isShowing()) {
            dismiss();
            return;
        }
        int[] location = new int[2];
        mContent.getLocationOnScreen(location);
        // The delta moves the frame's centre onto the target. For example, a frame at x 100 with
        // width 600 has its centre at 400; with target x 950, dx is 550. The scale pivots default
        // to the view's centre, so the centre ends on the target.
        float dx = mTargetLocation[0] - (location[0] + mContent.getWidth() / 2f);
        float dy = mTargetLocation[1] - (location[1] + mContent.getHeight() / 2f);
        // Shrinks the frame to a tenth of its size and fades it out while it moves.
        mContent.animate().translationX(dx).translationY(dy).scaleX(0.1f).scaleY(0.1f).alpha(0f)
                .setDuration(FLY_DURATION).withEndAction(new Runnable() {
                    @Override
                    public void run() {
                        // dismiss() is public and can still be called while the flight runs, so
                        // the end action checks isShowing first.
                        if (isShowing()) {
                            dismiss();
                        }
                    }
                }).start();
    }
}
