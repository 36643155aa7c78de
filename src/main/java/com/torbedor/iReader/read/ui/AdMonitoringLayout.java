/*
 * A frame layout that watches every touch passing through it without changing dispatch. For each
 * non-move event it logs the raw screen coordinates, the display size and the special-area info of
 * two ad views. On ACTION_UP it reports the tap to the page ad's area if that area is shown and
 * has a rect. Otherwise it reports to the bottom ad's area if that has a rect. Both ad views are
 * supplied through setters and may be null.
 */
package com.torbedor.iReader.read.ui;

import android.content.Context;
import android.graphics.RectF;
import android.os.Build;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.torbedor.iReader.module.idriver.ad.AdUtil;
import com.torbedor.iReader.module.idriver.ad.IAdView;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.tools.LOG;

public class AdMonitoringLayout extends FrameLayout {
    public AdMonitoringLayout(@NonNull Context context) {
        super(context);
    }

    /**
     * Children handle the event first and their result is returned unchanged. Logging therefore
     * runs after dispatch and never changes which view consumes the touch.
     */
    @Override public boolean dispatchTouchEvent(MotionEvent ev) {
        boolean consume = super.dispatchTouchEvent(ev);
        reportTouchEvent(ev);
        return consume;
    }

    public void reportTouchEvent(MotionEvent event) {
        // Move events return early, so only actions such as down, up, pointer down/up and cancel
        // are logged and checked.
        if (event.getActionMasked() == MotionEvent.ACTION_MOVE) {
            return;
        }
        StringBuilder msg = new StringBuilder();
        int pointerSize = event.getPointerCount();
        // With several pointers, the index of the pointer that caused the action is used. For
        // example, a second finger's ACTION_POINTER_DOWN at index 1 reports that finger's
        // position. A single pointer uses index 0.
        int rawIndex = pointerSize > 1 ? event.getActionIndex() : 0;
        msg.append(pointerSize).append("指");
        float x;
        float y;
        // The indexed getRawX/getRawY overloads exist only from API 29. Older versions use the
        // primary pointer's raw position even for a secondary finger's event.
        if (Build.VERSION.SDK_INT >= 29) {
            x = event.getRawX(rawIndex);
            y = event.getRawY(rawIndex);
        } else {
            x = event.getRawX();
            y = event.getRawY();
        }

        // Each bundle is fetched once and used for both the log text and the hit report below.
        Bundle pageBundle = AdUtil.getSpecialAreaBundle(pageAdView);
        Bundle bottomBundle = AdUtil.getSpecialAreaBundle(bottomAdView);
        msg.append(MotionEvent.actionToString(event.getActionMasked()))
                .append("(")
                .append("x")
                .append(x)
                .append(",")
                .append("y")
                .append(y)
                .append(")")
                .append(",")
                .append("屏幕宽高:")
                .append(PluginRely.getDisplayWidth())
                .append("-")
                .append(PluginRely.getDisplayHeight())
                .append(",")
                .append("插页特区:")
                .append(AdUtil.getSpecialAreaInfo(pageBundle))
                .append(",")
                .append("吸底特区:")
                .append(AdUtil.getSpecialAreaInfo(bottomBundle));
        LOG.APM_I(LOG.DJ_APM_SPECIAL, msg.toString());

        boolean   isShow          = AdUtil.getPageIsShow(pageBundle);
        RectF     pageRectF       = AdUtil.getSpecialAreaRectF(pageBundle);
        RectF     bottomRectF     = AdUtil.getSpecialAreaRectF(bottomBundle);
        // The page area takes precedence. The bottom area is reported only when the page area is
        // not shown or has no rect. Nothing is reported if the bottom rect is null too.
        if (event.getActionMasked() == MotionEvent.ACTION_UP){
            if (isShow && pageRectF != null){
                AdUtil.reportSpecialMutual(pageAdView,x,y,pageRectF);
            }else {
                if (bottomRectF != null){
                    AdUtil.reportSpecialMutual(bottomAdView,x,y,bottomRectF);
                }
            }
        }
    }

    /**
     * Set by setPageAdView. Null is allowed and is passed unchanged to AdUtil.
     */
    @Nullable private IAdView pageAdView;

    public void setBottomAdView(@Nullable IAdView bottomAdView) {
        this.bottomAdView = bottomAdView;
    }

    public void setPageAdView(@Nullable IAdView pageAdView) {
        this.pageAdView = pageAdView;
    }

    /**
     * Set by setBottomAdView. It is used only when the page area is not reported.
     */
    @Nullable private IAdView bottomAdView;

    public AdMonitoringLayout(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public AdMonitoringLayout(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public AdMonitoringLayout(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }
}
