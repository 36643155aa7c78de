/*
 * Shows the bookshelf's top bar: up to two book covers with a title, category and description,
 * plus a read-time line and a sign button. setBook fills the covers from VolleyLoader's cache, or
 * requests them when the cached bitmap is invalid, and falls back to fixed local covers and texts
 * when no book is given. setSignInfo stores the sign info, writes its button name and refreshes
 * the read time, which is shown only for a logged-in user. Clicks on the cover area open a plugin
 * page or show a toast. Clicks on the sign area go to the ActionListener with the button name.
 */
package com.torbedor.iReader.bookshelf.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Build;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.vellelor.cata.zyts.R;
import com.vellelor.cata.zyts.shelfsign.SignInfo;
import com.google.android.material.appbar.AppBarLayout;
import com.torbedor.analytics.SensorsDataAutoTrackHelper;
import com.torbedor.analytics.SensorsDataInstrumented;
import com.torbedor.iReader.adThird.SensorsTracker;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.AppConfig;
import com.torbedor.iReader.app.PATH;
import com.torbedor.iReader.bookshelf.bean.ShelfBook;
import com.torbedor.iReader.cache.ImageContainer;
import com.torbedor.iReader.cache.ImageListener;
import com.torbedor.iReader.cache.VolleyLoader;
import com.torbedor.iReader.cache.base.ErrorVolley;
import com.torbedor.iReader.fileDownload.FileDownloadConfig;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.plugin.dync.DynPluginLauncher;
import com.torbedor.iReader.sign.ReadTimeHelper;
import com.torbedor.iReader.tools.BitmapUtil;
import com.torbedor.iReader.tools.LOG;
import com.torbedor.iReader.tools.NetworkUtil;
import com.torbedor.iReader.tools.Util;
import com.torbedor.iReader.ui.view.MultiShapeView;

import org.json.JSONObject;

public class ShelfTopBar extends AppBarLayout implements View.OnClickListener {
    private MultiShapeView firstCover;
    private MultiShapeView secondCover;

    private TextView titleView;
    private TextView categoryView;
    private TextView descView;
    private TextView readTimeView;
    private TextView timeButton;
    private View timeButtonBg;

    /**
     * Kept so refreshSignInfo can rebind it and onClick can pass its button name; null until
     * setSignInfo is called.
     */
    private SignInfo signInfo;

    /**
     * Last value given to setBook; onClick treats null here as "show a toast" instead of opening
     * the book list page.
     */
    private ShelfBook book;
    private ActionListener actionListener;

    /**
     * Receives the sign area's click text: the sign info's button name, or a fixed fallback when
     * no sign info is set.
     */
    public interface ActionListener {
        void onAction(String text);
    }

    public ShelfTopBar(@NonNull Context context) {
        super(context);
        initView(context);
    }

