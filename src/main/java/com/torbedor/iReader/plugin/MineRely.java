package com.torbedor.iReader.plugin;

import org.json.JSONObject;
import com.torbedor.iReader.tools.LOG;
import com.torbedor.iReader.adThird.SensorsTracker;
import com.torbedor.iReader.account.IAccountChangeCallback;
import com.torbedor.iReader.account.Account;
import com.torbedor.iReader.module.idriver.ad.AdUtil;
import com.torbedor.iReader.module.idriver.Callback;
import android.os.Bundle;
import com.torbedor.iReader.DB.ReadHistoryDb;
import com.torbedor.iReader.app.APP;
import com.vellelor.cata.zyts.R;

/**
 * What the "mine" page and the plug-ins ask of the app: its name, the current account, analytics
 * events.
 */
public class MineRely {

    /**
     * The app's short name, as its launcher shows it.
     */
    public static String getAppSimpleName() {
        return APP.getString(R.string.app_name);
    }

    /**
     * Seconds the user has read (not listened) today, all books.
     */
    public static long getTodayReadDepth() {
        return ReadHistoryDb.getInstance().getTodayReadingTime();
    }

    /** A page that shows the timed gold tasks' progress starts or stops hearing it. */
    public static void addITimingProgressListener(com.torbedor.iReader.task.gold.task.ITimingProgress listener) {
        com.torbedor.iReader.task.gold.task.TimingProgressManager.getInstance().addListener(listener);
    }

    public static void removeITimingProgressListener(com.torbedor.iReader.task.gold.task.ITimingProgress listener) {
        com.torbedor.iReader.task.gold.task.TimingProgressManager.getInstance().removeListener(listener);
    }

    /** Sends the finished timed gold tasks to the server now (the outcome needs no answer). */
    public static void pushTimingTask() {
        com.torbedor.iReader.task.gold.task.GoldHelper.getInstance().pushTask(new com.torbedor.iReader.task.gold.task.IGoldSupport.TaskCallback() {
            public void onSuccess() {
            }

            public void onFail(int errCode, String errMsg) {
                LOG.I("MineRely", "push timing task failed " + errCode + " " + errMsg);
            }
        });
    }

    /** Fetches the timed gold tasks' config again. */
    public static void pullTimingTaskConfig() {
        com.torbedor.iReader.task.gold.task.GoldHelper.getInstance().pullCfgAndSave();
    }

    /** Opens the gold (welfare) page. */
    public static void jumpGoldH5(android.app.Activity activity) {
        PluginRely.startActivityOrFragment(activity, com.torbedor.iReader.app.URL.URL_WELFARE_DEFAULT, null);
    }

    /** Opens the membership page from the listening player; source says which of its buttons. */
    public static void ttsOpenVip(String source) {
        Bundle bundle = new Bundle();
        bundle.putString("event_source_detail", source);
        com.vellelor.cata.zyts.privilege.TtsGiftManager.getInstance().openPrivilegePage(0, false, -1, bundle);
    }

    /** A reward video is playing (true) or over: the app's state while it plays. */
    public static void setPlayRewardVideo(boolean playing) {
        APP.mIsSeeVideo = playing;
    }

    /**
     * Opens the ad wall of position; callback gets the ad module's reply.
     */
    public static void startAdWall(String position, Bundle bundle, Callback callback) {
        AdUtil.startAdWall(position, bundle, callback);
    }

