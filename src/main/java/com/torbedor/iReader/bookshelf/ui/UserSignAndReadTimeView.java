/*
 * Builds a bookshelf header bar in code with three children: a full-width text label with a
 * leading icon on the left, a right-aligned button, and a left-aligned row holding an icon and a
 * ReadTimeLayout that starts hidden. updateSignState, setNoLoginSuccess, showDailyBenefit and
 * setReadTimeVisibility switch between the left label and the read-time row and set the button
 * text. A tap on the button is throttled and tracked, then either opens login or goes to
 * SignEntranceManager, depending on login state. The button's current text also serves as the
 * tracking label.
 */
package com.torbedor.iReader.bookshelf.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.vellelor.cata.zyts.R;
import account.auth.LoginLauncher;
import com.torbedor.iReader.DB.SPHelperTemp;
import com.torbedor.iReader.account.LauncherByType;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.bookshelf.manager.MainTabConfig;
import com.torbedor.iReader.bookshelf.rec.bean.ShelfGuideData;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.sign.ReadTimeLayout;
import com.torbedor.iReader.tools.Util;

import lb.SignEntranceManager;

import v4.EventTracker;

/**
 * 账号相关入口状态管理
 */
public class UserSignAndReadTimeView extends RelativeLayout implements View.OnClickListener {
    /**
     * These texts go onto the two children, and whatever text the right button holds is sent as
     * the tracking label, so editing a constant also changes the reported labels.
     */
    public static final String LABEL_GIFT_CLAIM = "登录领取新人大礼包";
    public static final String LABEL_CLAIM_REWARD = "登录领奖";
    public static final String LABEL_TAP_SIGN = "点击签到";
    public static final String LABEL_NOT_SIGNED_TODAY = "今日未签到";
    public static final String LABEL_CASH_CLOCK_IN = "现金打卡";
    public static final String LABEL_DAILY_BENEFIT = "今日福利";

    /**
     * giftView and readTimeContainer both sit at the left edge and overlap, so every state method
     * below that shows one of them hides the other.
     */
    public TextView giftView;
    public TextView rewardView;
    public LinearLayout readTimeContainer;
    public ReadTimeLayout readTimeLayout;

    /**
     * Field initialisers run right after the super constructor returns and before initViews, so
     * these paddings are ready when the button is built.
     */
    public int paddingVertical = Util.dipToPixel2(4);
    public int paddingHorizontal = Util.dipToPixel2(12);

    public ReadTimeLayout getReadTimeLayout() {
        return readTimeLayout;
    }

    public UserSignAndReadTimeView(Context context) {
        this(context, null);
    }

