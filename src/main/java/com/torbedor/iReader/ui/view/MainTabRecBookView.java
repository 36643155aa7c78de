/*
 * Builds a rounded "guess you like" card with a close icon, a title, three book columns (cover
 * above name) and an add-to-bookshelf button, then fills it from a recommendation bean and reports
 * click and exposure analytics. initView creates the whole view tree, and addBookColumn gives each
 * column the same child ids. setRecBookInfoBean later finds each column by its position in
 * bookContainer and fills it through setBookInfoBean, which uses those ids. Image loading is
 * asynchronous, so each cover's tag holds the URL it currently expects. dispatchDraw lays a
 * night-mode tint over the finished card.
 */
package com.torbedor.iReader.ui.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.vellelor.cata.zyts.R;
import com.torbedor.iReader.Platform.Collection.behavior.EventMapData;
import com.torbedor.iReader.Platform.Collection.behavior.EventUtil;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.batch.ui.view.BookCoverView;
import com.torbedor.iReader.cache.glide.ZyImageLoader;
import com.torbedor.iReader.cache.glide.ZyImageLoaderListener;
import com.torbedor.iReader.read.Config.ConfigMgr;
import com.torbedor.iReader.tools.Util;

import java.util.ArrayList;
import java.util.HashMap;

import nightmode.NightModeHelper;

import jump.PageJumper;

import v4.ExposeItem;
import v4.JsCommandHelper;

public class MainTabRecBookView extends MainTabBubbleView {
    public ImageView closeIcon;
    public TextView titleView;
    public LinearLayout bookContainer;
    public TextView addBookView;

    public MainTabRecBookView(Context context) {
        this(context, null);
    }

