/*
 * Asks the server whether the current user name is in a target user group and keeps the answers in
 * two flags: one for the new-user group and one for the VIP group. checkNewUserGroup and
 * checkVipUserGroup record userGroupSource and call checkUserGroup. That method sends an
 * asynchronous request whose listener passes the outcome through applyUserGroupResult to the
 * matching setter. The new-user flag then gates the pop-window stat reports and showLoginPrompt,
 * which after 300 ms may open the login screen for the current main tab.
 */
package app.login;

import android.app.Activity;
import android.os.Handler;

import account.auth.AccountResponseHandler;

import com.torbedor.iReader.DB.SPHelperTemp;
import com.torbedor.iReader.account.LauncherByType;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.CONSTANT;
import com.torbedor.iReader.app.Device;
import com.torbedor.iReader.app.DeviceInfor;
import com.torbedor.iReader.app.IreaderApplication;
import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.bookshelf.manager.MainTabConfig;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.tools.DATE;
import com.torbedor.iReader.tools.LOG;
import com.torbedor.iReader.tools.Util;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

import stat.ReadEventStat;

import config.FeatureSwitch;

import reader.ReaderStateHelper;

import account.auth.LoginLauncher;

public class NewUserGroupManager {
    /**
     * Both flags start false and change only through the check replies, handleUserGroupResult or
     * their setters.
     */
    public boolean newUserGroup;
    public boolean vipUserGroup;
    /**
     * Holds the source of the most recent check; handleUserGroupResult applies its value to the
     * flag named here.
     */
    public String userGroupSource;
    /**
     * Created on the first getInstance call and reused after that.
     */
    public static NewUserGroupManager instance;
    public static final String TAG = "g";
    /**
     * applyUserGroupResult compares against these two values. Any other source, including null
     * before the first check, makes a result ignored.
     */
    public static final String NEW_USER_GROUP_SOURCE = "from_new_usergroup";
    public static final String VIP_USER_GROUP_SOURCE = "from_vip_usergroup";

    public static NewUserGroupManager getInstance() {
        if (instance == null) {
            instance = new NewUserGroupManager();
        }
        return instance;
    }

    public void checkNewUserGroup() {
        userGroupSource = NEW_USER_GROUP_SOURCE;
        // The same group string is sent as target_user_group and is then read back as the key
        // inside the reply body.
        checkUserGroup("139689");
    }

    public void checkVipUserGroup() {
        userGroupSource = VIP_USER_GROUP_SOURCE;
        checkUserGroup("139811");
    }

    /**
     * Each reply is routed by userGroupSource as it is when the request is made, so every check
     * call writes its own flag.
     */
    public void checkUserGroup(String targetGroup) {
        // With no network the method returns before any request, so both flags keep their earlier
        // values.
        if (Device.getNetworkType() == DeviceInfor.NET_TYPE_NONE) {
            return;
        }
        Map<String, String> parm = new HashMap<>();
        parm.put("usr", PluginRely.getUserName());
        // Only usr goes through the map that receives the sign parameter. target_user_group is
        // appended to the URL string after the encoded map parameters.
        AccountResponseHandler.addSignParam(parm);
        String param = Util.getUrledParamStr(parm);
        String mURL = URL.URL_CHECK_TARGET_USER + "?" + param + "&usr=" + PluginRely.getUserName() + "&target_user_group=" + targetGroup;
        // Capturing the source at request time keeps a later check from redirecting this reply to
        // the other flag.
        final String source = userGroupSource;
        PluginRely.IPluginHttpListener listener = new PluginRely.IPluginHttpListener() {
            @Override
            public <T> void onHttpEvent(int event, Object data, Object... params) {
                // Event 0 sets the flag to false and event 5 parses data as JSON; any other event
                // value leaves the flag untouched.
                if (event == 0) {
                    applyUserGroupResult(source, false);
                } else if (event == 5) {
                    try {
                        JSONObject jsonObject = new JSONObject(String.valueOf(data));
                        // getInt throws when "code" is missing, and the catch below then stores
                        // false. For example, {"code":0,"body":{"139689":true}} from
                        // checkNewUserGroup sets newUserGroup to true.
                        int code = jsonObject.getInt("code");
                        if (code == 0) {
                            JSONObject result = jsonObject.optJSONObject("body");
                            if (result != null) {
                                // optBoolean gives false when the group key is absent from the
                                // body.
                                boolean userGroup = result.optBoolean(targetGroup);
                                applyUserGroupResult(source, userGroup);
                            } else {
                                applyUserGroupResult(source, false);
                            }
                        } else {
                            applyUserGroupResult(source, false);
                        }
                    } catch (Exception e) {
                        LOG.e(e.getMessage());
                        applyUserGroupResult(source, false);
                    }
                }
            }
        };
        PluginRely.getUrlString(false, PluginRely.appendURLParam(mURL), listener, null);
        LOG.D(TAG, "用户集请求地址---》" + PluginRely.appendURLParam(mURL));
    }

