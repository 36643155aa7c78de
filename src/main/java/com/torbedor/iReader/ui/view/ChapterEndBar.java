/*
 * Builds the end-of-chapter bar shown in the reader: three rounded buttons in a row for chapter
 * comments, likes and an optional rewards entry. The host fills it through setters (comment count,
 * like count and state, item and chapter ids, page names) and receives taps as integer action
 * codes through ActionListener. The like button also flips its own state and adjusts its displayed
 * count locally before reporting. Colours follow the night-mode flag through applyTheme and
 * textColor, and the two track methods send analytics events built from the stored page and id
 * fields.
 */
package com.torbedor.iReader.ui.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.vellelor.cata.zyts.R;
import com.torbedor.analytics.SensorsDataAutoTrackHelper;
import com.torbedor.analytics.SensorsDataInstrumented;
import com.torbedor.iReader.bookshelf.ui.DrawableUtil;
import com.torbedor.iReader.plugin.MineRely;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.tools.Util;

import org.json.JSONObject;

/**
 * 阅读页章尾评论栏
 */
public class ChapterEndBar extends LinearLayout implements View.OnClickListener {

    /**
     * Passing this exact string to trackGetItem is what makes it add the button, item_id and
     * chapters_id fields to the event.
     */
    public static final String TAG_TEXT_KEY = "章尾标签";
    public static final String LIKE_SHELF_TEXT_KEY = "章尾点赞与加入书架";

    private TextView commentView;
    private TextView likeView;
    private TextView moreRewardsText;
    private LinearLayout giftLayout;
    private ImageView giftIcon;
    private View separator;

    /**
     * Static, so the height is computed once when the class loads and shared by every bar;
     * initViews sets it as the bar's own layout height.
     */
    public static final int BAR_HEIGHT = Util.dipToPixel2(84.0F);

    /**
     * Action codes passed to ActionListener.onAction; the listener tells them apart only by these
     * values.
     */
    public static final int ACTION_OPEN_COMMENT = 0;
    public static final int ACTION_ADD_SHELF = 2;

    public static final int ACTION_LIKE = 3;
    public static final int ACTION_UNLIKE = 4;

    public static final int ACTION_MORE = 5;

    private ActionListener actionListener;

    /**
     * Local copy of the displayed count, kept so a like tap can add or subtract one without asking
     * the host.
     */
    private int likeCount = 0;
    private boolean liked = false;

    private int mode;
    private String page;
    private String fromPage;
    private int itemId;
    private int chapterId;

    public void reset() {
    }

    /**
     * Instance field initializers run after super(context) returns and before the constructor
     * body, so getContext() is already set here and these sizes are ready when initViews uses
     * them.
     */
    int marginSmall = Util.dipToPixel(getContext(), 4.0F);
    int drawablePadding = Util.dipToPixel(getContext(), 5.0F);
    int cornerRadius = Util.dipToPixel(getContext(), 8.0F);
    int spacerWidth = Util.dipToPixel(getContext(), 12.0F);
    int iconSize = Util.dipToPixel(getContext(), 20.0F);

    public ChapterEndBar(@NonNull Context context) {
        super(context);
        initViews();
    }

    /**
     * Takes the state as a parameter rather than reading the field, so callers decide which state
     * to paint; liked and unliked each map to their own colour, with a separate pair when night
     * mode is on.
     */
    private int textColor(boolean liked) {
        if (PluginRely.getEnableNight()) {
            return liked ? 0xFF946023 : 0xFF8D8D8D;
        } else {
            return liked ? 0xFFFF900D : 0xFF222222;
        }
    }

