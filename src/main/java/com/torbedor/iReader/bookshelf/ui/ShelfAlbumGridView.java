/*
 * Draws a bookshelf grid card by hand: two stacked covers clipped to rounded corners, a title and
 * a description line under them, and an album icon on the cover's corner. onMeasure derives every
 * size from the given width, writes the cover size into BookImageView's static fields, and
 * ellipsizes the text, so drawing depends on a prior measure pass. Covers start as bundled default
 * bitmaps. setTopBookPic and setBottomBookPic replace them when the loader answers, and each
 * replacement triggers a redraw.
 */
package com.torbedor.iReader.bookshelf.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;

import com.vellelor.cata.zyts.R;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.cache.ImageContainer;
import com.torbedor.iReader.cache.ImageListener;
import com.torbedor.iReader.cache.VolleyLoader;
import com.torbedor.iReader.cache.base.ErrorVolley;
import com.torbedor.iReader.tools.LOG;
import com.torbedor.iReader.tools.Util;

import ec.StringUtils;

/**
 * 移动端-书架-多宫格左侧封面（书单卡片）展示
 */
public class ShelfAlbumGridView extends View {
    public Paint    bitmapPaint; //图片画笔
    public Paint    shadowPaint; //阴影画笔
    public Paint    textPaint; //文字画笔
    public PorterDuffXfermode xfermode;//模式

    public int coverHeight;//左侧图片封面的高度
    /**
     * Shift of the bottom cover to the right and down, relative to the top cover. Both offsets are
     * set in onMeasure.
     */
    public int coverOffsetX = 0;
    public int coverOffsetY = 0;
    public Rect iconRect;
    public Bitmap albumIcon;//图标

    public String bookName; //书名
    public String bookDesc; //简介

    public int viewWidth, viewHeight; //view的总宽高，包含书封面和书名、简介
    /**
     * Measured width minus the left and right cover padding. It is 0 until the first measure, so
     * the setters do not ellipsize before then.
     */
    public int contentWidth; //左侧容器宽度

    /**
     * bitmapRect and roundRect both hold the inner cover size (coverWidth by innerCoverHeight) and
     * are used for both covers.
     */
    public Rect bitmapRect; //底图的rect
    public final RectF roundRect = new RectF();

    /**
     * Both start as the same default cover resource and are swapped by the loader callbacks.
     */
    public Bitmap topBitmap, bottomBitmap;

    /**
     * The size constants are computed once, when the class loads, from the application context.
     */
    public static final int cornerRadius = Util.dipToPixel2(5);
    /**
     * 书名的大字号
     */
    public static final int bookNameTextSize = Util.spToPixel(APP.getAppContext(), 13); //书名的字体大小
    public static final int bookDescTextSize = Util.spToPixel(APP.getAppContext(), 10);
    public static final int nameDescGap = Util.dipToPixel2(APP.getAppContext(), 5);
    public static final int bottomPadding = Util.dipToPixel2(APP.getAppContext(), 5); //文字离底部的距离
    public static final String ELLIPSIS = "...";

    public ShelfAlbumGridView(Context context) {
        super(context);
        initPaints(context);
    }

