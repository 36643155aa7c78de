package com.torbedor.iReader.ui.view.widget.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

/**
 * A notice that drops in at the top of the screen, offset from the top edge, and goes away by
 * itself after its duration, when swiped up (onDragToDismiss, with how far it was dragged) or when
 * dismissed; onDismiss is called once it is gone.
 */
public class NotifyDialog extends Dialog {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable autoDismiss = this::dismiss;
    private long duration;
    private int offset;
    private float downY;

    public NotifyDialog(Activity activity) {
        super(activity);
        setOnDismissListener(dialog -> {
            handler.removeCallbacks(autoDismiss);
            onDismiss();
        });
    }

    /** How long it stays (ms); 0 keeps it until it is dismissed. */
    public void setDuration(long duration) {
        this.duration = duration;
    }

    /** Its distance from the top of the screen (px). */
    public void setOffset(int offset) {
        this.offset = offset;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Window window = getWindow();
        if (window != null) {
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            window.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
            window.addFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL);
            WindowManager.LayoutParams params = window.getAttributes();
            params.gravity = Gravity.TOP;
            params.width = ViewGroup.LayoutParams.MATCH_PARENT;
            params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            params.y = offset;
            window.setAttributes(params);
        }
    }

    @Override
    public void show() {
        super.show();
        handler.removeCallbacks(autoDismiss);
        if (duration > 0) {
            handler.postDelayed(autoDismiss, duration);
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            downY = ev.getRawY();
        } else if (ev.getAction() == MotionEvent.ACTION_UP) {
            float dragged = downY - ev.getRawY();
            Window window = getWindow();
            int height = window == null ? 0 : window.getDecorView().getHeight();
            // An upward swipe of a third of its height takes it away.
            if (height > 0 && dragged > height / 3f) {
                onDragToDismiss(Math.min(1f, dragged / height));
                dismiss();
                return true;
            }
        }
        return super.dispatchTouchEvent(ev);
    }

    /** It was swiped away; percent is how far, relative to its height (0..1). */
    public void onDragToDismiss(float percent) {
    }

    /** It is gone. */
    public void onDismiss() {
    }
}