    /**
     * Asks the reader for a good rating in the app market (好评弹窗), on the current activity;
     * force shows it even if it was shown before. Returns the dialog, or null when none showed.
     * from: the page that asks.
     */
    public static android.app.Dialog showEvaluationDialog(boolean force, final String from) {
        final android.app.Activity activity = APP.getCurrActivity();
        if (activity == null || activity.isFinishing() || (!force && com.torbedor.iReader.DB.SPHelper.getInstance()
                .getBoolean(com.torbedor.iReader.read.ui.ReadTimeHelper.KEY_EVALUATION_SHOWN, false))) {
            return null;
        }
        android.app.AlertDialog dialog = new android.app.AlertDialog.Builder(activity)
                .setMessage("喜欢" + getAppSimpleName() + "吗？给我们一个好评吧")
                .setPositiveButton("去好评", new android.content.DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(android.content.DialogInterface d, int which) {
                        try {
                            activity.startActivity(new android.content.Intent(android.content.Intent.ACTION_VIEW,
                                    android.net.Uri.parse("market://details?id=" + activity.getPackageName())));
                        } catch (Exception e) {
                            LOG.e(e);
                        }
                    }
                })
                .setNegativeButton("以后再说", null)
                .create();
        dialog.show();
        com.torbedor.iReader.DB.SPHelper.getInstance().setBoolean(com.torbedor.iReader.read.ui.ReadTimeHelper.KEY_EVALUATION_SHOWN, true);
        LOG.I("Evaluation", "rating dialog shown from " + from);
        return dialog;
    }

    /** Uploads the timed gold tasks the user has done (GoldHelper.pushTask). */
    public static void uploadTasks() {
        com.torbedor.iReader.task.gold.task.GoldHelper.getInstance().pushTask(null);
    }

    /** Sends an analytics event with its properties, through SensorsTracker.track (which fills in the current page). */
    public static void sensorsTrack(String event, org.json.JSONObject properties) {
        com.torbedor.iReader.adThird.SensorsTracker.track(event, properties == null ? new org.json.JSONObject() : properties);
    }

    /**
     * Same, keeping the page fields that properties already has.
     */
    public static void sensorsTrackNoReplace(String eventName, JSONObject properties) {
        JSONObject props = properties == null ? new JSONObject() : properties;
        try {
            props.put("isNotReplacePage___", true);
        } catch (Exception e) {
            LOG.e(e);
        }
        SensorsTracker.track(eventName, props);
    }

    /**
     * The current account's name, used as the per-user key of stored values.
     */
    public static String getFName() {
        return Account.getInstance().getUserName();
    }

    /**
     * Told of every change of the signed-in account.
     */
    public static void addGlobalAccountChangeCallback(IAccountChangeCallback callback) {
        Account.getInstance().addChangeCallback(callback);
    }

    public static void removeGlobalAccountChangeCallback(IAccountChangeCallback callback) {
        Account.getInstance().removeChangeCallback(callback);
    }

    /**
     * The user has not signed in (uses the guest account).
     */
    public static boolean isTourist() {
        return !Account.getInstance().isMember();
    }

    /**
     * The user agreed to the privacy policy and user agreement.
     */
    public static boolean isAllowPrivacyAndAgreement() {
        return com.vellelor.iReader.ui.activity.PrivacyDialogHelper.isPrivacyAgreed();
    }

    /**
     * The main tab index (MainTabConfig's: SHELF_TAB 0, STORE_TAB 1, the welfare tab at
     * VIP_TAB_POS 2, MINE_TAB 4) that a tab key names: the key itself, or the "tab" parameter of a
     * link. -1 when it names no tab.
     */
    public static int parseTabIndex(String tabKey) {
        if (tabKey == null) {
            return -1;
        }
        String key = tabKey;
        if (key.contains("?")) {
            String tab = android.net.Uri.parse(key).getQueryParameter("tab");
            if (tab != null) {
                key = tab;
            }
        }
        switch (key) {
            case "bookshelf":
                return 0;
            case "bookstore":
                return 1;
            case "welfare":
                return 2;
            case "mine":
                return 4;
            default:
                return -1;
        }
    }

    /** The login waiting for the account to change (one at a time; a new login replaces it). */
    private static IAccountChangeCallback pendingLogin;

    /**
     * Runs onSuccess once the user is signed in: at once if already, else after the sign-in
     * screen (opened by PluginRely.login, with extra as its "launcherExtraParam") has changed
     * the account. onCancel is for a sign-in given up; the screen's result does not come back here,
     * so it is not called.
     */
    public static void login(android.app.Activity activity, Bundle extra, final Runnable onSuccess, Runnable onCancel) {
        if (PluginRely.isLoginSuccess()) {
            if (onSuccess != null) {
                onSuccess.run();
            }
            return;
        }
        if (activity == null) {
            return;
        }
        if (pendingLogin != null) {
            removeGlobalAccountChangeCallback(pendingLogin);
            pendingLogin = null;
        }
        if (onSuccess != null) {
            // Held here: the account notifier keeps its callbacks only weakly.
            pendingLogin = new IAccountChangeCallback() {
                @Override
                public boolean onBeforeAccountChange(String oldAccount, String newAccount) {
                    return false;
                }

                @Override
                public boolean onAfterAccountChange(String oldAccount, String newAccount) {
                    removeGlobalAccountChangeCallback(this);
                    pendingLogin = null;
                    onSuccess.run();
                    return false;
                }
            };
            addGlobalAccountChangeCallback(pendingLogin);
        }
        PluginRely.login(activity, extra);
    }

    /**
     * The server turned a post down until the user changes the nickname (code 53007): a dialog
     * asks for it, prefilled with the current one. A new nickname is stored on the account and
     * onChanged runs; confirming the nickname as it is runs onKept. Cancel closes the dialog only.
     */
    public static void changeNickName(android.app.Activity activity, final Runnable onChanged, final Runnable onKept) {
        if (activity == null || activity.isFinishing()) {
            return;
        }
        final String current = Account.getInstance().getNickname();
        final android.widget.EditText input = new android.widget.EditText(activity);
        input.setHint(R.string.change_nick_hint);
        input.setText(current);
        new androidx.appcompat.app.AlertDialog.Builder(activity)
                .setTitle(R.string.change_nick_title)
                .setView(input)
                .setNegativeButton(R.string.cancel, null)
                .setPositiveButton(R.string.btn_ok, new android.content.DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(android.content.DialogInterface dialog, int which) {
                        String nick = input.getText().toString().trim();
                        if (nick.length() > 0 && !nick.equals(current)) {
                            Account.getInstance().updateAvatar(nick, Account.getInstance().getUserAvatar());
                            if (onChanged != null) {
                                onChanged.run();
                            }
                        } else if (onKept != null) {
                            onKept.run();
                        }
                    }
                })
                .show();
    }

    /** The app-update dialog is showing. */
    public static boolean isUpdateShowing() {
        return com.torbedor.iReader.core.softUpdate.SoftUpdateManager.isDialogShowing();
    }
}