    public ShelfAlbumGridView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initPaints(context);
    }

    public ShelfAlbumGridView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initPaints(context);
    }

    /**
     * 功能描述: 初始化画笔和数据
     */
    private void initPaints(Context context) {
        bitmapPaint = new Paint();
        bitmapPaint.setAntiAlias(true);
        shadowPaint = new Paint();
        shadowPaint.setAntiAlias(true);
        shadowPaint.setColor(Color.parseColor("#1A000000"));
        textPaint = new Paint();
        textPaint.setAntiAlias(true);
        textPaint.setStyle(Paint.Style.FILL);
        textPaint.setTextAlign(Paint.Align.LEFT);
        xfermode = new PorterDuffXfermode(PorterDuff.Mode.SRC_IN);
        bitmapRect = new Rect();
        iconRect = new Rect();
        topBitmap = VolleyLoader.getInstance().get(context, R.drawable.cover_default_2);
        albumIcon = VolleyLoader.getInstance().get(context, R.drawable.icon_album);
        bottomBitmap = VolleyLoader.getInstance().get(context, R.drawable.cover_default_2);
        // The icon is drawn at its own pixel size, since iconRect matches the bitmap's dimensions.
        iconRect.set(0, 0, albumIcon.getWidth(), albumIcon.getHeight());
    }


    /**
     * Static entry points used by the loader callbacks; each one stores the bitmap and invalidates
     * the view.
     */
    public static void applyTopBitmap(ShelfAlbumGridView view, Bitmap bitmap) {
        view.setTopBitmap(bitmap);
    }

    public static void applyBottomBitmap(ShelfAlbumGridView view, Bitmap bitmap) {
        view.setBottomBitmap(bitmap);
    }

    private void setTopBitmap(Bitmap bitmap) {
        topBitmap = bitmap;
        invalidate();
    }

    private void setBottomBitmap(Bitmap bitmap) {
        bottomBitmap = bitmap;
        invalidate();
    }

    private void drawIcon(Canvas canvas) {
        canvas.save();
        // Places the icon 6dp inside the cover's top-left padding corner, over the top cover.
        canvas.translate(BookImageView.coverPaddingLeft + Util.dipToPixel2(6), BookImageView.coverPaddingTop + Util.dipToPixel2(6));
        canvas.drawBitmap(albumIcon, null, iconRect, bitmapPaint);
        canvas.restore();
    }

    /**
     * 书的封面
     */
    private void drawCover(Canvas canvas) {
        // 底图使用合成模式
        int layerID = canvas.saveLayer(0, 0, viewWidth, viewHeight, null, Canvas.MATRIX_SAVE_FLAG | Canvas.CLIP_SAVE_FLAG |
                Canvas.HAS_ALPHA_LAYER_SAVE_FLAG | Canvas.FULL_COLOR_LAYER_SAVE_FLAG | Canvas.CLIP_TO_LAYER_SAVE_FLAG);
        //底部图
        if (bottomBitmap != null && !bottomBitmap.isRecycled()) {
            // This translation lives inside the saved layer and is undone by restoreToCount below,
            // so the top cover starts again from the unshifted origin.
            canvas.translate(BookImageView.coverPaddingLeft + coverOffsetX, BookImageView.coverPaddingTop + coverOffsetY);
            canvas.drawRoundRect(roundRect, cornerRadius, cornerRadius, bitmapPaint);
            // The rounded rectangle acts as the mask; with SRC_IN the bitmap keeps only the pixels
            // that overlap it, which gives the rounded corners.
            bitmapPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
            canvas.drawBitmap(bottomBitmap, null, bitmapRect, bitmapPaint);
            // Clearing the mode keeps later draws with bitmapPaint, such as the icon, from
            // compositing.
            bitmapPaint.setXfermode(null);
        }
        canvas.restoreToCount(layerID);
        // 书封面图使用合成模式
        layerID = canvas.saveLayer(0, 0, viewWidth, viewHeight, null, Canvas.MATRIX_SAVE_FLAG | Canvas.CLIP_SAVE_FLAG |
                Canvas.HAS_ALPHA_LAYER_SAVE_FLAG | Canvas.FULL_COLOR_LAYER_SAVE_FLAG | Canvas.CLIP_TO_LAYER_SAVE_FLAG);
        if (topBitmap != null && !topBitmap.isRecycled()) {
            canvas.translate(BookImageView.coverPaddingLeft, BookImageView.coverPaddingTop);
            canvas.drawRoundRect(roundRect, cornerRadius, cornerRadius, bitmapPaint);
            bitmapPaint.setXfermode(xfermode);
            canvas.drawBitmap(topBitmap, null, bitmapRect, bitmapPaint);
            //绘制阴影遮罩
            canvas.drawRoundRect(roundRect, cornerRadius, cornerRadius, shadowPaint);
            canvas.restoreToCount(layerID);
            bitmapPaint.setXfermode(null);
        }

    }

    /**
     * 功能描述: 测量字符串可以占有的宽，当宽度不够时显示3点作为省略号
     *
     * @param text     要显示的数据
     * @param maxWidth 宽度
     * @return 剪裁的字符串
     */
    private String ellipsize(String text, int maxWidth) {
        // Empty or null text is returned unchanged, and so is any text when no width is known yet.
        if (StringUtils.isEmpty(text) || maxWidth <= 0) return text;
        // Measures with the text size currently set on textPaint by the caller.
        float textWidth = textPaint.measureText(text);
        if (textWidth > maxWidth) {
            float ellipsisWidth = textPaint.measureText(ELLIPSIS);
            float availableWidth = maxWidth - ellipsisWidth;
            float currentWidth = 0;
            int index = 0;
            for (; index < text.length(); index++) {
                // Adds character widths one at a time until they exceed maxWidth minus the
                // ellipsis width; the character that overflows is excluded. With maxWidth 100, an
                // ellipsis 12 wide and characters 10 wide each, the ninth character brings the
                // total to 90, which is over 88, so 8 characters plus "..." are kept.
                currentWidth += textPaint.measureText(text.substring(index, index + 1));
                if (currentWidth > availableWidth) break;
            }
            // 没有找到截断位置时只显示省略号
            if (index >= text.length()) {
                index = 0;
            }
            text = text.substring(0, index) + ELLIPSIS;
        }
        return text;
    }

    /**
     * 绘制书名
     */
    public void drawBookName(Canvas canvas) {
        // Stays 0 when there is no name, so the description then moves up by the name's line
        // height.
        int nameHeight = 0;
        //绘制书名
        if (!StringUtils.isEmpty(bookName)) {
            canvas.save();
            canvas.translate(BookImageView.coverPaddingLeft, BookImageView.coverPaddingTop + BookImageView.coverTextSpace + coverHeight);
            textPaint.setColor(getResources().getColor(R.color.color_f2222222));
            textPaint.setTextSize(bookNameTextSize);
            Paint.FontMetricsInt fm = textPaint.getFontMetricsInt(); // 获取字符的规格
            nameHeight = fm.descent - fm.ascent;
            // A baseline of -ascent puts the top of the line box at the translated origin, just
            // below the cover and the text gap.
            canvas.drawText(bookName, 0, -fm.ascent, textPaint);
            canvas.restore();
        }

        if (!StringUtils.isEmpty(bookDesc)) {
            //绘制介绍
            canvas.save();
            // The description starts one name line plus nameDescGap below the name's top.
            canvas.translate(BookImageView.coverPaddingLeft, nameHeight + nameDescGap + BookImageView.coverPaddingTop + BookImageView.coverTextSpace + coverHeight);
            textPaint.setColor(getResources().getColor(R.color.color_59222222));
            textPaint.setTextSize(bookDescTextSize);
            Paint.FontMetricsInt fm = textPaint.getFontMetricsInt(); // 获取字符的规格
            int descY = -fm.ascent;
            canvas.drawText(bookDesc, 0, descY, textPaint);
            canvas.restore();
        }
    }

    /**
     * 功能描述: 计算出自己占用的高度 并测量书名，在显示时用于计算应该显示的内容的剪裁
     *
     * @param textY 文字的起点Y
     * @return 加上文字后的总高度
     */
    public int measureTextHeight(int textY) {
        //测量书名的高度
        textPaint.setTextSize(bookNameTextSize);
        Paint.FontMetricsInt fm = textPaint.getFontMetricsInt(); // 获取字符的规格
        LOG.D("BookImageView", "nameHeight " + (fm.descent - fm.ascent));
        textY += fm.descent - fm.ascent;
        bookName = ellipsize(this.bookName, contentWidth);

        //测量介绍
        textY += nameDescGap;
        textPaint.setTextSize(bookDescTextSize);
        bookDesc = ellipsize(this.bookDesc, contentWidth);
        fm = textPaint.getFontMetricsInt(); // 获取字符的规格
        LOG.D("BookImageView", "descHeight " + (fm.descent - fm.ascent));
        textY += fm.descent - fm.ascent;

        textY += bottomPadding;
        return textY;
    }

    @Override
    public void onDraw(Canvas canvas) {
        // 图向下偏移一点
        canvas.translate(0, BookImageView.topOffset);
        // 绘制封面
        drawCover(canvas);
        //绘制书名和简介
        drawBookName(canvas);
        //绘制专辑icon
        drawIcon(canvas);
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);//分配的宽度
        LOG.I("BOOKSHELF", "widthSize:" + widthSize);
        // With no width, nothing is recomputed and the previous viewHeight (0 at first) is
        // reported.
        if (widthSize > 0) {
            //计算左侧封面图的宽度高度
            contentWidth = widthSize - BookImageView.coverPaddingLeft - BookImageView.coverPaddingRight;
            // Sizes are derived as follows. If contentWidth is 184, coverWidth is 170 and
            // coverHeight is 245; the inner cover height is 226, so the bottom cover peeks out 14
            // px right and 19 px down.
            int coverWidth = (int) (contentWidth * 85.0f / 92.0f);
            viewWidth = widthSize;
            coverHeight = contentWidth * 4 / 3;
            int innerCoverHeight = coverWidth * 4 / 3;
            coverOffsetY = coverHeight - innerCoverHeight;
            coverOffsetX = contentWidth - coverWidth;
            // These static fields are shared by every user of BookImageView, so each measure of
            // this view overwrites them.
            BookImageView.coverWidth = contentWidth;
            BookImageView.coverHeight = coverHeight;
            // Total height is the top padding, text gap, top offset and outer cover height, plus
            // the text lines and bottom padding added by measureTextHeight.
            viewHeight = BookImageView.coverPaddingTop + BookImageView.coverTextSpace + BookImageView.topOffset;
            viewHeight += coverHeight;
            viewHeight = measureTextHeight(viewHeight);
            bitmapRect.set(0, 0, coverWidth, innerCoverHeight);
            roundRect.set(0, 0, coverWidth, innerCoverHeight);
        }
        setMeasuredDimension(widthSize, viewHeight);
    }

    /**
     * Before the first measure the text is stored as given, and onMeasure ellipsizes it later.
     */
    public void setBookName(String bookName) {
        this.bookName = bookName;
        if (contentWidth > 0) {
            textPaint.setTextSize(bookNameTextSize);
            this.bookName = ellipsize(bookName, contentWidth);
        }
    }

    public void setBookDesc(String desc) {
        bookDesc = desc;
        if (contentWidth > 0) {
            textPaint.setTextSize(bookDescTextSize);
            this.bookDesc = ellipsize(desc, contentWidth);
        }
    }

    public void setTopBookPic(String url) {
        // The requested size is the current content width and cover height, or 0 for either when
        // it is -1. A null bitmap in the response is ignored, and so are errors, which leaves the
        // current cover in place.
        VolleyLoader.getInstance().get(url, "", new ImageListener() {
            @Override
            public void onResponse(ImageContainer response, boolean isImmediate) {
                if (response != null && response.mBitmap != null) {
                    applyTopBitmap(ShelfAlbumGridView.this, response.mBitmap);
                }
            }

            @Override
            public void onErrorResponse(ErrorVolley error) {
            }
        }, contentWidth == -1 ? 0 : contentWidth, coverHeight == -1 ? 0 : coverHeight);
    }

    public void setBottomBookPic(String url) {
        VolleyLoader.getInstance().get(url, "", new ImageListener() {
            @Override
            public void onResponse(ImageContainer response, boolean isImmediate) {
                if (response != null && response.mBitmap != null) {
                    applyBottomBitmap(ShelfAlbumGridView.this, response.mBitmap);
                }
            }

            @Override
            public void onErrorResponse(ErrorVolley error) {
            }
        }, contentWidth == -1 ? 0 : contentWidth, coverHeight == -1 ? 0 : coverHeight);
    }

}