    public UserSignAndReadTimeView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public UserSignAndReadTimeView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews(context);
    }

    private void initViews(Context context) {
        if (context == null) {
            return;
        }
        TextView tv = new TextView(context);
        tv.setTextColor(0xD9000000);
        tv.setText(LABEL_GIFT_CLAIM);
        tv.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
        tv.setCompoundDrawablePadding(Util.dipToPixel2(5));
        // The unsigned branch of updateSignState swaps this icon for the sign icon, and
        // setNoLoginSuccess resets only the text, so the sign icon stays once it is set.
        tv.setCompoundDrawablesWithIntrinsicBounds(R.drawable.bookshelf_gift_icon,0,0,0);
        LayoutParams lpGift = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        lpGift.addRule(CENTER_VERTICAL);
        tv.setLayoutParams(lpGift);
        // Clicks on this label reach onClick, but onClick acts only on rewardView, so tapping the
        // label does nothing.
        tv.setOnClickListener(this);
        addView(tv);
        giftView = tv;

        TextView reward = new TextView(context);
        LayoutParams layoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        layoutParams.addRule(CENTER_VERTICAL);
        layoutParams.addRule(ALIGN_PARENT_RIGHT);
        reward.setPadding(paddingHorizontal, paddingVertical, paddingHorizontal, paddingVertical);
        reward.setGravity(Gravity.CENTER);
        reward.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
        reward.setBackground(getContext().getResources().getDrawable(R.drawable.shape_bg_bookshelf_sign));
        reward.setTextColor(0xD9000000);
        reward.setText(LABEL_CLAIM_REWARD);
        reward.setClickable(true);
        reward.setOnClickListener(this);
        reward.setLayoutParams(layoutParams);
        addView(reward);
        rewardView = reward;

        LinearLayout readTimeContainer = new LinearLayout(context);
        readTimeContainer.setGravity(Gravity.CENTER_VERTICAL);
        readTimeContainer.setOrientation(LinearLayout.HORIZONTAL);
        RelativeLayout.LayoutParams lpReadTimeContainer = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        lpReadTimeContainer.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        lpReadTimeContainer.addRule(RelativeLayout.CENTER_VERTICAL);
        // The row is added after giftView, so while both are visible it is drawn on top of the
        // label.
        addView(readTimeContainer, lpReadTimeContainer);
        ReadTimeLayout readTimeLayout = new ReadTimeLayout(context);
        LayoutParams lpIv = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        lpIv.addRule(CENTER_VERTICAL);
        ImageView iv = new ImageView(context);
        iv.setImageResource(R.drawable.bookshelf_guide_read_time);
        readTimeContainer.addView(iv, lpIv);
        readTimeContainer.addView(readTimeLayout, lpIv);
        this.readTimeContainer = readTimeContainer;
        this.readTimeLayout = readTimeLayout;
        // The row stays hidden until showDailyBenefit, a signed state or stored reading time makes
        // it visible.
        readTimeContainer.setVisibility(GONE);
    }

    /**
     * Sends a trackShow event carrying the button's current text, so the label reported depends on
     * the last state method that ran.
     */
    public void reportTopBarClick() {
        if (rewardView != null) {
            String label = rewardView.getText().toString();
            EventTracker.trackShow("get_bookshelf_content", "顶部功能区", label);
        }
    }

    /**
     * The fallback state, used when the data is null, has no sign bean, or its sign status is
     * false.
     */
    public void showDailyBenefit() {
        giftView.setVisibility(View.GONE);
        readTimeContainer.setVisibility(View.VISIBLE);
        rewardView.setText(LABEL_DAILY_BENEFIT);
    }

    public void updateSignState(ShelfGuideData data) {
        if (null == data) {
            showDailyBenefit();
            return;
        }
        if (data.getSign() == null) {
            showDailyBenefit();
            return;
        }
        ShelfGuideData.SignBean signBean = data.getSign();
        // There are three outcomes: status true and signed shows the read-time row, status true
        // and unsigned shows the sign-count label, and status false falls back to
        // showDailyBenefit.
        if (signBean.isStatus()) {
            if (signBean.isIs_sign()) {
                // 已经签到
                giftView.setVisibility(View.GONE);
                readTimeContainer.setVisibility(View.VISIBLE);
                // Without clock-in data the method returns before touching rewardView, so the
                // button keeps the text from the previous state.
                if (data.getClock_in() == null) {
                    return;
                }
                // The cash clock-in text appears only when clock-in is active and not yet done;
                // when it is inactive or already done, the daily-benefit text is shown.
                if (data.getClock_in().isStatus() && !data.getClock_in().isIs_clock_in()) {
                    rewardView.setText(LABEL_CASH_CLOCK_IN);
                } else {
                    rewardView.setText(LABEL_DAILY_BENEFIT);
                }
            } else {
                // 未签到
                readTimeContainer.setVisibility(View.GONE);
                giftView.setVisibility(View.VISIBLE);
                giftView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.bookshelf_guide_sign, 0, 0,
                        0);
                rewardView.setText(LABEL_TAP_SIGN);
                // For example, a sign_num of 3 gives "累计签到3天，" followed by LABEL_NOT_SIGNED_TODAY.
                giftView.setText("累计签到" + signBean.getSign_num() + "天，" + LABEL_NOT_SIGNED_TODAY);
            }
        } else {
            showDailyBenefit();
        }
    }

    @Override
    public void onClick(View v) {
        if (v == rewardView) {
            // Login needs a current activity to launch from, so without one the tap is ignored and
            // not tracked.
            if (APP.getCurrActivity() == null) return;
            // When inQuickClick(800) returns true, the tap is dropped before tracking, so repeated
            // taps are not counted twice.
            if (PluginRely.inQuickClick(800)) {
                return;
            }
            EventTracker.trackClick("click_bookshelf_content", "顶部功能区", rewardView.getText().toString());
            // The click is tracked before this branch, so a logged-out tap with the login guide
            // disabled is recorded but does nothing else.
            if (!PluginRely.isLoginSuccess()) {
                if (MainTabConfig.isLoginGuideEnabled()) {
                    LoginLauncher.startLoginActivity(APP.getCurrActivity(), LauncherByType.LOGINBOOKSHELF);
                }
            } else {
                SignEntranceManager.getInstance().handleEntranceClick();
            }
        }
    }

    /**
     * 登录提领奖励，未登录状态下触发
     */
    public void setNoLoginSuccess() {
        // The logged-out state hides the read-time row and shows the gift label, leaving the gift
        // icon unchanged.
        readTimeContainer.setVisibility(GONE);
        giftView.setVisibility(View.VISIBLE);
        giftView.setText(LABEL_GIFT_CLAIM);

        rewardView.setText(LABEL_CLAIM_REWARD);
    }

    /**
     * 已有阅读或听书时长时，显示阅读时间view
     */
    public void setReadTimeVisibility() {
        // Missing keys read as 0, so with no stored time nothing changes, and this method never
        // hides the row once it is shown.
        int shelfReadTime = SPHelperTemp.getInstance().getInt("shelfReadTime", 0);
        int shelfListenTime = SPHelperTemp.getInstance().getInt("shelfListenTime", 0);
        if (shelfReadTime > 0 || shelfListenTime > 0) {
            giftView.setVisibility(GONE);
            readTimeContainer.setVisibility(View.VISIBLE);
        }
    }
}
