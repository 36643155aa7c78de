/*
 * Popup view that inflates a layout with a title bar, a close button and a WindowWebView, and
 * slides up from the bottom of its parent. This class does not remove the window on a close
 * request. The close button, outside touches and some clicks all call the OnCloseListener, and the
 * caller decides what to do. "Outside" means outside touchArea, which updateTouchArea sets. The
 * touchable and closeOnOutside flags decide whether such a touch is swallowed, closes and passes
 * on, or closes and stops. setSize feeds the level to both the animation duration and the web view
 * height.
 */
package com.torbedor.iReader.ui.view.bookCityWindow;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.vellelor.cata.zyts.R;
import com.torbedor.analytics.SensorsDataAutoTrackHelper;
import com.torbedor.analytics.SensorsDataInstrumented;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.DeviceInfor;

public class CommonWindow extends AbsCommonWindow {

    protected RelativeLayout rootView;
    protected RelativeLayout titleBar;

    protected int sizeLevel;
    protected WindowWebView webView;
    protected TextView titleView;
    protected ImageView closeButton;

    /**
     * Stored and returned only; nothing in this class reads it.
     */
    private int windowSize;
    protected LayoutInflater inflater;
    protected boolean touchable;
    /**
     * Stays null until updateTouchArea is called, and while it is null every touch is dispatched
     * normally.
     */
    protected Rect touchArea;
    /**
     * 点击弹窗外部关闭时是否继续分发触摸事件
     */
    protected boolean closeOnOutside;

    protected boolean backCloseEnabled = true;

    protected boolean titleVisible = true;

    protected boolean closeVisible = true;

    public CommonWindow(Context context) {
        super(context);
    }

