package com.torbedor.iReader.ui.presenter;

import android.app.Activity;

import com.torbedor.iReader.Entrance.EntranceNavigator;
import com.torbedor.iReader.account.Account;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.read.Config.ConfigChanger;
import com.torbedor.iReader.setting.ui.SettingNavigator;
import com.torbedor.iReader.thirdplatform.push.MessageCenterManager;
import com.torbedor.iReader.ui.fragment.MessageFragment;
import com.torbedor.iReader.ui.fragment.MineFragment;
import com.vellelor.cata.zyts.account.UserAccountInfo;
import com.vellelor.cata.zyts.util.UrlParamUtil;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

import account.auth.LoginLauncher;

/**
 * The mine page's logic: it shows the account (signed in or not) and its balance, membership and
 * level from the mine info request, keeps the night mode switch and the message dot current, and
 * opens the pages behind the page's lines.
 */
public class MinePresenter extends FragmentPresenter<MineFragment> {

    public MinePresenter(MineFragment view) {
        super(view);
    }

    @Override
    public void onResume() {
        super.onResume();
        if (!isViewAttached()) {
            return;
        }
        mView.setNightModeState(PluginRely.getEnableNight(), true);
        mView.setMessageRedDot(MessageCenterManager.getInstance().hasMineMsg());
        if (Account.getInstance().isLoginSuccess()) {
            mView.showLoggedInState();
            loadAccountInfo();
        } else {
            mView.showLoggedOutState();
        }
    }

    /** Asks for the signed-in user's profile, balance and membership (URL_MINE_INFO). */
    private void loadAccountInfo() {
        Map<String, String> params = new HashMap<>();
        params.put("usr", Account.getInstance().getUserName());
        PluginRely.addSignParam(params);
        String url = PluginRely.appendURLParam(URL.URL_MINE_INFO + "?" + UrlParamUtil.buildUrlParam(params, "usr"));
        PluginRely.getUrlString(false, url, new PluginRely.IPluginHttpListener() {
            @Override
            public void onHttpEvent(int type, Object resp, Object... obj) {
                if (type != 5) {
                    return;
                }
                try {
                    JSONObject json = new JSONObject(String.valueOf(resp));
                    JSONObject body = json.optJSONObject("body");
                    if (json.optInt("code", -1) != 0 || body == null) {
                        return;
                    }
                    final UserAccountInfo info = UserAccountInfo.fromJson(body);
                    PluginRely.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (isViewAttached() && Account.getInstance().isLoginSuccess()) {
                                mView.showAccountInfo(info);
                                mView.setHeadLevel(info.userInfo.level);
                            }
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, null);
    }

    private Activity activity() {
        return mView.getActivity();
    }

    /** Opens url when signed in; asks the user to sign in first otherwise. */
    private void openSignedIn(String url) {
        if (!Account.getInstance().isLoginSuccess()) {
            login();
            return;
        }
        EntranceNavigator.openUrlInActivity(activity(), url);
    }

    public void login() {
        if (isViewAttached()) {
            LoginLauncher.launchLogin(activity());
        }
    }

    public void onAccountClick() {
        openSignedIn(URL.URL_USER_INFO);
    }

    public void onRechargeClick() {
        openSignedIn(URL.URL_ONLINE_SHOP_ENTRANCE + Account.getInstance().getUserName());
    }

    public void onVouchersClick() {
        openSignedIn(URL.URL_PACKORDER);
    }

    public void onVipClick() {
        EntranceNavigator.openUrlInActivity(activity(), URL.URL_CHANNEL_VIP);
    }

    public void onMyBooksClick() {
        EntranceNavigator.openUrlInActivity(activity(), "page://main/ReadHistoryFragment");
    }

    public void onLikeClick() {
        EntranceNavigator.openUrlInActivity(activity(), URL.URL_ONLINE_HOMEPAGE);
    }

    public void onHelpClick() {
        EntranceNavigator.openUrlInActivity(activity(), URL.URL_MY_FEEDBACK);
    }

    public void onSatisfactionClick() {
        EntranceNavigator.openUrlInActivity(activity(), URL.URL_MY_FEEDBACK);
    }

    public void onSettingClick() {
        if (isViewAttached()) {
            SettingNavigator.openMySetting(activity());
        }
    }

    /** The message line: the message center over the main screen. */
    public void onMessageItemClick() {
        if (isViewAttached()) {
            MessageCenterManager.getInstance().setMsgNumMine(0);
            mView.getCoverFragmentManager().startFragment(new MessageFragment());
        }
    }

    public void onHeadMessageClick() {
        onMessageItemClick();
    }

    /** The night button of the head: switches night mode and the line's switch with it. */
    public void onHeadNightModeClick() {
        boolean night = !PluginRely.getEnableNight();
        onNightModeChecked(night);
        mView.setNightModeState(night, false);
    }

    /** The night mode line was clicked; its switch reports the change (onNightModeChecked). */
    public void onNightModeClick() {
    }

    public void onNightModeChecked(boolean checked) {
        new ConfigChanger().enableNightMode(checked, false);
        if (isViewAttached()) {
            mView.onThemeChanged(true);
        }
    }
}
