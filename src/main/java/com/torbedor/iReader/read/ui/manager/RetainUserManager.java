/*
 * Fetches retain popup entries from the server, decides whether a retain dialog may appear on
 * leaving the reader, and shows it only after the server accepts a report for the chosen entry.
 * requestRetainBeans clears and refills the shared retainBeans list from the response.
 * shouldShowExitDialog combines the enabled flag, global UI checks, two once-per-day timestamps
 * kept in SPHelper and the presence of a matching entry. showRetainDialog builds the dialog, then
 * reportRetain answers RetainDialogCallback, which on success posts ShowDialogTask to show it.
 * Outcomes reach callers as Bundle replies under ACTION_KEY.
 */
package com.torbedor.iReader.read.ui.manager;

import android.app.Activity;
import android.os.Bundle;

import com.alibaba.fastjson.JSON;
import com.vellelor.cata.zyts.R;
import com.vellelor.cata.zyts.util.UrlParamUtil;
import com.torbedor.iReader.DB.SPHelper;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.module.idriver.Callback;
import com.torbedor.iReader.plugin.GlobalFieldRely;
import com.torbedor.iReader.plugin.MineRely;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.read.ui.bean.RetainUserBean;
import com.torbedor.iReader.read.ui.RetainUserDialog;
import com.torbedor.iReader.tools.DATE;
import com.torbedor.iReader.tools.LOG;
import com.torbedor.iReader.tools.Util;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 挽留弹窗管理：请求挽留数据、判断是否展示、展示弹窗并上报
 */
public class RetainUserManager {

    // 日志Tag
    public static final String MANAGER_LOG_TAG = "retain_users_manager";
    /**
     * 回调行为key，0=关闭，1=成功，2=失败，3=点击
     */
    public static final String ACTION_KEY = "action";
    /**
     * The dialog listener sends 0 on dismiss and 3 on confirm or close; the report path sends 1 or
     * 2.
     */
    public final static int ACTION_CANCEL = 0;
    public final static int ACTION_SUCCESS = 1;
    public final static int ACTION_FAILED = 2;
    public final static int ACTION_SKIP = 3;
    /**
     * 跳转链接
     */
    public static final String JUMP_URL_KEY = "jump_url";
    /**
     * 奖励类型key
     */
    public static final String REWARD_TYPE_KEY = "reward_type";
    /**
     * Only type 1 is selected by findRetainBean; types 2 and 3 only change the text from
     * getRewardTitle.
     */
    public static final int REWARD_TYPE_CONTENT_UNLOCK = 1;// 内容解锁特权挽留
    public static final int REWARD_TYPE_MEMBER = 2;// 会员挽留
    public static final int REWARD_TYPE_VIP_DISCOUNT = 3;// 会员优化折扣挽留

    // 入口场景 - 退出阅读器
    public static final int SCENE_EXIT_READER = 2;

    // 今日解锁内容的时间
    public static final String CONTENT_UNLOCK_KEY = "retain_users_content_unlock";
    // 今日退出阅读器弹窗的展示时间
    public static final String EXIT_SHOW_TIME_KEY = "retain_users_before_exit_book_show_time";
    /**
     * Created lazily by getInstance; the report listener reaches this same object through
     * getInstance.
     */
    private static RetainUserManager INSTANCE;
    // 解锁标识
    private boolean unlocked;
    // 保存所有弹窗数据
    private CopyOnWriteArrayList<RetainUserBean> retainBeans = new CopyOnWriteArrayList<>();// 存放所有的实体
    // 开关
    private boolean enabled;

    private RetainUserManager() {
    }

    /** 是否持有对应场景的挽留数据 */
    private boolean hasRetainBean(int scene) {
        if (findRetainBean(scene) == null) {
            return false;
        }
        return true;
    }

    /**
     * 今日是否已弹出过退出弹框
     */
    private boolean isExitPopupShownToday() {
        // A missing value reads as 0, which is before today's start, so the popup counts as not
        // yet shown; a time stored yesterday evening also gives false.
        long showTime = SPHelper.getInstance().getLong(EXIT_SHOW_TIME_KEY, 0);
        return showTime >= DATE.getTodayStartTime();
    }

