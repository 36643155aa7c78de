/*
 * ImageView that darkens itself while touched. Touch dispatch sets or clears the pressed state,
 * setPressed stores it and requests a redraw, and dispatchDraw paints a translucent black
 * rectangle over the image whenever the flag is set.
 */
package com.torbedor.iReader.fileDownload.UI;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;

public class UIDownloadIconImageView extends ImageView {
    private Paint paint;
    private boolean pressed;

    public UIDownloadIconImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPaint();
    }

    public UIDownloadIconImageView(Context context) {
        super(context);
        initPaint();
    }

    public UIDownloadIconImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initPaint();
    }

    private void initPaint() {
        paint = new Paint();
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        // Black at alpha 30 of 255 fills the canvas clip bounds. It is drawn after super, so it
        // lies on top of the image.
        if (pressed == true) {
            paint.setARGB(30, 0, 0, 0);
            Rect rect = canvas.getClipBounds();
            canvas.drawRect(rect, paint);
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // The superclass handles the event first; then the raw action sets the pressed state on
        // down and clears it on up.
        boolean result = super.dispatchTouchEvent(event);
        int action = event.getAction();
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                setPressed(true);
                break;
            case MotionEvent.ACTION_UP:
                setPressed(false);
                break;
        }
        return result;
    }


    @Override
    public void setPressed(boolean pressed) {
        super.setPressed(pressed);
        this.pressed = pressed;
        // postInvalidate can be called from any thread. The redraw that follows reads the stored
        // flag in dispatchDraw.
        postInvalidate();
    }
}