    /// <summary>
    /// 页面弹窗上报
    /// </summary>
    public void reportPopWindowShow() {
        // Reports only when the new-user flag is true, and the same holds for the click report
        // below.
        if (isNewUserGroup()) {
            ReadEventStat.showEvent("pop_window","新用户专享");
        }
    }

    /// <summary>
    /// 弹窗点击上报
    /// </summary>
    public void reportWindowClick(String Show) {
        if (isNewUserGroup()) {
            ReadEventStat.clickEvent("click_window","新用户专享","window_id",Show,"button");
        }
    }

    public boolean isNewUserGroup() {
        return newUserGroup;
    }

    public boolean isVipUserGroup() {
        return vipUserGroup;
    }

    public void handleUserGroupResult(boolean usergroup) {
        applyUserGroupResult(userGroupSource, usergroup);
    }

    /**
     * Sources other than the two constants fall through both branches, and nothing changes.
     */
    private void applyUserGroupResult(String source, boolean usergroup) {
        if (NEW_USER_GROUP_SOURCE.equals(source)) {
            LOG.D(TAG, "是否在新用户集里面" + usergroup);
            setNewUserGroup(usergroup);
        } else if (VIP_USER_GROUP_SOURCE.equals(source)) {
            LOG.D(TAG, "是否在VIP用户集里面" + usergroup);
            setVipUserGroup(usergroup);
        }
    }

    public void setVipUserGroup(boolean vipUserGroup) {
        this.vipUserGroup = vipUserGroup;
    }

    public void setNewUserGroup(boolean newUserGroup) {
        this.newUserGroup = newUserGroup;
    }

    /**
     * Nothing here resets this flag, so the welfare-tab prompt opens at most once while the
     * process lives.
     */
    public static volatile boolean welfareLoginShown = false;

    /**
     * Every check runs inside the delayed task, so it sees the state 300 ms after the call. The
     * task quits when the feature switch is off, the user is logged in, the bookshelf tab is
     * current, there is no running foreground activity, or the reader is active.
     */
    public void showLoginPrompt() {
        Handler handler = IreaderApplication.getInstance().getHandler();
        handler.postDelayed(() -> {
            LOG.D(TAG, "页面来源--->" + MainTabConfig.currentTabType);
            if (!FeatureSwitch.isEnabled()) {
                return;
            }

            if (PluginRely.isLoginSuccess()) {
                return;
            }

            if (MainTabConfig.isBookshelfTab()) {
                return;
            }

            if (APP.getCurrActivity() == null || APP.getCurrActivity().isFinishing() || !APP.sIsFontground) {
                return;
            }
            if (ReaderStateHelper.isActive()) {
                return;
            }
            WeakReference<Activity> mActivity = new WeakReference<>(APP.getCurrActivity());

            // Each tab branch needs the new-user flag and a stored date for that tab that differs
            // from DATE.getDateYMD(). If NEW_USER_LOGIN_DATE_MINE already holds today's string,
            // the mine-tab branch is skipped. On the bookstore tab the login opens only while
            // CONSTANT.isGoToBookBrowser is true, and that flag is then cleared.
            if (isNewUserGroup() && MainTabConfig.isBookstoreTab() && !SPHelperTemp.getInstance().getString("NEW_USER_LOGIN_DATE_BOOKSTORE", "").equals(DATE.getDateYMD())) {
                //在书城Tab
                if (CONSTANT.isGoToBookBrowser) {
                    LoginLauncher.startLoginActivity(mActivity.get(), LauncherByType.LOGINBOOKSTORE);//出个登录页
                    CONSTANT.isGoToBookBrowser = false;
                }
                return;
            } else if (isNewUserGroup() && MainTabConfig.isLastTab() && !SPHelperTemp.getInstance().getString("NEW_USER_LOGIN_DATE_MINE", "").equals(DATE.getDateYMD())) {
                //在我的Tab
                LoginLauncher.startLoginActivity(mActivity.get(), LauncherByType.LOGINMINE);
                return;
            } else if (isNewUserGroup() && !welfareLoginShown && MainTabConfig.isVipTab() && !SPHelperTemp.getInstance().getString("NEW_USER_LOGIN_DATE_WELFARE", "").equals(DATE.getDateYMD())) {
                //在福利Tab
                LoginLauncher.startLoginActivity(mActivity.get(), LauncherByType.LOGINWELFARE);
                // Set after the launch so a later call in this process skips the welfare branch.
                welfareLoginShown = true;
                return;
            }
        }, 300L);
    }


}
