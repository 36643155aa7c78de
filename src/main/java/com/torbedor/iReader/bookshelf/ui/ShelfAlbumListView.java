/*
 * Builds, entirely in code, a fixed-height list row for an album: a cover image on the left, a
 * vertical column to its right with a one-line name and a one-line description, and an album badge
 * image. The three constructors all lead to the one that calls initViews once. The setters then
 * only fill in text or start an asynchronous cover load.
 */
package com.torbedor.iReader.bookshelf.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.vellelor.cata.zyts.R;
import com.torbedor.iReader.bookshelf.ui.view.RCImageView;
import com.torbedor.iReader.cache.ImageContainer;
import com.torbedor.iReader.cache.ImageListener;
import com.torbedor.iReader.cache.VolleyLoader;
import com.torbedor.iReader.cache.base.ErrorVolley;
import com.torbedor.iReader.tools.Util;

/**
 * 移动端-书架-列表-专属书单封面展示
 */
public class ShelfAlbumListView extends RelativeLayout {

    /**
     * All four child views stay null if the view is built without a Context, which is why each
     * setter checks for null.
     */
    public RCImageView coverImage = null;  //左侧封面
    public TextView    nameView   = null; //书名（显示在右侧上方）
    public TextView    descView   = null; //简介（显示在右侧下方）
    public ImageView   iconView   = null; //右上方的iconView

    public ShelfAlbumListView(Context context) {
        this(context, null);
    }

    public ShelfAlbumListView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ShelfAlbumListView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews(context);
    }

    private void initViews(Context context) {
        if (context != null) {
            //this本身的属性
            ViewGroup.MarginLayoutParams params = new ViewGroup.MarginLayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, Util
                    .dipToPixel2(110));
            this.setPadding(0, Util.dipToPixel2(22), 0, 0);
            this.setLayoutParams(params);
            //初始化CoverImage属性，并添加
            coverImage = new RCImageView(context);
            RelativeLayout.LayoutParams imageParams = new RelativeLayout.LayoutParams(Util.dipToPixel2(56),
                    Util.dipToPixel2(72));
            coverImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
            imageParams.setMargins(Util.dipToPixel2(10), Util.dipToPixel2(8), Util.dipToPixel2(10), Util.dipToPixel2(0));
            // The cover needs this id because the right-hand column is positioned with RIGHT_OF
            // against it.
            coverImage.setId(R.id.iv_item_view);
            coverImage.setLayoutParams(imageParams);
            this.addView(coverImage);

            //初始化右侧区域的Layout，并添加
            LinearLayout rightArea = new LinearLayout(context);
            rightArea.setOrientation(LinearLayout.VERTICAL);
            RelativeLayout.LayoutParams rightParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, Util
                    .dipToPixel2(72));
            rightParams.addRule(RelativeLayout.RIGHT_OF, R.id.iv_item_view);
            rightParams.leftMargin = Util.dipToPixel2(4);
            // The 60dp right margin keeps the text column clear of the row's right end.
            rightParams.rightMargin = Util.dipToPixel2(60);
            rightParams.topMargin = Util.dipToPixel2(8);
            this.addView(rightArea, rightParams);

            //初始化右侧上方标题，并添加
            nameView = new TextView(context);
            nameView.setMaxLines(1);
            nameView.setTextColor(0xff181a22);
            nameView.setText("");
            nameView.setTextSize(16);
            nameView.setPadding(0, Util.dipToPixel2(16), 0, 0);
            nameView.setId(R.id.id_tv_book_name);
            rightArea.addView(nameView);

            //初始化右侧下方简介的TextView 并添加
            descView = new TextView(context);
            // Single-line text, like the name.
            descView.setMaxLines(1);

            // The same color as the name text, but with a lower alpha byte.
            descView.setTextColor(0x59181a22);
            descView.setTextSize(12);
            descView.setId(R.id.id_tv_desc);
            descView.setPadding(0, Util.dipToPixel2(4), 0, 0);
            rightArea.addView(descView);

            //初始化右上角iconView，并添加
            iconView = new ImageView(context);
            RelativeLayout.LayoutParams iconViewParams = new RelativeLayout.LayoutParams(Util.dipToPixel2(26), Util
                    .dipToPixel2(15));
            // No alignment rule is set, so the badge sits at the row's top-left, offset by its
            // margins. That places it over the cover, whose own margins are 10dp and 8dp.
            iconViewParams.setMargins(Util.dipToPixel2(13), Util.dipToPixel2(11), Util.dipToPixel2(3), Util.dipToPixel2(3));
            iconView.setImageResource(R.drawable.icon_album_list);
            iconView.setLayoutParams(iconViewParams);
            this.addView(iconView);
            // Shown until setBookPic delivers a bitmap.
            coverImage.setImageResource(R.drawable.cover_default_2);
        }
    }

    /**
     * function 设置简介
     *
     * @param desc 描述
     */
    public void setBookDesc(String desc) {
        if (descView != null) {
            descView.setText(desc);
        }
    }

    /**
     * function 设置书名
     *
     * @param name 书名
     */
    public void setBookName(String name) {
        if (nameView != null) {
            this.nameView.setText(name);
        }
    }

    /**
     * function 根据URL加载图片
     *
     * @param url 图片地址
     */
    public void setBookPic(String url) {
        if (coverImage != null) {
            // A response without a bitmap and any error are both ignored, so the default cover
            // stays until a real bitmap arrives.
            VolleyLoader.getInstance().get(url, "", new ImageListener() {
                @Override
                public void onResponse(ImageContainer response, boolean isImmediate) {
                    if (response != null && response.mBitmap != null) {
                        coverImage.setImageBitmap(response.mBitmap);
                    }
                }

                @Override
                public void onErrorResponse(ErrorVolley error) {
                }
            });
        }

    }
}