    public MainTabRecBookView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MainTabRecBookView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void initView(Context context) {
        setOrientation(LinearLayout.HORIZONTAL);
        final int paddingLeftRight = Util.dipToPixel(getContext(), 20);
        final int paddingTopBottom = Util.dipToPixel(getContext(), 24);
        // Only the left and right padding are applied and top and bottom stay 0, so the night
        // overlay in dispatchDraw covers the card's full height.
        setPadding(paddingLeftRight, 0, paddingLeftRight, 0);

        RelativeLayout contentRootLayout = new RelativeLayout(context);
        // The 6.6dp corner radius is the same one dispatchDraw uses, so the night tint follows the
        // card's rounded corners.
        contentRootLayout.setBackgroundDrawable(Util.getShapeRoundBg(0,
                0, Util.dipToPixel(context, 6.6f),
                context.getResources().getColor(R.color.color_D957595B)));
        addView(contentRootLayout, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);

        closeIcon = new ImageView(context);
        closeIcon.setImageResource(R.drawable.icon_read_history_close);
        RelativeLayout.LayoutParams closeLp = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        closeLp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        contentRootLayout.addView(closeIcon, closeLp);

        titleView = new TextView(context);
        // The id is required because bookContainer is placed BELOW the title through a
        // RelativeLayout rule that refers to this id.
        titleView.setId(R.id.id_tv_title);
        titleView.setTextColor(Color.parseColor("#FFFFFFFF"));
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
        titleView.setLines(1);
        titleView.setEllipsize(TextUtils.TruncateAt.END);
        titleView.setText("猜你喜欢");
        RelativeLayout.LayoutParams titleLp = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        titleLp.addRule(RelativeLayout.CENTER_HORIZONTAL);
        titleLp.topMargin = Util.dipToPixel2(20);
        titleLp.bottomMargin = Util.dipToPixel2(16);
        contentRootLayout.addView(titleView, titleLp);

        bookContainer = new LinearLayout(context);
        bookContainer.setOrientation(HORIZONTAL);
        // addBookView is positioned BELOW this container by id, so the container must keep an id.
        bookContainer.setId(R.id.book_container);
        RelativeLayout.LayoutParams bookContainerLp = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        bookContainerLp.addRule(RelativeLayout.BELOW, titleView.getId());
        bookContainerLp.bottomMargin = Util.dipToPixel2(16);
        bookContainerLp.leftMargin = Util.dipToPixel2(14);
        bookContainerLp.rightMargin = Util.dipToPixel2(14);
        contentRootLayout.addView(bookContainer, bookContainerLp);
        // setRecBookInfoBean walks child indices 0 to 2 of bookContainer, so this count and that
        // loop must stay in step.
        for (int i = 0; i < 3; i++) {
            addBookColumn(context, bookContainer);
        }

        addBookView = new TextView(context);
        addBookView.setId(R.id.add_book);
        addBookView.setGravity(Gravity.CENTER);
        addBookView.setTextColor(Color.parseColor("#FFFCFCFC"));
        addBookView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
        addBookView.setText("加入书架");
        addBookView.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.bg_read_history_add_bookshelf));
        RelativeLayout.LayoutParams addBookLP = new RelativeLayout.LayoutParams(Util.dipToPixel2(200), Util.dipToPixel2(32));
        addBookLP.addRule(RelativeLayout.BELOW, bookContainer.getId());
        addBookLP.addRule(RelativeLayout.CENTER_HORIZONTAL);
        addBookLP.bottomMargin = Util.dipToPixel2(20);
        contentRootLayout.addView(addBookView, addBookLP);
    }

    /**
     * Each column gets width 0 and weight 1, so the three columns share the container width
     * equally. Every column reuses the ids id_book_cover and id_book_name. This still works
     * because setBookInfoBean searches only inside one column's ViewGroup.
     */
    private void addBookColumn(Context context, LinearLayout parent) {
        LinearLayout container = new LinearLayout(context);
        container.setOrientation(LinearLayout.VERTICAL);
        LinearLayout.LayoutParams parentLp = new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT);
        parentLp.gravity = Gravity.CENTER_HORIZONTAL;
        parentLp.weight = 1.0f;
        parent.addView(container, parentLp);

        BookCoverView bookCoverView = new BookCoverView(context);
        bookCoverView.setId(R.id.id_book_cover);
        bookCoverView.setPressEffect(false);
        bookCoverView.enableCoverEffect(false);
        bookCoverView.setShadow(false, false, false, false);
        bookCoverView.setRadius(true, Util.dipToPixel2(4));
        LinearLayout.LayoutParams coverLp = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        coverLp.rightMargin = Util.dipToPixel(context.getResources(), 10);
        coverLp.leftMargin = Util.dipToPixel(context.getResources(), 10);
        container.addView(bookCoverView, coverLp);

        TextView bookName = new TextView(context);
        bookName.setId(R.id.id_book_name);
        bookName.setTextColor(Color.WHITE);
        bookName.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
        // Names wrap to at most two lines and are then cut off with an ellipsis.
        bookName.setMaxLines(2);
        bookName.setEllipsize(TextUtils.TruncateAt.END);
        LinearLayout.LayoutParams nameLp = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        nameLp.rightMargin = Util.dipToPixel(context.getResources(), 10);
        nameLp.leftMargin = Util.dipToPixel(context.getResources(), 10);
        nameLp.topMargin = Util.dipToPixel(context.getResources(), 8);
        container.addView(bookName, nameLp);
    }

    @Override
    public void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (ConfigMgr.getInstance().getGeneralConfig().mEnableNight) {
            canvas.drawRoundRect(new RectF(getPaddingLeft(), getPaddingTop(), getWidth() - getPaddingRight(),
                    getHeight() - getPaddingBottom()), Util.dipToPixel(getContext(), 6.6f), Util.dipToPixel(getContext(), 6.6f), NightModeHelper.getPaint());
        }
    }

    /**
     * Binds one column. The cover's tag records the URL that was last requested, and both load
     * callbacks compare it with imgUrl. This stops a late response for an earlier book from
     * overwriting a column that has since been bound to a different book.
     */
    public void setBookInfoBean(ViewGroup pRoot, final MainTabBubbleManager.RecBookBean bookBean) {
        final BookCoverView cover = pRoot.findViewById(R.id.id_book_cover);
        TextView bookName = pRoot.findViewById(R.id.id_book_name);
        bookName.setText(bookBean.name);
        if (TextUtils.isEmpty(bookBean.pic)) {
            // Clearing the tag makes any pending callback fail the instanceof String check, so the
            // default cover stays in place.
            cover.setTag(null);
            cover.setImageResource(R.drawable.cover_default);
        } else {
            cover.setTag(bookBean.pic);
            ZyImageLoader.getInstance().get(bookBean.pic, new ZyImageLoaderListener() {
                @Override
                public void onError(Exception e, String imgUrl, Drawable errorDrawable) {
                    // An error only shows the default cover if this column is still waiting for
                    // the same URL.
                    if (cover.getTag() instanceof String && TextUtils.equals((String) cover.getTag(), imgUrl)) {
                        cover.setImageResource(R.drawable.cover_default);
                    }
                }

                @Override
                public void onResponse(Bitmap bmp, String imgUrl, boolean isFromMemmory) {
                    // A tag that is not this request's URL leaves the cover alone. A missing or
                    // recycled bitmap falls back to the default cover.
                    if (!(cover.getTag() instanceof String) || !TextUtils.equals((String) cover.getTag(), imgUrl)) {
                        return;
                    }
                    if (null == bmp || bmp.isRecycled()) {
                        cover.setImageResource(R.drawable.cover_default);
                    } else {
                        cover.setImageBitmap(bmp);
                    }
                }
            }, 0, 0);
        }
    }


    /**
     * A null bean returns before any view changes or events are sent. Example: with two books in
     * the list, columns 0 and 1 are bound and column 2 is hidden. bookIdsArray becomes [id0, id1],
     * and recommends holds two entries, plus a button entry if addBookView is visible.
     */
    public void setRecBookInfoBean(MainTabBubbleManager.RecBookGuessBean bookGuessBean, String page_type) {
        if (bookGuessBean == null) {
            return;
        }

        titleView.setText(bookGuessBean.title);
        final JSONArray bookIdsArray = new JSONArray();//曝光埋点需要用
        ArrayList<JsCommandHelper> recommends = null;// 推荐弹窗曝光埋点需要用
        ArrayList<ExposeItem> exposeItems = null;
        for (int i = 0; i < 3; i++) {
            ViewGroup viewGroup = (ViewGroup) bookContainer.getChildAt(i);
            // A missing column ends the loop instead of throwing.
            if (viewGroup == null) {
                break;
            }

            if (i < bookGuessBean.list.size()){
                // These final copies are captured by the click listener, which runs long after the
                // loop has moved on.
                final int index = i;
                final MainTabBubbleManager.RecBookBean recBookBean = bookGuessBean.list.get(i);
                setBookInfoBean(viewGroup,recBookBean);
                final String url = recBookBean.url;
                final int id = recBookBean.id;
                bookIdsArray.add(id);
                viewGroup.setVisibility(VISIBLE);
                viewGroup.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // A click does nothing when there is no current activity to open pages
                        // from.
                        if (APP.getCurrActivity() == null) {
                            return;
                        }
                        // 跳转书籍详情
                        if (!Util.isGoToReadDetail(url, APP.getCurrActivity(), null)) {
                            PageJumper.openBookDetail(APP.getCurrActivity(), url, null, -1, true);
                        }

                        // 神策埋点数据
                        EventMapData map = new EventMapData();
                        map.page_type = page_type;
                        map.cli_res_type = "bk";
                        map.cli_res_id = "" + id;
                        map.cli_res_name = "继续阅读弹窗推书点击书籍";
                        map.block_name = "继续阅读弹窗推书";
                        HashMap<String, String> format = new HashMap<String, String>();
                        format.put("bookid", String.valueOf(id));
                        map.ext = format;
                        // station_uid and page_name are set only for "freq" and "bookshelf"; any
                        // other page type leaves them unset.
                        if ("freq".equals(page_type)) {

                            map.station_uid = "S162481216382462";
                            map.page_name = "书城页";
                        } else if ("bookshelf".equals(page_type)) {
                            map.station_uid = "S16248115102247";
                            map.page_name = "书架";
                        }
                        Util.clickEvent(map);


                        String bookId = "" + id;
                        Util.bookClick2SensorData(null, bookId, recBookBean.name, null, null,null, null, recBookBean.author,"书城推书弹窗"
                        );

                        // The click report carries a one-element list for the clicked book. Its
                        // position is 1-based (index + 1), matching the positions used in the
                        // pop_window report.
                        EventUtil.reportWindowEvent("1776", "click_window", "猜你喜欢", new ArrayList<JsCommandHelper>() {{
                            add(new JsCommandHelper(recBookBean.name, String.valueOf(index + 1), String.valueOf(recBookBean.id), "book"));
                        }}, new ArrayList<ExposeItem>() {{
                            add(new ExposeItem() {{
                                this.bookId = String.valueOf(recBookBean.id);
                                this.score = recBookBean.score;
                            }});
                        }});
                    }
                });
                Util.bookShow2SensorData(null, "" + id, recBookBean.name, null, null,null, null, recBookBean.author,"书城推书弹窗"
                        , null, null);
                // Both lists are created lazily in the same branch. They stay null together when
                // the list is empty, and that case skips the pop_window report.
                if (recommends == null) {
                    recommends = new ArrayList();
                }
                recommends.add(new JsCommandHelper(recBookBean.name, String.valueOf(i + 1), String.valueOf(recBookBean.id), "book"));
                if (exposeItems == null) {
                    exposeItems = new ArrayList();
                }
                ExposeItem exposeItem = new ExposeItem();
                exposeItem.bookId = String.valueOf(recBookBean.id);
                exposeItem.score = recBookBean.score;
                exposeItems.add(exposeItem);
            }else {
                // INVISIBLE keeps the column's weighted space, so the columns still shown keep one
                // third of the width each. Removing the listener stops taps on the hidden slot
                // from opening a book left over from an earlier binding.
                viewGroup.setVisibility(INVISIBLE);
                viewGroup.setOnClickListener(null);
            }
        }
        //  埋点
        if (exposeItems != null && recommends != null) {
            if(addBookView != null && addBookView.getVisibility() == VISIBLE){
                recommends.add(new JsCommandHelper("加入书架", "none", "none", "button"));
            }
            EventUtil.reportWindowEvent("1777", "pop_window", "猜你喜欢", recommends, exposeItems);
        }
        // 弹窗曝光埋点
        EventMapData mapw = new EventMapData();
        mapw.page_type = page_type;
        mapw.cli_res_type = "window_expose";
        mapw.cli_res_name = "继续阅读弹窗推书弹窗曝光";
        if ("freq".equals(page_type)) {
            mapw.page_name = "书城";

        } else if ("bookshelf".equals(page_type)) {
            mapw.page_name = "书架";
        }
        Util.showEvent(mapw);

        // The exposed book ids are sent as one JSON array under the key "res_id".
        HashMap<String, JSONArray> event = new HashMap<>();
        event.put("res_id", bookIdsArray);
        sendBookExposeEvent(page_type, event);
    }

    /**
     * Static, so exposure can be reported without an instance. page_name is filled only for "freq"
     * and "bookshelf", and ext is passed through unchanged.
     */
    public static void sendBookExposeEvent(String page_type, HashMap ext) {
        EventMapData map = new EventMapData();
        map.page_type = page_type;
        if ("freq".equals(page_type)) {
            map.page_name = "书城";
        } else if ("bookshelf".equals(page_type)) {
            map.page_name = "书架";
        }

        map.cli_res_type = "bk_expose";
        map.cli_res_name = "继续阅读弹窗推书弹窗书籍曝光";
        map.ext = ext;
        Util.showEvent(map);
    }
}
