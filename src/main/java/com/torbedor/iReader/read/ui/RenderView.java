package com.torbedor.iReader.read.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.torbedor.iReader.JNI.runtime.LayoutCore;
import com.torbedor.iReader.read.Config.ConfigMgr;
import com.torbedor.iReader.read.Core.RenderConfig;

/**
 * The reading page: draws the page the layout core shows, in the render settings' colours, with
 * the chapter's title at the top and the page number within the chapter at the bottom. Its size
 * is the size the core lays pages out for.
 */
public class RenderView extends View {

    private LayoutCore layoutCore;
    private RenderConfig renderConfig;
    private final Paint infoPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public RenderView(Context context) {
        this(context, null);
    }

    public RenderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        renderConfig = ConfigMgr.getInstance().getReadConfig().buildRenderConfig();
    }

    public RenderConfig getRenderConfig() {
        return renderConfig;
    }

    /** Shows the pages of this core, laid out for the view's size. */
    public void setLayoutCore(LayoutCore core) {
        layoutCore = core;
        applyLayout();
    }

    /** New render settings: the book is laid out anew at the same place. */
    public void setRenderConfig(RenderConfig config) {
        renderConfig = config;
        applyLayout();
    }

    private void applyLayout() {
        if (layoutCore != null && getWidth() > 0 && getHeight() > 0) {
            layoutCore.setLayout(getWidth(), getHeight(), renderConfig);
        }
        invalidate();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        applyLayout();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawColor(renderConfig.getBgColor());
        if (layoutCore == null || !layoutCore.isBookOpened()) {
            return;
        }
        Paint paint = layoutCore.getPaint();
        paint.setColor(renderConfig.getFontColor());
        for (LayoutCore.PageLine line : layoutCore.getPageLines()) {
            canvas.drawText(line.text, line.x, line.baseline, paint);
        }
        infoPaint.setColor(renderConfig.getFontColor());
        infoPaint.setAlpha(128);
        infoPaint.setTextSize(renderConfig.getFontSize() * 0.6f);
        String title = layoutCore.getChapterNameByPosition(layoutCore.getPosition());
        if (title != null) {
            canvas.drawText(title, renderConfig.getPaddingLeft(), renderConfig.getPaddingTop() * 0.6f, infoPaint);
        }
        String page = (layoutCore.getPageIndexCur() + 1) + "/" + layoutCore.getPageCountCur();
        canvas.drawText(page, getWidth() - renderConfig.getPaddingRight() - infoPaint.measureText(page),
                getHeight() - renderConfig.getPaddingBottom() * 0.3f, infoPaint);
    }
}
