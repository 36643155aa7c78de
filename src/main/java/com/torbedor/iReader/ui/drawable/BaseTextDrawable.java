package com.torbedor.iReader.ui.drawable;

import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.View;

/**
 * A drawable that draws text in a view (MultiLineTextDrawable): the view is its callback (its
 * host, through which sizes resolve and which redraws it); its text size (in a unit of
 * TypedValue, dp or sp), its paint, the size its text needs (measured width and height), and
 * laying the text out for given bounds.
 */
public abstract class BaseTextDrawable extends Drawable {

    protected BaseTextDrawable(View host) {
        setCallback(host);
    }

    public abstract int getMeasuredWidth();

    public abstract int getMeasuredHeight();

    public abstract void setTextSize(int type, float dimension);

    public abstract void setTextSizeDp(float dp);

    public abstract void setTextSizeSp(float sp);

    public abstract void setPaint(Paint paint);

    public abstract float getTextSize();

    public abstract void updateLayoutForBounds(Rect bounds);
}
