/*
 * The personal-center screen. It inflates its layout once and keeps it, registers itself as
 * listener for each row and the header, and forwards user actions to MinePresenter. The presenter
 * pushes state back through the public show and set methods. A resumed flag, set in onResume and
 * cleared in onPause, gates clicks, login, night-mode header clicks and the guide popup. Theme
 * changes reapply the content and header backgrounds, restart the wave only while resumed, and
 * refresh every row.
 */
package com.torbedor.iReader.ui.fragment;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;

import androidx.collection.ArrayMap;
import androidx.core.view.ViewCompat;

import com.vellelor.cata.zyts.R;
import com.vellelor.cata.zyts.account.UserAccountInfo;
import com.torbedor.analytics.SensorsDataAutoTrackHelper;
import com.torbedor.analytics.SensorsDataInstrumented;
import com.torbedor.iReader.DB.SPHelperTemp;
import com.torbedor.iReader.app.ui.ActivityBase;
import com.torbedor.iReader.guide.GuideHelper;
import com.torbedor.iReader.guide.GuideStateManager;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.theme.listener.OnThemeChangedListener;
import com.torbedor.iReader.theme.loader.ThemeManager;
import com.torbedor.iReader.tools.ThemeUtil;
import com.torbedor.iReader.tools.Util;
import com.torbedor.iReader.ui.fragment.base.BaseFragment;
import com.torbedor.iReader.ui.presenter.MinePresenter;
import com.torbedor.iReader.ui.view.WaveDrawable;
import com.torbedor.iReader.ui.view.mine.AccountLineView;
import com.torbedor.iReader.ui.view.mine.MineHeadView;
import com.torbedor.iReader.ui.view.widget.ItemLineView;

/**
 * 个人中心 Fragment
 *
 */
