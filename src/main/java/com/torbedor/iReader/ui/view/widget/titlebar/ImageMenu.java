/*
 * Supplies a title-bar menu item that shows an image, built lazily as an ImageView the first time
 * getMenuView runs with a live context. ImageMenuBuilder gathers the drawable, margins, padding,
 * click listener and background through chained setters, and build() passes them to the
 * constructor. The base Menu stores the listener and margins, and holds the context weakly.
 * setContextRef must be called before getMenuView can return a view. The margins are kept for
 * callers to read and are never applied to the view here.
 */
package com.torbedor.iReader.ui.view.widget.titlebar;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;

import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.tools.Util;

import java.lang.ref.WeakReference;

public class ImageMenu extends Menu<ImageView>
{
    public Drawable    drawable;
    /**
     * Horizontal padding lives in these fields, not in the base class padding fields, and
     * getMenuView applies it with zero top and bottom padding.
     */
    public int         leftPadding;
    public int         rightPadding;
    /**
     * A value of 0 means no background is applied.
     */
    public int         backgroundResId;

    public ImageMenu(Drawable drawable, int leftMargin, int rightMargin, int leftPadding, int rightPadding, OnMenuItemListener listener, int backgroundResId)
    {
        // The three-argument base constructor leaves the top and bottom margins at 0.
        super(listener, leftMargin, rightMargin);
        this.drawable = drawable;
        this.leftPadding = leftPadding;
        this.rightPadding = rightPadding;
        this.backgroundResId = backgroundResId;
    }

    @Override
    public ImageView getMenuView()
    {
        // Returns null until setContextRef has been called.
        if (mContextRef != null)
        {
            Context context = mContextRef.get();
            if (context != null)
            {
                // The view is built once and reused while its context lives. Drawable, padding,
                // listener and background are read only at that moment, so later changes to these
                // fields don't reach a view that already exists.
                if (mView != null)
                {
                    return mView;
                }
                mView = new ImageView(context);
                mView.setImageDrawable(drawable);
                mView.setPadding(leftPadding, 0, rightPadding, 0);
                if (mOnMenuItemListener != null)
                {
                    // The listener field is read on each click, so assigning a different listener
                    // later still takes effect. A view built while the listener was null never
                    // gets a click handler.
                    mView.setOnClickListener(new View.OnClickListener()
                    {
                        @Override
                        public void onClick(View v)
                        {
                            mOnMenuItemListener.onMenuItemClick(v);
                        }
                    });
                }
                // Android resource ids are never 0, which lets 0 stand for "no background".
                if(backgroundResId!=0)
                    mView.setBackgroundResource(backgroundResId);
            }
            else
            {
                if (mView != null)
                {
                    // 持有的context被回收,则认为mView也已经失效,置空mView,等待context有值后要重新构造mView
                    mView = null;
                }
            }
        }
        return mView;
    }

    /**
     * Margins and background default to 0, meaning no margin and no background, and build() copies
     * every field into the constructor unchanged.
     */
    public static class ImageMenuBuilder
    {
        public Drawable drawable;
        public OnMenuItemListener listener;

        public int              leftMargin;
        public int              rightMargin;
        /**
         * Field initializers run when the builder is created, so APP's application context must
         * already be available. Both paddings start at the pixel value Util.dipToPixel returns for
         * DEFAULT_PADDING (13).
         */
        public int              leftPadding  = Util.dipToPixel(APP.getAppContext(), DEFAULT_PADDING);
        public int              rightPadding = Util.dipToPixel(APP.getAppContext(), DEFAULT_PADDING);
        public int              backgroundResId;
        
        public ImageMenuBuilder setBackgroundResId(int backgroundResId) {
			this.backgroundResId = backgroundResId;
			return this;
		}

        public ImageMenu build()
        {
            return new ImageMenu(drawable, leftMargin, rightMargin, leftPadding, rightPadding, listener,backgroundResId);
        }

        public ImageMenuBuilder setDrawable(Drawable drawable)
        {
            this.drawable = drawable;
            return this;
        }

        public ImageMenuBuilder setDrawableRes(int drawableRes)
        {
            // mutate() gives this drawable its own state, so tint or alpha changes made through
            // this menu don't spread to other drawables loaded from the same resource.
            this.drawable = APP.getResources().getDrawable(drawableRes).mutate();
            return this;
        }

        public ImageMenuBuilder setLeftMargin(int leftMargin)
        {
            this.leftMargin = leftMargin;
            return this;
        }

        public ImageMenuBuilder setListener(OnMenuItemListener listener)
        {
            this.listener = listener;
            return this;
        }

        public ImageMenuBuilder setRightMargin(int rightMargin)
        {
            this.rightMargin = rightMargin;
            return this;
        }

        public ImageMenuBuilder setLeftPadding(int leftPadding)
        {
            this.leftPadding = leftPadding;
            return this;
        }

        public ImageMenuBuilder setRightPadding(int rightPadding)
        {
            this.rightPadding = rightPadding;
            return this;
        }
    }
}