    private void initViews() {
        // Padding on all sides uses iconSize, so 20dp of inset surrounds the row inside the 84dp
        // height.
        setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, BAR_HEIGHT));
        setPadding(iconSize, iconSize, iconSize, iconSize);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);

        TextView cv = new TextView(getContext());
        cv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        cv.setCompoundDrawablePadding(drawablePadding);
        cv.setIncludeFontPadding(false);
        cv.setGravity(Gravity.CENTER);
        cv.setOnClickListener(this);
        cv.setBackground(DrawableUtil.createRadiusDrawable(cornerRadius, 0x0d333333));
        // Width 0 with weight 1 makes the comment, like and gift buttons share the width left
        // after the fixed spacers equally.
        LayoutParams layoutParams = new LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT);
        layoutParams.weight = 1;
        commentView = cv;
        addView(cv, layoutParams);

        View empty1 = new View(getContext());
        LayoutParams ep1 = new LayoutParams(spacerWidth, ViewGroup.LayoutParams.WRAP_CONTENT);
        addView(empty1, ep1);

        TextView lv = new TextView(getContext());
        lv.setMaxLines(1);
        lv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        lv.setOnClickListener(this);
        lv.setGravity(Gravity.CENTER);
        lv.setBackground(DrawableUtil.createRadiusDrawable(cornerRadius, 0x0d333333));
        LayoutParams layoutParams2 = new LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT);
        layoutParams2.weight = 1;
        likeView = lv;
        addView(lv, layoutParams2);

        View empty = new View(getContext());
        LayoutParams layoutParams1 = new LayoutParams(spacerWidth, ViewGroup.LayoutParams.WRAP_CONTENT);
        // Only this second spacer is kept in a field, because it sits before the gift button and
        // must hide and show together with it.
        this.separator = empty;
        addView(empty, layoutParams1);

        LinearLayout ll = new LinearLayout(getContext());
        ll.setOrientation(LinearLayout.HORIZONTAL);
        ll.setGravity(Gravity.CENTER);
        ll.setOnClickListener(this);
        ll.setBackground(DrawableUtil.createRadiusDrawable(cornerRadius, 0x0d333333));
        LayoutParams ll1 = new LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT);
        ll1.weight = 1;
        giftLayout = ll;
        addView(ll, ll1);

        ImageView iv = new ImageView(getContext());
        // The icon has no click listener of its own, so a tap on it is handled by giftLayout.
        iv.setBackgroundResource(R.drawable.ic_read_gift_rewards);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(iconSize, iconSize);
        lp.setMarginEnd(marginSmall);
        giftIcon = iv;
        giftLayout.addView(iv, lp);

        TextView giftText = new TextView(getContext());
        giftText.setMaxLines(1);
        giftText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        // The text gets its own listener as well, so a tap on it is also reported; onClick treats
        // both views as the rewards button.
        giftText.setOnClickListener(this);
        giftText.setGravity(Gravity.CENTER);
        giftText.setText(R.string.menu_more_rewards);
        moreRewardsText = giftText;
        LinearLayout.LayoutParams layoutParams3 = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        giftLayout.addView(giftText, layoutParams3);

        // Must run after every child exists, since applyTheme touches all of them; the rewards
        // button then starts hidden until setRewardVisible(true) is called.
        applyTheme();
        setRewardVisible(false);
    }

    @SuppressLint("DefaultLocale")
    private String buildCommentText(int commentCount) {
        // Counts above 99 are capped, so 5 gives "章评（5）" and 150 gives "章评（99+）"; zero or negative
        // shows the first-comment prompt instead.
        if (commentCount > 0) {
            return "章评（" + (commentCount > 99 ? "99+" : String.valueOf(commentCount)) + "）";
        }
        return "抢首评";
    }

    public int getChapterId() {
        return chapterId;
    }

    public void setItemId(int itemId) {
        this.itemId = itemId;
    }

    public void applyTheme() {
        if (PluginRely.getEnableNight()) {
            commentView.setTextColor(0xFF8D8D8D);
            moreRewardsText.setTextColor(0xFF8D8D8D);
            commentView.setBackground(DrawableUtil.createRadiusDrawable(cornerRadius, 0xFF1B1B1B));
            likeView.setBackground(DrawableUtil.createRadiusDrawable(cornerRadius, 0xFF1B1B1B));
            giftLayout.setBackground(DrawableUtil.createRadiusDrawable(cornerRadius, 0xFF1B1B1B));
            giftIcon.setBackgroundResource(R.drawable.ic_read_gift_rewards_dark);
        } else {
            commentView.setTextColor(0xCC000000);
            moreRewardsText.setTextColor(0xCC000000);
            commentView.setBackground(DrawableUtil.createRadiusDrawable(cornerRadius, 0x0d333333));
            likeView.setBackground(DrawableUtil.createRadiusDrawable(cornerRadius, 0x0d333333));
            giftLayout.setBackground(DrawableUtil.createRadiusDrawable(cornerRadius, 0x0d333333));
            giftIcon.setBackgroundResource(R.drawable.ic_read_gift_rewards);
        }
        likeView.setTextColor(textColor(liked));
    }

    public void setCommentCount(int commentCount) {
        commentView.setText(buildCommentText(commentCount));
    }

    public void setPage(String page) {
        this.page = page;
    }

    public void setChapterId(int chapterId) {
        this.chapterId = chapterId;
    }

    public void setLikeCount(int likeCount) {
        this.likeCount = likeCount;
        String likeText;
        // Same capping as the comment text: 120 shows "点赞（99+）", 7 shows "点赞（7）", and 0 or any
        // negative value shows the bare label.
        if (likeCount > 99) {
            likeText = "点赞（99+）";
        } else if (likeCount <= 0) {
            likeText = "点赞";
        } else {
            likeText = "点赞（" + this.likeCount + "）";
        }
        likeView.setText(likeText);
        // Colour is reapplied here so the text matches the current liked state whenever the count
        // changes.
        likeView.setTextColor(textColor(liked));
    }

    /**
     * Updates only the colour; the count text stays as it was until setLikeCount is called.
     */
    public void setLiked(boolean liked) {
        this.liked = liked;
        likeView.setTextColor(textColor(liked));
    }

    public void setActionListener(ActionListener actionListener) {
        this.actionListener = actionListener;
    }

    @Override
    @SensorsDataInstrumented
    public void onClick(View v) {
        // Rapid repeat taps are dropped before any action fires, but the click is still recorded
        // for analytics before returning.
        if (Util.inQuickClick()) {
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
            return;
        }
        if (commentView == v) {
            if (actionListener != null) {
                // A tap on the comment button always reports ACTION_OPEN_COMMENT, including the
                // first-comment prompt.
                actionListener.onAction(this, ACTION_OPEN_COMMENT);
            }
        }
        if (likeView == v) {
            // State flips before the callback, so the listener receives the new state: a tap on an
            // unliked bar sends ACTION_LIKE.
            liked = !liked;
            if (actionListener != null) {
                actionListener.onAction(this, liked ? ACTION_LIKE : ACTION_UNLIKE);
            }
            // Count follows the new state: liked at 10 becomes 11, unliking from 11 returns to 10;
            // going below zero just shows the bare label.
            likeCount = liked ? likeCount + 1 : likeCount - 1;
            setLikeCount(likeCount);
            // Ids are sent as strings here, while trackGetItem puts them in as ints.
            trackClickItem("点赞", itemId + "", chapterId + "");
        }
        // Either the whole gift button or its text label counts as a rewards tap, both sending
        // ACTION_MORE.
        if (giftLayout == v || moreRewardsText == v) {
            if (actionListener != null) {
                actionListener.onAction(this, ACTION_MORE);
            }
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    /**
     * 埋点
     */
    public void setFromPage(String fromPage) {
        // Read only by the two track methods, where it becomes the "from_page" field; it is null
        // until set.
        this.fromPage = fromPage;
    }

    public void trackGetItem(String content) {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("from_page", fromPage);
            jsonObject.put("page", page);
            jsonObject.put("block", "item");
            jsonObject.put("position", "阅读页");
            jsonObject.put("content", content);
            if (TAG_TEXT_KEY.equals(content)) {
                jsonObject.put("button", "标签");
                jsonObject.put("item_id", itemId);
                jsonObject.put("chapters_id", chapterId);
            }
            // Any exception while building or sending the event is printed and swallowed, so
            // tracking never interrupts the caller.
            MineRely.sensorsTrack("get_Item", jsonObject);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Separator and gift button change together so no spacer is left beside a missing button.
     */
    public void setRewardVisible(boolean visible) {
        if (visible) {
            Util.showViews(separator, giftLayout);
        } else {
            Util.hideView(separator, giftLayout);
        }
    }

    /**
     * Content is always the like-and-shelf key; only the button label and ids vary per call.
     */
    public void trackClickItem(String btn, String item_id, String chapters_id) {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("from_page", fromPage);
            jsonObject.put("page", page);
            jsonObject.put("block", "item");
            jsonObject.put("position", "阅读页");
            jsonObject.put("content", LIKE_SHELF_TEXT_KEY);
            jsonObject.put("button", btn);
            jsonObject.put("item_id", item_id);
            jsonObject.put("chapters_id", chapters_id);
            MineRely.sensorsTrack("click_Item", jsonObject);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The bar passes itself so the listener can read state such as getChapterId() from the bar
     * that was tapped.
     */
    public interface ActionListener {
        void onAction(ChapterEndBar bar, int action);
    }
}