    /** 是否是选择书籍页面 */
    public static boolean isSelectBookActivityShowing() {
        // No current activity gives false; otherwise only the simple class name is compared, so
        // any class named SelectBookActivity matches whatever its package.
        Activity activity = PluginRely.getCurrActivity();
        if (activity == null) {
            return false;
        }
        String simpleName = activity.getClass().getSimpleName();
        return "SelectBookActivity".equals(simpleName);
    }

    /** 获取场景名称 */
    public static String getSceneName(int scene) {
        String sceneName;
        switch (scene) {
        case SCENE_EXIT_READER:
            sceneName = "阅读器内";
            break;
        // Every scene other than SCENE_EXIT_READER gets an empty name.
        default:
            sceneName = "";
            break;
        }
        return sceneName;
    }

    /**
     * The outer check skips locking once the instance exists; the check inside the lock stops two
     * threads from each creating one.
     */
    public static RetainUserManager getInstance() {
        if (INSTANCE == null) {
            synchronized (RetainUserManager.class) {
                if (INSTANCE == null) {
                    INSTANCE = new RetainUserManager();
                }
            }
        }
        return INSTANCE;
    }

    /** 根据挽留类型获取弹框标题 */
    public static String getRewardTitle(RetainUserBean retainBean) {
        String title = "";
        int rewardType = retainBean.getRewardType();
        // An unknown reward type leaves the title empty.
        switch (rewardType) {
        case REWARD_TYPE_CONTENT_UNLOCK:
            title = "内容解锁特权挽留";
            break;
        case REWARD_TYPE_MEMBER:
            title = "会员挽留";
            break;
        case REWARD_TYPE_VIP_DISCOUNT:
            title = "会员优化折扣挽留";
            break;
        }
        return title;
    }

    /**
     * 是否能够展示挽留弹窗
     */
    public static boolean canShowRetainDialog() {
        // Each of the three checks can return false on its own; all must pass for true.
        if (GlobalFieldRely.isShowingGlobalDialog) {// 全局弹框展示中
            return false;
        }
        if (isSelectBookActivityShowing()) {// 选书页面不展示
            return false;
        }
        return !MineRely.isUpdateShowing();// 更新弹框展示中不展示
    }

    /** 解析挽留数据 */
    private void parseRetainBeans(String json, boolean isSave) {
        try {
            JSONObject o = new JSONObject(json);
            // Expected shape: code 0, then body.list as an object whose values may each hold an
            // activePopList array; each element is converted with fastjson and appended, so two
            // keys with lists of 2 and 3 entries add 5 beans in key order.
            if (o.optInt("code") == 0) {
                JSONObject body = o.optJSONObject("body");
                if (body != null) {
                    JSONObject list = body.optJSONObject("list");
                    if (list != null && list.length() > 0) {
                        Iterator<String> keys = list.keys();
                        while (keys.hasNext()) {
                            String next = keys.next();
                            JSONObject data = list.optJSONObject(next);
                            if (data == null) {
                                continue;
                            }
                            if (data.has("activePopList")) {
                                JSONArray activePopList = data.optJSONArray("activePopList");
                                for (int k = 0; k < activePopList.length(); k++) {
                                    JSONObject json1 = activePopList.optJSONObject(k);
                                    RetainUserBean retainBean = JSON.parseObject(json1.toString(), RetainUserBean.class);
                                    retainBeans.add(retainBean);
                                }
                            }
                        }

                    }
                }
            }
        } catch (Throwable e) {
            // Failures are only logged; beans appended before the failure stay in the list.
            LOG.e(e);
        }

    }

    /** 记录退出阅读器弹窗的展示时间 */
    final void markExitShown(int scene) {
        // Only the reader-exit scene keeps a show time; other scenes write nothing.
        if (scene == SCENE_EXIT_READER) {
            long time = Util.getServerTimeOrPhoneTime();
            SPHelper.getInstance().setLong(EXIT_SHOW_TIME_KEY, time);
        }
    }

