/*
 * Measures itself as a box whose height comes from the given width and a ratio, and
 * setCoverDrawable fills that box with a centre-cropped image. Until setRatio receives a positive
 * value, it measures like a plain ImageView.
 */
package com.torbedor.iReader.ui.view.quitread;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * A cover image whose height follows its width at a fixed ratio (width / height), for example
 * 3.47 for a wide banner card.
 */
public class RatioCoverView extends ImageView {
    private float ratio;

    public RatioCoverView(Context context) {
        super(context);
    }

    public RatioCoverView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setRatio(float ratio) {
        this.ratio = ratio;
        // Asks for a new measure so the height matches the new ratio.
        requestLayout();
    }

    public void setCoverDrawable(Drawable drawable) {
        // CENTER_CROP fills the whole box and cuts off whatever sticks out, so the image's own
        // proportions don't change the size.
        setScaleType(ScaleType.CENTER_CROP);
        setImageDrawable(drawable);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (ratio > 0) {
            // The width is taken from the spec's size whatever its mode; for example, 347 px at
            // ratio 3.47 gives (int) 100.0 = 100 px high, with fractions cut off.
            int width = MeasureSpec.getSize(widthMeasureSpec);
            int height = (int) (width / ratio);
            super.onMeasure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
        } else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }
}
