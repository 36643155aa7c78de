/*
 * Builds dialog windows that hold one root view. The Builder only records settings. create() then
 * makes the dialog, attaches the view and applies the window settings in a fixed order, with later
 * steps able to override earlier ones. Once the dialog exists, each key event reaches the optional
 * OnZYKeyListener before the normal Dialog handling.
 */
package com.torbedor.iReader.ui.view.widget.dialog;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

/**
 * The app's dialog: a window holding one root view, placed (gravity, offsets, width) and styled
 * (theme, animation, dim, transparent background) as its Builder says. Build one with
 * newDialog(context)...create().
 */
public class ZYDialog extends android.app.Dialog {
    /**
     * Set only by Builder.create(). When it is null, key events go straight to Dialog's own
     * handling.
     */
    private OnZYKeyListener keyListener;
    /** The context the dialog was built for (newDialog's), e.g. its activity. */
    private Context currentContext;

    protected ZYDialog(Context context, int theme) {
        super(context, theme);
        currentContext = context;
    }

    public Context getCurrentContext() {
        return currentContext;
    }

    public static Builder newDialog(Context context) {
        return new Builder(context);
    }

    public static Builder newDialog(Activity activity) {
        return new Builder(activity);
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // The listener sees each dispatched key event first, whether down or up. Returning true
        // consumes the event, so Dialog's default handling, such as cancelling on the back key,
        // never runs.
        if (keyListener != null && keyListener.onKeyCallback(this, event.getKeyCode(), event)) {
            return true;
        }
        return super.dispatchKeyEvent(event);
    }

    public static class Builder {
        private final Context context;
        /**
         * Left at 0, the Dialog constructor falls back to the context's default dialog theme.
         */
        private int theme;
        /**
         * 0 means none chosen, and create() then leaves the theme's window animation in place.
         */
        private int animationId;
        private int gravity = Gravity.CENTER;
        /**
         * MIN_VALUE is a sentinel for "not set": create() calls setFormat only for any other
         * value, so the theme's format stays.
         */
        private int windowFormat = Integer.MIN_VALUE;
        private int windowWidth = WindowManager.LayoutParams.WRAP_CONTENT;
        private int offsetX;
        private int offsetY;
        /**
         * A negative value means "not set": create() neither changes the dim amount nor adds
         * FLAG_DIM_BEHIND. A value of 0 still adds the flag but dims nothing.
         */
        private float dimAmount = -1f;
        private boolean transparent;
        private boolean canceledOnTouchOutside = true;
        private boolean useAnimation = true;
        private Drawable background;
        private View rootView;
        private OnZYKeyListener keyListener;

        Builder(Context context) {
            this.context = context;
        }

        public Builder setTheme(int theme) {
            this.theme = theme;
            return this;
        }

        public Builder setAnimationId(int animationId) {
            this.animationId = animationId;
            return this;
        }

        public Builder setGravity(int gravity) {
            this.gravity = gravity;
            return this;
        }

        /** A PixelFormat for the window, e.g. PixelFormat.TRANSLUCENT. */
        public Builder setWindowFormat(int format) {
            this.windowFormat = format;
            return this;
        }

        /** Width of the window in pixels, or MATCH_PARENT / WRAP_CONTENT. */
        public Builder setWindowWidth(int width) {
            this.windowWidth = width;
            return this;
        }

        public Builder setOffsetX(int offsetX) {
            this.offsetX = offsetX;
            return this;
        }

        public Builder setOffsetY(int offsetY) {
            this.offsetY = offsetY;
            return this;
        }

        /** How much to dim what is behind, 0 to 1. */
        public Builder setDimAmount(float dimAmount) {
            this.dimAmount = dimAmount;
            return this;
        }

        /** No window background of its own: only the root view shows. */
        public Builder setTransparent(boolean transparent) {
            this.transparent = transparent;
            return this;
        }

        public Builder setBackground(Drawable background) {
            this.background = background;
            return this;
        }

        public Builder setBackgroundResource(int resId) {
            this.background = context.getResources().getDrawable(resId);
            return this;
        }

        /** false: the dialog shows and hides without window animation. */
        public Builder setUseAnimation(boolean useAnimation) {
            this.useAnimation = useAnimation;
            return this;
        }

        public Builder setCanceledOnTouchOutside(boolean cancel) {
            this.canceledOnTouchOutside = cancel;
            return this;
        }

        public Builder setRootView(View rootView) {
            this.rootView = rootView;
            return this;
        }

        /** The dialog's content view (as setRootView). */
        public Builder setContent(View content) {
            return setRootView(content);
        }

        public Builder setOnZYKeyCallbackListener(OnZYKeyListener listener) {
            this.keyListener = listener;
            return this;
        }

        public ZYDialog create() {
            ZYDialog dialog = new ZYDialog(context, theme);
            // Window features must be requested before setContentView, because Android throws once
            // content has been added. That is why this comes first.
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.keyListener = keyListener;
            if (rootView != null) {
                // A view may have only one parent, and setContentView throws on a view still
                // attached elsewhere. Detaching it first lets the same view be reused across
                // several create() calls.
                if (rootView.getParent() instanceof ViewGroup) {
                    ((ViewGroup) rootView.getParent()).removeView(rootView);
                }
                dialog.setContentView(rootView);
            }
            dialog.setCanceledOnTouchOutside(canceledOnTouchOutside);
            Window window = dialog.getWindow();
            if (window != null) {
                // transparent takes precedence: when both transparent and a background are set,
                // the background is ignored.
                if (transparent) {
                    window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                } else if (background != null) {
                    window.setBackgroundDrawable(background);
                }
                if (windowFormat != Integer.MIN_VALUE) {
                    window.setFormat(windowFormat);
                }
                if (animationId != 0) {
                    window.setWindowAnimations(animationId);
                }
                // This runs after setWindowAnimations(animationId), so useAnimation(false) always
                // wins. For example, animationId set together with useAnimation false gives no
                // animation.
                if (!useAnimation) {
                    window.setWindowAnimations(0);
                }
                // The window's current attributes are changed and then written back by
                // setAttributes. x and y are offsets from the gravity edge: with gravity BOTTOM
                // and offsetY 20, the window sits 20 px above the bottom.
                WindowManager.LayoutParams lp = window.getAttributes();
                lp.gravity = gravity;
                lp.width = windowWidth;
                lp.x = offsetX;
                lp.y = offsetY;
                if (dimAmount >= 0) {
                    lp.dimAmount = dimAmount;
                    window.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
                }
                window.setAttributes(lp);
            }
            return dialog;
        }
    }
}