    /** 通过场景查找挽留数据 */
    private RetainUserBean findRetainBean(int scene) {
        // Returns the first entry in list order with pop type 8 and reward type 1; any other
        // scene, an empty list or no match gives null. Iterating a CopyOnWriteArrayList works on a
        // snapshot, so an add or clear from the response callback during the loop does not throw.
        if (retainBeans != null && retainBeans.size() > 0) {
            if (scene == SCENE_EXIT_READER) {
                for (RetainUserBean retainBean : retainBeans) {
                    if (retainBean.getPopType() == 8 && retainBean.getRewardType() == REWARD_TYPE_CONTENT_UNLOCK) {
                        return retainBean;
                    }
                }
            }
        }
        return null;
    }

    public void refresh() {
        requestRetainBeans();
    }

    /**
     * 是否能够展示退出弹窗
     */
    public boolean shouldShowExitDialog(final int scene) {
        // The global UI checks run first for every scene, and only SCENE_EXIT_READER can pass
        // after them.
        if (!canShowRetainDialog()) {
            return false;
        }
        if (scene == SCENE_EXIT_READER) {
            // All four must hold: setEnabled(true) was called, no unlock time since today's start,
            // no exit popup time since today's start, and a matching entry. After a success
            // yesterday both stored times are older than today's start, so only the flag and the
            // entry decide.
            boolean result = enabled && !isContentUnlockedToday() && !isExitPopupShownToday() && hasRetainBean(scene);
            PluginRely.logI(MANAGER_LOG_TAG, ":  最后 退出阅读页时 是否展示 ： " + result);
            return result;
        }
        return false;
    }

    /**
     * 判断今天是否已经解锁了内容
     *
     * @return 如果今天已经解锁了内容，则返回true，否则返回false
     */
    public boolean isContentUnlockedToday() {
        // Written by markContentUnlocked after a successful report; a missing value reads as 0 and
        // counts as not unlocked today.
        long unlockTime = SPHelper.getInstance().getLong(CONTENT_UNLOCK_KEY, 0);
        return unlockTime >= DATE.getTodayStartTime();
    }

    public void requestRetainBeans() {
        // Clearing first means that until the response arrives findRetainBean returns null and
        // shouldShowExitDialog answers false.
        retainBeans.clear();
        PluginRely.IPluginHttpListener mImageDownCallBack = new PluginRely.IPluginHttpListener() {
            @Override
            public <T> void onHttpEvent(int id, Object obj, Object... param) {
                // Only event id 5 is handled, its object being parsed as the response JSON; other
                // ids leave the list empty.
                if (id == 5) {
                    String url = String.valueOf(obj);
                    parseRetainBeans(url, false);
                }
            }
        };
        Map<String, String> map = new HashMap<>();
        // The query carries the user name plus the parameters added by addSignParam, and
        // appendURLParam then extends the URL.
        map.put("usr", PluginRely.getUserName());
        PluginRely.addSignParam(map);
        String url = URL.USER_RETAIN + UrlParamUtil.toQueryString(map, "usr");
        String sUrl = PluginRely.appendURLParam(url);
        PluginRely.getUrlString(true, sUrl, mImageDownCallBack, null);

    }