    public CommonWindow(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CommonWindow(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void initView(Context context) {
        // Makes the window consume taps that land on its empty areas instead of letting them pass
        // to views behind it.
        setClickable(true);
        // With attachToRoot true, inflate returns this window itself, so rootView is this view and
        // the lookups below search the newly inflated children.
        rootView = (RelativeLayout) ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.common_window, this, true);
        titleBar = (RelativeLayout) rootView.findViewById(R.id.rl_window_title);
        closeButton = (ImageView) rootView.findViewById(R.id.iv_window_close);
        titleView = (TextView) rootView.findViewById(R.id.tv_title);
        webView = (WindowWebView) rootView.findViewById(R.id.window_webview);
        bindClickListeners();
    }

    private void bindClickListeners() {
        closeButton.setOnClickListener(new View.OnClickListener() {

            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                if (closeListener != null) {
                    closeListener.onClose();
                }
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
        titleView.setOnClickListener(new View.OnClickListener() {

            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                // Taps on the title only record the analytics click and do nothing else.
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Cases for a touch outside touchArea: if touchable is false, the event is swallowed. If
        // touchable is true and closeOnOutside is true, the window turns animation off, calls
        // onClose, and still dispatches the event. If touchable is true and closeOnOutside is
        // false, it turns animation off, calls onClose, and consumes the event. This check runs
        // for every event of a gesture that lands outside, so onClose can fire more than once for
        // a single tap.
        if (touchArea != null && !touchArea.contains((int) ev.getX(), (int) ev.getY())) {
            if (!touchable) {
                return true;
            }
            if (closeOnOutside) {
                // Clearing animated means the dismiss() that usually follows onClose skips the
                // slide-out.
                animated = false;
                if (closeListener != null) {
                    closeListener.onClose();
                }
            } else {
                if (!closeOnOutside && touchable) {
                    animated = false;
                    if (closeListener != null) {
                        closeListener.onClose();
                    }
                    return true;
                }
            }
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    protected Animation createShowAnimation() {
        // Starts one full parent height below its final place and moves up to it. Duration is 500
        // ms for level 1, 400 ms for level 2, and 300 ms for any other level, including 0 and 3.
        TranslateAnimation animation = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, 0f, Animation.RELATIVE_TO_PARENT, 0f, Animation.RELATIVE_TO_PARENT, 1.0f, Animation.RELATIVE_TO_PARENT, 0f);
        animation.setDuration(sizeLevel == 1 ? 500 : sizeLevel == 2 ? 400 : 300);
        return animation;
    }

    @Override
    protected Animation createHideAnimation() {
        // The reverse of the show animation: slides down by one parent height, with the same
        // durations per level.
        TranslateAnimation animation = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, 0f, Animation.RELATIVE_TO_PARENT, 0f, Animation.RELATIVE_TO_PARENT, 0, Animation.RELATIVE_TO_PARENT, 1.0f);
        animation.setDuration(sizeLevel == 1 ? 500 : sizeLevel == 2 ? 400 : 300);
        return animation;
    }

    public void setTitle(boolean isEntry, String title) {
        // When isEntry is false the previous title text is kept.
        if (isEntry)
            titleView.setText(title);
    }

    public void setSize(int level) {
        // Call this before show(), because createShowAnimation reads sizeLevel to pick its
        // duration.
        this.sizeLevel = level;
        webView.setSizeLevel(level);
    }

    public void setWindowSize(int size) {
        this.windowSize = size;
    }

    public int getWindowSize() {
        return windowSize;
    }

    public void setCloseVisible(boolean visible) {
        this.closeVisible = visible;
        // INVISIBLE rather than GONE, so the button keeps its space in the layout.
        if (!visible)
            closeButton.setVisibility(View.INVISIBLE);
        else
            closeButton.setVisibility(View.VISIBLE);
    }

    public void setTitleVisible(boolean visible) {
        // Also read by updateTouchArea, so set this first if the touch area should account for the
        // title bar.
        this.titleVisible = visible;
        if (visible)
            titleBar.setVisibility(View.VISIBLE);
        else
            titleBar.setVisibility(View.INVISIBLE);
    }

    public boolean isTouchable() {
        return touchable;
    }

    public boolean isCloseOnOutside() {
        return closeOnOutside;
    }

    public void setCloseOnOutside(boolean closeOnOutside) {
        this.closeOnOutside = closeOnOutside;
    }

    /**
     * 传入上方暂时不可点击提示区域
     */
    public void updateTouchArea(int topHei) {
        // A new Rect replaces any earlier touch area on every call.
        touchArea = new Rect();
        if (titleVisible)
            topHei = topHei - (int) APP.getResources().getDimension(R.dimen.default_public_top_hei);
        LayoutParams bottomHei = new LayoutParams(-1, -2);
        bottomHei.addRule(RelativeLayout.ALIGN_BOTTOM, RelativeLayout.TRUE);
        // The area spans the full display width and runs down to the display height. It is
        // compared against view-relative touch coordinates.
        touchArea.set(0, topHei, DeviceInfor.DisplayWidth(), DeviceInfor.DisplayHeight());
    }

    public WindowWebView getWebView() {
        return webView;
    }

    public void setCloseListener(OnCloseListener closeListener) {
        this.closeListener = closeListener;
    }

    public void setCloseSwitch(boolean open) {
        // Only changes the close button's visibility, exactly as setCloseVisible does.
        setCloseVisible(open);
    }

    public void setTouchable(boolean touchable) {
        this.touchable = touchable;
    }

    public void setBackCloseEnabled(boolean enabled) {
        this.backCloseEnabled = enabled;
    }

    public boolean isBackCloseEnabled() {
        return this.backCloseEnabled;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                // Back is consumed here and does not close the window; every other key goes to the
                // default handling.
                return true;

            default:
                return super.onKeyDown(keyCode, event);
        }
    }

    @Override
    public void setOnClickListener(final OnClickListener l) {
        // Wraps the caller's listener. When touchable is true and closeOnOutside is false, a click
        // calls onClose and never reaches l. When touchable is false, the click is ignored. Only
        // when both flags are true does l receive the click.
        super.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (touchable && !closeOnOutside) {
                    if (closeListener != null)
                        closeListener.onClose();
                    return;
                }
                if (!touchable)
                    return;
                if (l != null)
                    l.onClick(v);
            }
        });
    }

}