    public ShelfTopBar(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    /**
     * Does nothing for null, so the button text and read time keep their previous values.
     */
    private void bindSignInfo(SignInfo signInfo) {
        if (signInfo == null) {
            return;
        }

        timeButton.setText(signInfo.buttonName);
        refreshReadTime();
    }

    private void setBarAlpha(float alpha) {
        setAlpha(alpha);
    }

    private void initView(Context context) {
        // Inflates the layout into this bar, so the findViewById calls below find its children.
        inflate(context, R.layout.shelf_hor_bar_layout, this);

        // Full width and content height, as CoordinatorLayout params for placing the bar inside a
        // CoordinatorLayout.
        setLayoutParams(new CoordinatorLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        setBackground(Util.getShapeRoundBg(0, 0, 0, 0));
        // setTargetElevation exists from API 21; setting it to 0 drops the app bar's elevation
        // shadow.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            setTargetElevation(0);
        }

        View contentView = findViewById(R.id.Id_shelf_top_content);
        // White content background with corners of 6dp converted to pixels.
        contentView.setBackground(Util.getShapeRoundBg(0, 0, Util.dipToPixel2(6), Color.WHITE));

        firstCover = findViewById(R.id.Id_shelf_top_first_cover);
        secondCover = findViewById(R.id.Id_shelf_top_second_cover);

        titleView = findViewById(R.id.Id_shelf_top_title);
        categoryView = findViewById(R.id.Id_shelf_top_category);
        descView = findViewById(R.id.Id_shelf_top_desc);

        readTimeView = findViewById(R.id.Id_shelf_top_time);
        timeButton = findViewById(R.id.Id_shelf_top_time_btn);
        timeButtonBg = findViewById(R.id.Id_shelf_top_time_btn_bg);
        findViewById(R.id.Id_cover_space).setOnClickListener(this);
        // Light translucent grey background with 12dp corners behind the time button.
        timeButtonBg.setBackground(Util.getShapeRoundBg(0, 0, Util.dipToPixel2(12), 0x0D333333));
        findViewById(R.id.Id_sign_space).setOnClickListener(this);

        // Both covers start with the default cover bitmap; the second stays hidden until setBook
        // gets a second cover URL.
        Bitmap bmp = VolleyLoader.getInstance().get(context, R.drawable.cover_default);
        firstCover.setBitmap(bmp);
        secondCover.setBitmap(bmp);
        secondCover.setVisibility(INVISIBLE);

        // Removes the button's compound drawables when AppConfig turns them off.
        if (!AppConfig.isShowCompoundDrawable()) {
            timeButton.setCompoundDrawables(null, null, null, null);
        }
    }

    /**
     * Sends an analytics event with a fixed item type and position label; nothing is sent for a
     * null book, and any exception while building or sending is logged, not thrown.
     */
    private void trackClick(ShelfBook book, String event) {
        if (book == null) {
            return;
        }
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("item_type", "button");
            jsonObject.put("position", "专属书单");

            SensorsTracker.track2(event, jsonObject);
        } catch (Exception e) {
            LOG.e(e);
        }
    }

    /**
     * Disabled means 35% opacity and not clickable; enabled restores full opacity and clicks.
     */
    public void setBarEnabled(boolean enabled) {
        if (enabled) {
            setBarAlpha(1.0f);
            setClickable(true);
        } else {
            setBarAlpha(0.35f);
            setClickable(false);
        }
    }

    /**
     * 设置是否支持滑动
     */
    public void setScrollEnabled(boolean enabled) {
        //控制第一个子View的滚动标记
        AppBarLayout.LayoutParams lp = (LayoutParams) getChildAt(0).getLayoutParams();
        // SCROLL_FLAG_SCROLL lets the first child scroll off screen with the content, flag 0 keeps
        // it fixed; the params are set back on the child so the new flags take effect.
        if (enabled) {
            lp.setScrollFlags(AppBarLayout.LayoutParams.SCROLL_FLAG_SCROLL);
            getChildAt(0).setLayoutParams(lp);
        } else {
            lp.setScrollFlags(0);
            getChildAt(0).setLayoutParams(lp);
        }
    }

    public void setActionListener(ActionListener actionListener) {
        this.actionListener = actionListener;
    }