    // 未解锁时退出阅读器点击埋点
    public void trackExitClick() {
        // Tracks only while enabled and before markContentUnlocked has set the in-memory flag;
        // reset clears that flag again.
        if (enabled && !unlocked) {
            try {
                JSONObject json = new JSONObject();
                json.put("block", "click_Item");
                json.put("position", "退出阅读器");
                json.put("content", "未解锁退出阅读器点击");
                MineRely.sensorsTrack("click_Item", json);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /** 解锁内容 */
    public void markContentUnlocked() {
        // The flag only affects trackExitClick; the stored time is what isContentUnlockedToday
        // reads.
        unlocked = true;
        long time = Util.getServerTimeOrPhoneTime();
        SPHelper.getInstance().setLong(CONTENT_UNLOCK_KEY, time);
    }

    public void setEnabled(boolean enabled) {
        // Must be true before shouldShowExitDialog or trackExitClick can pass; reset sets it
        // false.
        this.enabled = enabled;
    }

    /** 展示挽留弹窗 */
    public void showRetainDialog(int scene, Activity activity, Callback callback) {
        // Without a matching entry the method returns and the callback is never called.
        final RetainUserBean retainBean = findRetainBean(scene);
        if (retainBean == null) {
            return;
        }
        RetainUserDialog dialog = new RetainUserDialog(activity, retainBean);
        dialog.setScene(scene);


        dialog.setListener(new RetainUserDialog.OnDialogListener() {
            @Override
            public void onConfirm(RetainUserDialog dialog1) {
                // Taps inside Util's quick-click window are dropped, so a burst of taps yields one
                // reply.
                if (Util.inQuickClick()) {
                    return;
                }
                Bundle bundle = new Bundle();
                bundle.putInt(ACTION_KEY, ACTION_SKIP);
                callback.onReply(bundle);
            }

            @Override
            public void onClose(RetainUserDialog retainUserDialog) {
                Bundle bundle = new Bundle();
                bundle.putInt(ACTION_KEY, ACTION_SKIP);
                callback.onReply(bundle);
            }

            @Override
            public void onDismiss() {
                // Clears the global flag that canShowRetainDialog checks, so later retain dialogs
                // are no longer blocked by this one.
                GlobalFieldRely.isShowingGlobalDialog = false;
                Bundle bundle = new Bundle();
                bundle.putInt(ACTION_KEY, ACTION_CANCEL);
                callback.onReply(bundle);
            }
        });
        dialog.setDialogBackground(APP.getResources().getDrawable(R.drawable.ic_retain_user_dialog_backgrand));
        // The progress dialog stays until RetainDialogCallback hides it on a success or failed
        // reply.
        APP.showProgressDialog("");
        // The dialog is not shown here; it appears only after the report succeeds, through
        // RetainDialogCallback and ShowDialogTask.
        reportRetain(dialog.getRetainBean(), new RetainDialogCallback(this, activity, dialog, scene, callback));
    }

    /** 上报挽留，成功则为解锁 */
    public void reportRetain(RetainUserBean retainUserBean, Callback callback) {
        PluginRely.IPluginHttpListener reportRetainCallback = new PluginRely.IPluginHttpListener() {
            @Override
            public <T> void onHttpEvent(int id, Object obj, Object... param) {
                Bundle bundle = new Bundle();
                // Event id 0 becomes a failed reply and id 5 carries the response text; other ids
                // send no reply.
                switch (id) {
                case 0:
                    bundle.putInt(ACTION_KEY, ACTION_FAILED);
                    callback.onReply(bundle);
                    break;
                case 5:
                    try {
                        JSONObject jsonObject = new JSONObject(obj.toString());
                        int code = jsonObject.optInt("code");
                        String msg = jsonObject.optString("msg");
                        // Success needs both code 0 and msg exactly "success";
                        // {"code":0,"msg":"ok"} is reported as failed, as is text that is not
                        // valid JSON.
                        if (code == 0 && "success".equals(msg)) {
                            bundle.putInt(ACTION_KEY, ACTION_SUCCESS);
                            callback.onReply(bundle);

                            // Stores the unlock time after the reply; from then on
                            // isContentUnlockedToday is true until the day changes.
                            getInstance().markContentUnlocked();
                        } else {
                            bundle.putInt(ACTION_KEY, ACTION_FAILED);
                            callback.onReply(bundle);
                        }
                    } catch (JSONException e) {
                        bundle.putInt(ACTION_KEY, ACTION_FAILED);
                        callback.onReply(bundle);
                    }
                    break;
                default:
                    break;
                }
            }
        };

        Map<String, String> map = new HashMap<>();
        map.put("usr", PluginRely.getUserName());
        // The server identifies the entry by its pop id, sent with the user name and sign
        // parameters.
        map.put("id", String.valueOf(retainUserBean.getPopId()));
        PluginRely.addSignParam(map);
        String hostUrl = URL.USER_RETAIN_REPORT + UrlParamUtil.toQueryString(map, "usr");
        String sUrl = PluginRely.appendURLParam(hostUrl);
        PluginRely.getUrlString(true, sUrl, reportRetainCallback, null);
    }

    /** 重置 */
    public void reset() {
        // Only the in-memory flags are cleared; stored timestamps and loaded entries remain, so
        // today's limits still apply.
        setEnabled(false);
        unlocked = false;
    }
}