public class MineFragment extends BaseFragment<MinePresenter> implements View.OnClickListener,
        ItemLineView.OnCheckedListener, MineHeadView.OnHeadClickListener, OnThemeChangedListener {

    private ScrollView scrollView;
    private AccountLineView accountView;
    private ItemLineView messageItem;
    private ItemLineView vouchersItem;
    private ItemLineView vipItem;
    private ItemLineView myBooksItem;
    private ItemLineView settingItem;
    private ItemLineView likeItem;
    private ItemLineView nightModeItem;
    private ItemLineView helpItem;
    private MineHeadView headView;
    private GuideHelper guidePopup;
    /**
     * This is true only between onResume and onPause, and the click handlers ignore input while it
     * is false.
     */
    private boolean resumed;
    private View rootView;
    private ItemLineView satisfactionItem;

    public MineFragment() {
        // The presenter is created in the constructor, so mPresenter exists before any view
        // callback runs.
        setPresenter(new MinePresenter(this));

    }

    private void scheduleGuide() {
        // The guide is considered only when GuideStateManager allows key "guide11" with code 1002.
        if (GuideStateManager.shouldShowGuideForCode("guide11", 1002)) {
            // The work is posted so it runs after layout, when getLocationInWindow and
            // getMeasuredHeight return real values.
            accountView.post(new Runnable() {
                @Override
                public void run() {
                    int[] location = new int[2];
                    accountView.getLocationInWindow(location);
                    // This converts the window position to a point at the row's vertical centre,
                    // minus the status bar. For example, a top of 300, a status bar of 60 and a
                    // height of 100 give 300 - 60 + 50 = 290.
                    location[1] -= Util.getStatusBarHeight();
                    location[1] += accountView.getMeasuredHeight() / 2;
                    // If the fragment paused before this ran, "guide11" is stored as true and no
                    // popup is shown.
                    if (!resumed) {
                        SPHelperTemp.getInstance().setBoolean("guide11", true);
                        return;
                    }
                    // The helper is created lazily and reused, and onPause dismisses it.
                    if (guidePopup == null) {
                        guidePopup = new GuideHelper();
                    }
                    guidePopup.show(getActivity(), getView(), location, "guide11");
                }
            });
        }
    }


    private void refreshHeadBackground() {
        // Only a WaveDrawable background is animated, so the static header drawable is left as it
        // is.
        if (headView.getBackground() != null && headView.getBackground() instanceof WaveDrawable) {
            ((WaveDrawable) headView.getBackground()).startWave();
        }
    }

    private void setRechargeButton(String desc) {
        // Every account-row update goes through here, which rebinds the recharge action with the
        // given description.
        accountView.setActionButton(
                desc, "充值", new View.OnClickListener() {
                    @Override
                    @SensorsDataInstrumented
                    public void onClick(View view) {
                        // Each recharge click reports an analytics event with the page type and
                        // the click result before the presenter handles it.
                        ArrayMap<String, String> map = new ArrayMap<>();
                        map.put("page_type", "mine");
                        map.put("cli_res_type", "recharge");
                        PluginRely.clickEvent(map, true, null);

                        mPresenter.onRechargeClick();
                        SensorsDataAutoTrackHelper.trackViewOnClick(view);
                    }
                });
    }

    private void applyThemeBackground() {
        rootView.findViewById(R.id.scroll_content)
                .setBackgroundDrawable(ThemeUtil.getContentBackground());
        // The theme's waveAnimate flag chooses between an animated wave in the theme wave colour
        // and a static header drawable.
        Drawable background = ThemeManager.getInstance().getBoolean(R.bool.waveAnimate)
                ? new WaveDrawable(ThemeManager.getInstance().getColor(R.color.theme_wave_color))
                : ThemeManager.getInstance().getDrawable(R.drawable.scroll_header_background);
        // On API 19 and below, the header is put on a software layer before the background is
        // attached.
        if (android.os.Build.VERSION.SDK_INT <= android.os.Build.VERSION_CODES.KITKAT) {
            ViewCompat.setLayerType(headView, ViewCompat.LAYER_TYPE_SOFTWARE, null);
        }
        headView.setBackgroundDrawable(background);
    }

    private void refreshItemThemes() {
        nightModeItem.onThemeChanged(true);
        vouchersItem.onThemeChanged(true);
        messageItem.onThemeChanged(true);
        vipItem.onThemeChanged(true);
        myBooksItem.onThemeChanged(true);
        settingItem.onThemeChanged(true);
        likeItem.onThemeChanged(true);
        helpItem.onThemeChanged(true);
        accountView.onThemeChanged(true);
    }

    @Override
    public void onCheckedChanged(View view, boolean isChecked) {
        // Check changes from rows other than night mode are ignored.
        if (view == nightModeItem) {
            mPresenter.onNightModeChecked(isChecked);
        }
    }

    public void reloadHead() {
        headView.reload();
    }

    public void setNightModeState(boolean checked, boolean immediate) {
        nightModeItem.setChecked(checked, immediate);
    }

    public void setMessageRedDot(boolean show) {
        messageItem.setRedDotVisible(show);
    }

    public void showLoggedInState() {
        headView.showLoggedIn();
        setRechargeButton("");
        vipItem.setDescription("");
        vouchersItem.setDescription(getString(R.string.mine_desc_vouchers));
    }

    public void showLoggedOutState() {
        // The logged-out state matches the logged-in one, except that it also hides the message
        // red dot.
        headView.showLoggedOut();
        setRechargeButton("");
        vipItem.setDescription("");
        vouchersItem.setDescription(getString(R.string.mine_desc_vouchers));
        messageItem.setRedDotVisible(false);
    }

    public void showAccountInfo(UserAccountInfo accountInfo) {
        headView.setUserInfo(accountInfo.userInfo);

        // The description joins the balance and voucher count. For example, a value of 120 and a
        // count of 3 give "120阅饼/3代金券".
        setRechargeButton(
                accountInfo.balanceInfo.value + "阅饼/" +
                        accountInfo.balanceInfo.voucherCount +
                        "代金券");
        vipItem.setDescription(accountInfo.vipInfo.value);
        // The vouchers row loses its description here, because the account line already shows the
        // count.
        vouchersItem.setDescription("");
    }

    public void setHeadLevel(int level) {
        headView.setLevel(level);
    }

    public void postHeadRefresh() {
        // The refresh is posted to the fragment's handler, so it runs on a later pass of the
        // message loop.
        getHandler().post(new Runnable() {
            @Override
            public void run() {
                headView.refresh();
            }
        });
    }

    public void scrollToTop() {
        scrollView.scrollTo(0, 0);
    }

    @Override
    public void onMessageClick() {
        mPresenter.onHeadMessageClick();
    }

    @Override
    public void onNightModeClick() {
        if (!resumed) return;
        mPresenter.onHeadNightModeClick();
    }

    @Override
    public void login() {
        if (!resumed) return;
        mPresenter.login();
    }

    @Override
    @SensorsDataInstrumented
    public void onClick(View v) {
        // Each exit path calls trackViewOnClick, so ignored clicks are still reported to
        // analytics.
        if (!resumed) {
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
            return;
        }
        // A click is dropped when Util.inQuickClick(200) flags it as a repeated quick click.
        if (Util.inQuickClick(200)) {
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
            return;
        }
        if (v == messageItem) {
            mPresenter.onMessageItemClick();
            // The red dot is cleared locally right after the presenter handles the message click.
            messageItem.clearRedDot();
        } else if (v == accountView) {
            mPresenter.onAccountClick();
        } else if (v == vouchersItem) {
            mPresenter.onVouchersClick();
        } else if (v == vipItem) {
            mPresenter.onVipClick();
        } else if (v == myBooksItem) {
            mPresenter.onMyBooksClick();
        } else if (v == settingItem) {
            mPresenter.onSettingClick();
        } else if (v == likeItem) {
            mPresenter.onLikeClick();
        } else if (v == nightModeItem) {
            // Night mode can be reached both by this click and by the check-change callback.
            mPresenter.onNightModeClick();
        } else if (v == helpItem) {
            mPresenter.onHelpClick();
        }else if (v == satisfactionItem) {
            mPresenter.onSatisfactionClick();
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // rootView is kept across onCreateView calls, so views are looked up, listeners attached
        // and the status bar padding added only once.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_me, container, false);
            scrollView = (ScrollView) rootView.findViewById(cn.jy.ad.sdk.R.id.scrollView);
            messageItem = (ItemLineView) rootView.findViewById(R.id.me_list_item_msg);
            accountView = (AccountLineView) rootView.findViewById(R.id.me_list_item_account);
            vouchersItem = (ItemLineView) rootView.findViewById(R.id.me_list_item_vouchers);
            vipItem = (ItemLineView) rootView.findViewById(R.id.me_list_item_vip);
            myBooksItem = (ItemLineView) rootView.findViewById(R.id.me_list_item_mybooks);
            settingItem = (ItemLineView) rootView.findViewById(R.id.me_list_item_setting);
            likeItem = (ItemLineView) rootView.findViewById(R.id.me_list_item_like);
            nightModeItem = (ItemLineView) rootView.findViewById(R.id.me_list_item__nightmode);
            helpItem = (ItemLineView) rootView.findViewById(R.id.me_list_item_help);
            headView = (MineHeadView) rootView.findViewById(R.id.me_head_view);
            satisfactionItem = (ItemLineView) rootView.findViewById(R.id.mine_satisfaction);
            messageItem.setListener(this);
            accountView.setOnClickListener(this);
            vouchersItem.setListener(this);
            vipItem.setListener(this);
            myBooksItem.setListener(this);
            settingItem.setListener(this);
            likeItem.setListener(this);
            nightModeItem.setListener(this);
            helpItem.setListener(this);
            satisfactionItem.setListener(this);
            headView.setOnHeadClickListener(this);
            ((ViewGroup) rootView.findViewById(R.id.scroll_content)).setClipToPadding(true);
            // This cast assumes the host is an ActivityBase. With a transparent status bar, the
            // status bar height is added to the top padding so the content starts below it.
            if (((ActivityBase) getActivity()).isTransparentStatusBarAble()) {
                scrollView.setPadding(scrollView.getPaddingLeft(), scrollView.getPaddingTop() + Util.getStatusBarHeight(),
                        scrollView.getPaddingRight(), scrollView.getPaddingBottom());
            }
        }
        // Backgrounds are applied on every call, including when the cached rootView is reused.
        applyThemeBackground();
        return rootView;
    }

    @Override
    public void onDestroy() {
        // headView is null if onCreateView never ran.
        if (headView != null) {
            headView.release();
        }
        super.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();
        resumed = false;
        // The guide popup is dismissed so it does not stay on screen while the fragment is not
        // resumed.
        if (guidePopup != null) {
            guidePopup.dismiss();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // This restarts the header wave, if present, each time the fragment resumes.
        refreshHeadBackground();
        resumed = true;
        // This runs after resumed is set, so the posted guide runnable sees true unless a pause
        // comes first.
        scheduleGuide();
    }

    @Override
    public void onThemeChanged(boolean animate) {
        super.onThemeChanged(animate);
        headView.applyTheme();
        applyThemeBackground();
        refreshItemThemes();
        // While paused the wave is not restarted here, because onResume restarts it.
        if (resumed) refreshHeadBackground();
    }
}
