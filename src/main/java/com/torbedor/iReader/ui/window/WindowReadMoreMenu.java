package com.torbedor.iReader.ui.window;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.vellelor.cata.zyts.R;
import com.torbedor.iReader.DB.SPHelper;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.tools.Util;
import com.torbedor.iReader.ui.extension.pop.item.MenuItem;

import java.util.ArrayList;
import java.util.List;

import app.menu.MenuWindowManager;

/**
 * The reading page's "more" panel: a grid of entries (bookmark, share, book details, book list,
 * forum, update notice, ideas, reward), each picked through the ListenerSite with its id. Which
 * entries show follows resetMenuStatus.
 */
public class WindowReadMoreMenu extends WindowBase {

    private final List<MenuItem> mItems = new ArrayList<>();
    private ListenerSite mListenerSite;
    private MenuWindowManager mBookInfo;
    private boolean mLandscape;
    private int mCircleRecentCount;
    private boolean mWelfareSign;

    public WindowReadMoreMenu(Context context) {
        super(context);
    }

    public void setListenerSite(ListenerSite listener) {
        mListenerSite = listener;
    }

    public void setBookInfo(MenuWindowManager bookInfo) {
        mBookInfo = bookInfo;
    }

    /**
     * Picks the entries: the update notice where the book has one (isDistribution; its label says
     * whether it is on, updateOpened), the idea switch (isGalleryShow), book details and book list
     * (showDetail), the forum with its count of new posts (showCircle), the WeChat shares unless
     * the app is the overseas one, and the reward with a red point while welfareSign. The
     * landscape panel is wider and holds more entries a row.
     */
    public void resetMenuStatus(boolean isDistribution, boolean updateOpened, boolean isLandScape, boolean isGalleryShow,
                                boolean showDetail, boolean showCircle, boolean isNight, int circleRecentCount,
                                boolean isOverseaApp, boolean welfareSign) {
        mLandscape = isLandScape;
        mCircleRecentCount = circleRecentCount;
        mWelfareSign = welfareSign;
        mItems.clear();
        add(20, R.string.read_menu_bookmarks);
        add(21, R.string.more_menu_add_mark);
        add(28, R.string.more_menu_remove_mark);
        add(19, R.string.more_menu_share);
        if (!isOverseaApp) {
            add(35, R.string.more_menu_share_weixin);
            add(36, R.string.more_menu_share_friends);
        }
        add(37, R.string.more_menu_share_other);
        if (showDetail) {
            add(29, R.string.more_menu_detail);
            add(23, R.string.more_menu_booklist);
        }
        if (showCircle) {
            add(32, R.string.more_menu_circle);
        }
        if (isDistribution) {
            add(24, updateOpened ? R.string.more_menu_update_off : R.string.more_menu_update_on);
        }
        if (isGalleryShow) {
            if (SPHelper.getInstance().isIdeaSwitchOn()) {
                add(26, R.string.more_menu_hide_idea);
            } else {
                add(27, R.string.more_menu_show_idea);
            }
        }
        add(25, R.string.more_menu_reward);
    }

    private void add(int id, int nameRes) {
        mItems.add(new MenuItem(id, APP.getString(nameRes)));
    }

    @Override
    public void build(int id) {
        super.build(id);
        int columns = mLandscape ? 6 : 4;
        int padding = Util.dipToPixel(getContext(), 12);
        LinearLayout grid = new LinearLayout(getContext());
        grid.setOrientation(LinearLayout.VERTICAL);
        grid.setPadding(0, padding, 0, padding);
        LinearLayout row = null;
        for (int i = 0; i < mItems.size(); i++) {
            if (i % columns == 0) {
                row = new LinearLayout(getContext());
                row.setOrientation(LinearLayout.HORIZONTAL);
                grid.addView(row, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, Util.dipToPixel(getContext(), 56)));
            }
            row.addView(buildCell(mItems.get(i)), new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1));
        }
        // Fills the last row so its entries keep the width of the others.
        int rest = mItems.size() % columns;
        for (int i = rest == 0 ? columns : rest; i < columns && row != null; i++) {
            row.addView(new View(getContext()), new LinearLayout.LayoutParams(0, 1, 1));
        }
        addButtom(grid);
    }

    private View buildCell(final MenuItem item) {
        FrameLayout cell = new FrameLayout(getContext());
        TextView label = new TextView(getContext());
        String name = item.mName;
        if (item.mId == 32 && mCircleRecentCount > 0) {
            name = name + " " + mCircleRecentCount;
        }
        label.setText(name);
        label.setGravity(Gravity.CENTER);
        label.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
        label.setTextColor(ReadMenuAdapter.getReadMenuTextColor());
        cell.addView(label, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        if (item.mId == 25 && mWelfareSign) {
            int dot = Util.dipToPixel(getContext(), 6);
            View redPoint = new View(getContext());
            redPoint.setBackgroundResource(R.drawable.read_menu_red_point);
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(dot, dot, Gravity.TOP | Gravity.END);
            params.topMargin = params.rightMargin = dot;
            cell.addView(redPoint, params);
        }
        cell.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListenerSite != null) {
                    mListenerSite.onSite(item);
                }
            }
        });
        return cell;
    }
}
