/*
 * A row in the chapter list that shows an open/close switch for the featured-notes section. The
 * host-taking constructor captures the book and theme color from the ChapterHost. bindData copies
 * the host's current open state and refreshes the icon and theme. A tap flips that local state,
 * redraws the icon, passes the row position to clickListener and reports an analytics click event.
 * Reporting reads book and noteItem, so it depends on a non-null host having been given and on
 * bindData having run first.
 */
package com.torbedor.iReader.read.ui.chap.holder;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.collection.ArrayMap;

import com.vellelor.cata.zyts.R;
import com.torbedor.analytics.SensorsDataAutoTrackHelper;
import com.torbedor.analytics.SensorsDataInstrumented;
import com.torbedor.iReader.Platform.Collection.behavior.BEvent;
import com.torbedor.iReader.idea.bean.UiTyped;
import com.torbedor.iReader.idea.bean.WonderfulNoteItem;
import com.torbedor.iReader.read.Book.ReadBook;
import com.torbedor.iReader.read.ui.chap.ChapterHost;

/**
 * 精彩想法的开关
 */
public class WonderfulNoteSwitchHolder extends BaseHolder<UiTyped> implements View.OnClickListener {
    private ImageView switchButton;
    private TextView titleView;
    private View topShadow;
    private WonderfulNoteItem noteItem;
    /**
     * Local copy of the switch state; each bindData overwrites it from the host when a host is
     * present.
     */
    private boolean isOpen = false;
    private ChapterHost chapterHost;
    private ReadBook book;
    private int themeColor;

    public WonderfulNoteSwitchHolder(Context context, ChapterHost chapterHost) {
        this(context, View.inflate(context, R.layout.wonderful_note_switch_layout, null));
        this.chapterHost = chapterHost;
        // With a null host, book stays null and themeColor stays 0, so theming is skipped.
        if (chapterHost != null) {
            book = chapterHost.getBook();
            themeColor = chapterHost.getThemeColor();
        }
    }

    public WonderfulNoteSwitchHolder(Context context, View view) {
        super(context, view);
    }

    /**
     * 上报开关点击
     * @param isClose
     */
    private void reportSwitchClick(boolean isClose) {
        ArrayMap<String, String> pageClick = new ArrayMap<>();
        pageClick.put("page_type", "read_note");
        pageClick.put("page_name", "阅读页目录想法");
        // The book ID comes from the ReadBook the host supplied; this dereferences it without a
        // null check.
        pageClick.put("page_key", String.valueOf(book.getBookItem().mBookID));
        pageClick.put("cli_res_type", isClose ? "close" : "open");
        pageClick.put("cli_res_name", "");
        pageClick.put("cli_res_id", "");
        pageClick.put("cli_res_pos", "");
        pageClick.put("block_type", "note");
        pageClick.put("block_name", "精彩想法");
        pageClick.put("block_id", noteItem.getId());
        pageClick.put("block_pos", String.valueOf(position));
        BEvent.clickEvent(pageClick, true, null);
    }

    private void updateSwitchImage() {
        // The open state shows the close drawable and the closed state shows the open one.
        if (isOpen) {
            switchButton.setImageResource(R.drawable.icon_wonderful_note_close);
        } else {
            switchButton.setImageResource(R.drawable.icon_wonderful_note_open);
        }
    }

    @Override
    protected void applyThemeColor() {
        // A value of 0 means no theme color was supplied, so the views keep their layout colors.
        if (themeColor != 0) {
            titleView.setTextColor(themeColor);
            // The shadow is the theme color at 10% of its alpha, truncated: 0xFF333333 gives a =
            // 255 × 0.1 = 25 (0x19), so the shadow is 0x19333333.
            int a = (int) (((themeColor >>> 24) ) * 0.1f);
            int d = 0xffffff & themeColor;
            int shadowColor = (a << 24) + d;
            topShadow.setBackgroundColor(shadowColor);
        }
    }

    @Override
    public void bindData(UiTyped data, int position) {
        super.bindData(data, position);
        if (data != null) {
            // The cast assumes every non-null item bound to this holder is a WonderfulNoteItem.
            noteItem = (WonderfulNoteItem) data;
            if (chapterHost != null) {
                isOpen = chapterHost.isWonderfulNoteOpen();
            }
            updateSwitchImage();
            applyThemeColor();
        }
    }

    @Override
    protected void initViews(View view) {
        switchButton = (ImageView)view.findViewById(R.id.switch_button);
        switchButton.setOnClickListener(this);
        titleView = (TextView) view.findViewById(cn.jy.ad.sdk.R.id.title);
        topShadow = (View) view.findViewById(R.id.top_shadow);
    }

    @Override
    @SensorsDataInstrumented
    public void onClick(View view) {
        if (view == switchButton) {
            // Without a listener, the tap leaves the state and icon unchanged and sends no report.
            if (clickListener != null) {
                isOpen = !isOpen;
                updateSwitchImage();
                clickListener.onClick(position);
                // Runs after the toggle, so it receives the new state.
                reportSwitchClick(isOpen);
            }
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(view);
    }

}
