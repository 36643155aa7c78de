package com.torbedor.iReader.ui.view.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.torbedor.iReader.tools.Util;
import com.torbedor.iReader.ui.view.MultiLineView;

/**
 * One line of the mine page: icon, title, description on the right, and either an arrow or, for
 * an item that is switched (once setChecked is called), a switch. It can show a red dot after its
 * title. A click toggles a switch item and reports it to the OnCheckedListener.
 */
public class ItemLineView extends MultiLineView {
    private final Paint dotPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint switchPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF switchRect = new RectF();
    private boolean redDotVisible;
    private boolean switchable;
    private boolean checked;
    private OnCheckedListener checkedListener;
    private OnClickListener clickListener;

    public interface OnCheckedListener {
        void onCheckedChanged(View view, boolean isChecked);
    }

    public ItemLineView(Context context) {
        super(context);
        init();
    }

    public ItemLineView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        dotPaint.setColor(0xFFFF4B4B);
        super.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (switchable) {
                    setChecked(!checked, false);
                    if (checkedListener != null) {
                        checkedListener.onCheckedChanged(ItemLineView.this, checked);
                    }
                }
                if (clickListener != null) {
                    clickListener.onClick(v);
                }
            }
        });
    }

    /** listener gets the clicks, and the switch changes too when it is an OnCheckedListener. */
    public void setListener(OnClickListener listener) {
        clickListener = listener;
        checkedListener = listener instanceof OnCheckedListener ? (OnCheckedListener) listener : null;
    }

    @Override
    public void setOnClickListener(OnClickListener listener) {
        clickListener = listener;
    }

    /** Makes the item a switch, on or off; immediate: no animation (the switch is drawn at once). */
    public void setChecked(boolean checked, boolean immediate) {
        switchable = true;
        rightIcon = null;
        this.checked = checked;
        invalidate();
    }

    public boolean isChecked() {
        return checked;
    }

    public void setDescription(String description) {
        setInfoText("", description == null ? "" : description);
    }

    public void setRedDotVisible(boolean visible) {
        redDotVisible = visible;
        invalidate();
    }

    public void clearRedDot() {
        setRedDotVisible(false);
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (redDotVisible) {
            float radius = Util.dipToPixel(getContext(), 3);
            float x = getPaddingLeft() + leftIconSize + spacing + titleText.getTextBoundWidth() + radius * 2;
            float y = getHeight() / 2f - titleText.getTextHeight() / 2f + radius;
            canvas.drawCircle(x, y, radius, dotPaint);
        }
        if (switchable) {
            int w = Util.dipToPixel(getContext(), 40);
            int h = Util.dipToPixel(getContext(), 22);
            float right = getWidth() - getPaddingRight();
            float top = (getHeight() - h) / 2f;
            switchRect.set(right - w, top, right, top + h);
            switchPaint.setColor(checked ? 0xFF4CAF50 : 0xFFCCCCCC);
            canvas.drawRoundRect(switchRect, h / 2f, h / 2f, switchPaint);
            switchPaint.setColor(0xFFFFFFFF);
            float cx = checked ? switchRect.right - h / 2f : switchRect.left + h / 2f;
            canvas.drawCircle(cx, switchRect.centerY(), h / 2f - Util.dipToPixel(getContext(), 2), switchPaint);
        }
    }
}
