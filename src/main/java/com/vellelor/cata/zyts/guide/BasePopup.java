package com.vellelor.cata.zyts.guide;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

/**
 * A small guide bar shown inside a page's container (attachTo): show adds the bar's view
 * (createView) to the container, after delayMillis when that is above 0, and binds it (the view
 * binder); hide takes it off again. The visibility listener hears both.
 */
public abstract class BasePopup {

    /** Fills in the bar's view each time it is shown or refreshed. */
    public interface ViewBinder {
        void bind(View view);
    }

    public interface VisibilityListener {
        void onShow();

        void onHide();
    }

    protected final Context context;
    private final long delayMillis;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private ViewBinder viewBinder;
    private VisibilityListener visibilityListener;
    private ViewGroup container;
    private ViewGroup.LayoutParams layoutParams;
    private View view;
    private boolean showing;

    private final Runnable showRunnable = new Runnable() {
        @Override
        public void run() {
            showNow();
        }
    };

    public BasePopup(Context context, long delayMillis) {
        this.context = context;
        this.delayMillis = delayMillis;
    }

    /** The bar's view; the same view each time it is asked for. */
    public abstract View createView();

    public void setViewBinder(ViewBinder binder) {
        viewBinder = binder;
    }

    public void setVisibilityListener(VisibilityListener listener) {
        visibilityListener = listener;
    }

    /** The container the bar is shown in, with the layout it takes there. */
    public void attachTo(ViewGroup container, ViewGroup.LayoutParams params) {
        this.container = container;
        this.layoutParams = params;
    }

    /** As attachTo. */
    public void attach(ViewGroup container, ViewGroup.LayoutParams params) {
        attachTo(container, params);
    }

    public void show() {
        handler.removeCallbacks(showRunnable);
        if (delayMillis > 0) {
            handler.postDelayed(showRunnable, delayMillis);
        } else {
            showNow();
        }
    }

    private void showNow() {
        if (container == null) {
            return;
        }
        view = createView();
        if (view.getParent() != container) {
            if (view.getParent() instanceof ViewGroup) {
                ((ViewGroup) view.getParent()).removeView(view);
            }
            if (layoutParams != null) {
                container.addView(view, layoutParams);
            } else {
                container.addView(view);
            }
        }
        view.setVisibility(View.VISIBLE);
        bind();
        boolean wasShowing = showing;
        showing = true;
        if (!wasShowing && visibilityListener != null) {
            visibilityListener.onShow();
        }
    }

    /** Binds the shown bar again, so that it shows what is current. */
    public void refresh() {
        if (showing) {
            bind();
        }
    }

    private void bind() {
        if (viewBinder != null && view != null) {
            viewBinder.bind(view);
        }
    }

    public void hide() {
        handler.removeCallbacks(showRunnable);
        if (view != null && view.getParent() instanceof ViewGroup) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
        if (showing) {
            showing = false;
            if (visibilityListener != null) {
                visibilityListener.onHide();
            }
        }
    }

    public boolean isShowing() {
        return showing;
    }
}