    /**
     * With a null book, fixed cover files from the cover directory and fixed texts are shown.
     * Otherwise each cover is taken from the bitmap cache by a key hashed from its URL, or
     * requested from VolleyLoader when the cached bitmap is invalid.
     */
    public void setBook(ShelfBook book) {
        this.book = book;
        if (book == null) {
            firstCover.setImagePath(PATH.getCoverDir() + "12058357.webp");
            secondCover.setImagePath(PATH.getCoverDir() + "12321351.webp");
            titleView.setText("一胞三胎，总裁爹爹超凶猛");
            categoryView.setText("都市");
            descView.setText("128.6万");
        } else {
            titleView.setText(book.bookName);
            categoryView.setText(book.category);
            descView.setText(book.description);

            String coverUrl = book.coverUrl;
            // The same key is used for the cache lookup and for the request, and the response is
            // matched against it.
            String coverKey = FileDownloadConfig.getDownloadFullIconPathHashCode(coverUrl);
            Bitmap cachedBitmap = VolleyLoader.getInstance().getCachedBitmap(coverKey);
            if (BitmapUtil.isBitmapInvalid(cachedBitmap)) {
                VolleyLoader.getInstance().get(coverUrl, coverKey, new ImageListener() {
                    @Override
                    public void onErrorResponse(ErrorVolley error) {
                    }

                    @Override
                    public void onResponse(ImageContainer response, boolean isImmediate) {
                        // Invalid bitmaps are ignored, so the current cover stays as it is.
                        if (BitmapUtil.isBitmapInvalid(response.mBitmap)) {
                            return;
                        }

                        // Only a response carrying the requested cache key updates the cover.
                        if (response.mCacheKey.equals(coverKey)) {
                            firstCover.setImageBitmap(response.mBitmap);
                        }
                    }
                });
            } else {
                firstCover.setImageBitmap(cachedBitmap);
            }

            String secondCoverUrl = book.secondCoverUrl;
            if (!TextUtils.isEmpty(secondCoverUrl)) {
                secondCover.setVisibility(VISIBLE);

                String secondCoverKey = FileDownloadConfig.getDownloadFullIconPathHashCode(secondCoverUrl);
                Bitmap secondCachedBitmap = VolleyLoader.getInstance().getCachedBitmap(secondCoverKey);
                if (BitmapUtil.isBitmapInvalid(secondCachedBitmap)) {
                    VolleyLoader.getInstance().get(secondCoverUrl, secondCoverKey, new ImageListener() {
                        @Override
                        public void onErrorResponse(ErrorVolley error) {
                        }

                        @Override
                        public void onResponse(ImageContainer response, boolean isImmediate) {
                            if (BitmapUtil.isBitmapInvalid(response.mBitmap)) {
                                return;
                            }

                            if (response.mCacheKey.equals(secondCoverKey)) {
                                secondCover.setImageBitmap(response.mBitmap);
                            }
                        }
                    });
                } else {
                    secondCover.setImageBitmap(secondCachedBitmap);
                }
            } else {
                // INVISIBLE, not GONE, so the second cover keeps its space in the layout.
                secondCover.setVisibility(INVISIBLE);
            }
        }
    }

    /**
     * When logged out, or when ReadTimeHelper returns -1, the error string is shown; otherwise the
     * minutes get a fixed suffix, e.g. 25 becomes "25分钟".
     */
    public void refreshReadTime() {
        if (PluginRely.isLoginSuccess()) {
            int latest_read_time = ReadTimeHelper.getInstance().getLatestReadTime();
            if (latest_read_time == -1) {
                readTimeView.setText(APP.getString(R.string.shelf_digest_readtime_error));
            } else {
                readTimeView.setText(latest_read_time + "分钟");
            }
        } else {
            readTimeView.setText(APP.getString(R.string.shelf_digest_readtime_error));
        }
    }


    /**
     * Stores the info before binding so refreshSignInfo can reuse it later.
     */
    public void setSignInfo(SignInfo signInfo) {
        this.signInfo = signInfo;
        bindSignInfo(signInfo);
    }

    /**
     * Re-applies the stored sign info, which also refreshes the read time; does nothing if no info
     * was set.
     */
    public void refreshSignInfo() {
        bindSignInfo(signInfo);
    }

    @Override
    @SensorsDataInstrumented
    public void onClick(View v) {
        // Cover area with no book: a toast tells whether the network is down or no list is
        // available. With a book, a click event is tracked and the book list plugin page opens in
        // the current activity.
        if (v != null) {
            if (v.getId() == R.id.Id_cover_space) {
                if (book == null) {
                    if (!NetworkUtil.isNetworkConnected()) {
                        APP.showToast(R.string.net_error_retry_tips);
                    } else {
                        APP.showToast("暂无新的专属书单，阅读一会儿或者去书城逛逛吧");
                    }
                } else {
                    trackClick(book, "click_item");
                    DynPluginLauncher.openPlugin(APP.getCurrActivity(), "plugin://pluginwebdiff_bookstore/ShelfAlbumFragment", null);
                }
            } else if (v.getId() == R.id.Id_sign_space) {
                if (actionListener != null) {
                    actionListener.onAction(signInfo != null ? signInfo.buttonName : "去赚钱");
                }
            }
        }
        // The auto-tracking call runs for every click, including a null view.
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }
}
