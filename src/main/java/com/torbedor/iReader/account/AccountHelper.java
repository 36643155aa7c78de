/*
 * Static helpers that run a task only for a logged-in user and otherwise open LoginActivity, plus
 * a note-publishing request that passes a server-side account check. The login methods funnel into
 * launchLogin, which stores the success callback, cancel callback, pending result and delay in
 * static fields. onLoginResult must later be called on the main thread to post the matching
 * callback, notify finishListener and reset that state. Because the state is static, a second
 * launch before onLoginResult overwrites the first flow's callbacks. runWithNoteAuth decides
 * whether publishNote sends a request, and AuthCallback calls back into the dialog helpers here
 * based on the server code.
 */
package com.torbedor.iReader.account;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.text.TextUtils;

import androidx.collection.ArrayMap;

import com.vellelor.cata.zyts.R;
import com.torbedor.iReader.DB.SPHelper;
import com.torbedor.iReader.Entrance.EntranceNavigator;
import com.torbedor.iReader.account.Login.ui.LoginActivity;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.Device;
import com.torbedor.iReader.app.DeviceInfor;
import com.torbedor.iReader.app.IreaderApplication;
import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.app.ui.ActivityBase;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.tools.StringUtil;
import com.torbedor.iReader.tools.Util;
import com.torbedor.iReader.ui.view.widget.dialog.IDefaultFooterListener;
import com.torbedor.net.HttpChannel;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class AccountHelper {
    public static final String BOOKLIST_KEY = "booklist";
    public static final String CHAP_COMMENT_KEY = "chapComment";
    public static final String CLOUD_SHELF = "云书架";
    public static final String IDEA_KEY = "idea";
    /**
     * Maps a publish source key to the label sent to LoginActivity as "loginFromSource". Keys
     * without an entry, such as BOOKLIST_KEY, yield null.
     */
    private static final Map<String, String> SOURCE_NAMES = new HashMap<String, String>() {
        {
            put(AccountHelper.IDEA_KEY, "想法");
            put(AccountHelper.CHAP_COMMENT_KEY, "章评_网文");
        }
    };
    private static Runnable cancelCallback = null;
    private static int delayMillis = 0;
    /**
     * Set only by launchLoginWithListener and launchLoginForResult, not by launchLogin. It
     * survives until onLoginResult clears it.
     */
    private static FinishListener finishListener = null;
    private static Runnable loginSuccessCallback = null;
    public static final String LOGIN_FROM_BIND_PHONE_KEY = "loginFromBindPhone";
    /**
     * Returned by onLoginResult only when login succeeded. It is reset to 0 afterwards.
     */
    private static int pendingResult = 0;

    public interface FinishListener {
        void onFinish(boolean isSuccess);
    }

    /**
     * Throws if called off the main thread. A null activity returns without storing any state.
     * toResult chooses startActivityForResult with request code 28672, which launchBindPhoneLogin
     * and launchLoginForSource also use, or plain startActivity.
     */
    private static void launchLogin(Activity activity, Runnable onSuccess, int getResult, int delay, LauncherByType type, boolean toResult, Runnable onCancel, Bundle extra) {
        if (Thread.currentThread() != Looper.getMainLooper().getThread()) {
            throw new IllegalMonitorStateException("must invoke  methods in main thread");
        } else if (activity != null) {
            loginSuccessCallback = onSuccess;
            cancelCallback = onCancel;
            pendingResult = getResult;
            delayMillis = delay;
            Intent intent = new Intent(activity, LoginActivity.class);
            if (type != null) {
                intent.putExtra("LauncherBy", type);
            }
            if (extra != null) {
                intent.putExtra("launcherExtraParam", extra);
            }
            if (toResult) {
                activity.startActivityForResult(intent, 28672);
            } else {
                activity.startActivity(intent);
            }
            Util.overridePendingTransition(activity, 0, 0);
        }
    }

    /**
     * Checks PluginRely.isLoginSuccess. The login path stores task as the success callback with no
     * cancel callback.
     */
    public static void runWhenLoggedIn(Activity context, Bundle launchParams, Runnable task) {
        if (PluginRely.isLoginSuccess()) {
            task.run();
        } else {
            launchLoginWithCallback(context, launchParams, task);
        }
    }

    /**
     * Example: after runAfterAccountLogin the pending result is 500. onLoginResult(true) returns
     * 500 and posts the task after the stored delay, while onLoginResult(false) returns 0 and
     * posts only a stored cancel callback. finishListener runs synchronously before the reset. A
     * second call therefore returns 0 and posts nothing.
     */
    public static int onLoginResult(boolean isSuc) {
        if (Thread.currentThread() != Looper.getMainLooper().getThread()) {
            throw new IllegalMonitorStateException("must invoke  methods in main thread");
        }
        int iReturn = 0;
        if (isSuc) {
            iReturn = pendingResult;
        }
        if (loginSuccessCallback != null && isSuc) {
            IreaderApplication.getInstance().getMainHandler().postDelayed(loginSuccessCallback, delayMillis);
        } else if (!(cancelCallback == null || isSuc)) {
            IreaderApplication.getInstance().getMainHandler().postDelayed(cancelCallback, delayMillis);
        }
        if (finishListener != null) {
            finishListener.onFinish(isSuc);
        }
        loginSuccessCallback = null;
        cancelCallback = null;
        pendingResult = 0;
        finishListener = null;
        return iReturn;
    }

    public static void runAfterLogin(Activity context, Runnable callback) {
        if (PluginRely.isLoginSuccess()) {
            callback.run();
        } else {
            startLogin(context, callback);
        }
    }

    /**
     * Starts login without checking whether the user is already logged in. The callback runs only
     * through onLoginResult after the delay.
     */
    public static void runAfterLoginDelayed(Activity context, Runnable callback, int delay) {
        startLoginFlow(context, callback, 0, delay);
    }

    /**
     * Also launches login unconditionally. onCancel is posted if onLoginResult reports failure.
     */
    public static void runAfterLoginOrElse(Activity context, Runnable callback, Runnable onCancel) {
        startLoginFlowFull(context, callback, 0, 0, null, true, onCancel);
    }

    /**
     * Uses plain startActivity, so no request code is involved.
     */
    public static void runAfterLoginWithBundle(Activity context, Bundle launchParams, Runnable callback, int delay) {
        launchLogin(context, callback, 0, delay, null, false, null, launchParams);
    }

    /**
     * Stores no callbacks, so onLoginResult has nothing to post for this launch.
     */
    public static void launchWxLogin(ActivityBase context) {
        Intent intent = new Intent(context, LoginActivity.class);
        intent.putExtra("LauncherFor", LauncherForType.LoginByWx);
        context.startActivity(intent);
        Util.overridePendingTransition(context, 0, 0);
    }

    public static void runAfterLoginOfType(Activity activity, LauncherByType type, Runnable runnable) {
        startLoginFlowTyped(activity, runnable, 0, 0, type, true);
    }

    /**
     * startLoginFlow, startLoginFlowTyped and startLoginFlowFull each fill in defaults before
     * reaching launchLogin. The defaults are for-result launch, no cancel callback and no bundle.
     */
    private static void startLoginFlow(Activity context, Runnable callback, int getResult, int delay) {
        startLoginFlowTyped(context, callback, getResult, delay, null, true);
    }

    private static void startLoginFlowTyped(Activity context, Runnable callback, int getResult, int delay, LauncherByType loginType, boolean toResult) {
        startLoginFlowFull(context, callback, getResult, delay, loginType, toResult, null);
    }

    private static void startLoginFlowFull(Activity context, Runnable callback, int getResult, int delay, LauncherByType loginType, boolean toResult, Runnable cancelCb) {
        launchLogin(context, callback, getResult, delay, loginType, toResult, cancelCb, null);
    }

    public static void startLogin(Activity activity, Runnable runnable) {
        startLoginFlow(activity, runnable, 0, 0);
    }

    static void showBindPhoneError(String message) {
        showBindPhoneDialog(message);
    }

    /**
     * Nothing is shown, and onConfirm never runs, unless the current activity is an ActivityBase.
     * The listener is set before showing and reacts only to message type 11.
     */
    public static void showAlertDialog(String title, String message, int buttonsResId, Runnable onConfirm) {
        Activity currActivity = APP.getCurrActivity();
        if (currActivity != null && (currActivity instanceof ActivityBase)) {
            ActivityBase baseActivity = (ActivityBase) currActivity;
            baseActivity.getAlertDialogController().setListenerResult(new IDefaultFooterListener() {
                @Override
                public void onEvent(int msgType, Object obj) {
                    if (onConfirm != null && msgType == 11) {
                        onConfirm.run();
                    }
                }
            });
            baseActivity.getAlertDialogController().showDialog(currActivity, message, title, buttonsResId);
        }
    }

    /**
     * A null context or callback does nothing. Login state here comes from Account rather than
     * PluginRely.
     */
    public static void runIfAccountLoggedIn(Activity context, Bundle launchParams, Runnable callback) {
        if (context != null && callback != null) {
            if (Account.getInstance().isLoggedIn()) {
                callback.run();
            } else {
                launchLoginWithCallback(context, launchParams, callback);
            }
        }
    }

    /**
     * Stores a pending result of 500, which onLoginResult returns on success.
     */
    public static void runAfterAccountLogin(Activity context, Runnable callback) {
        runIfAccountLoggedInWith(context, callback, 500, 0, true, null);
    }

    public static void runIfAccountLoggedInWith(Activity context, Runnable callback, int getResult, int delay, boolean toResult, LauncherByType loginType) {
        if (context != null && callback != null) {
            if (Account.getInstance().isLoggedIn()) {
                callback.run();
            } else {
                startLoginFlowTyped(context, callback, getResult, delay, loginType, toResult);
            }
        }
    }

    /**
     * Trace: without both a real name and a login, it prompts for login using errorMessage.
     * Otherwise, for a special source, or when real name is not required or content is non-empty,
     * it either runs errorCallback synchronously when offline or publishes. The remaining case,
     * real name required with empty content, runs callback directly with no request.
     */
    public static void runWithNoteAuth(String source, Runnable callback, Runnable errorCallback, String errorMessage, String message, String content, Runnable extraCallback) {
        if (!(Account.getInstance().hasRealName() && Account.getInstance().isLoggedIn())) {
            showLoginRequired(errorMessage, source);
        } else if (StringUtil.isSpecialSource(source)) {
            if (Device.getNetworkState() == DeviceInfor.NET_TYPE_NONE) {
                if (errorCallback != null) {
                    errorCallback.run();
                }
            } else {
                publishNote(source, callback, errorCallback, errorMessage, message, content, extraCallback);
            }
        } else if (!Account.getInstance().isRealNameRequired() || !TextUtils.isEmpty(content)) {
            if (Device.getNetworkState() == DeviceInfor.NET_TYPE_NONE) {
                if (errorCallback != null) {
                    errorCallback.run();
                }
            } else {
                publishNote(source, callback, errorCallback, errorMessage, message, content, extraCallback);
            }
        } else {
            callback.run();
        }
    }

    /**
     * Empty or unmapped sources return null, which is then stored in the login bundle as-is.
     */
    private static String getSourceName(String source) {
        if (TextUtils.isEmpty(source) || !SOURCE_NAMES.containsKey(source)) {
            return null;
        }
        return SOURCE_NAMES.get(source);
    }

    /**
     * Opens LoginActivity for phone binding, with request code 28672 and a JSON "data" extra
     * flagging loginFromBindPhone. A JSONException is only printed, and the intent is still sent.
     */
    private static void launchBindPhoneLogin() {
        Intent intent = new Intent(APP.getCurrActivity(), LoginActivity.class);
        intent.putExtra("LauncherBy", LauncherByType.JSBindPhone);
        intent.putExtra("LauncherFor", LauncherForType.BIND_PHONE);
        JSONObject bindPhoneJson = new JSONObject();
        try {
            bindPhoneJson.put("loginFromBindPhone", true);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        intent.putExtra("data", bindPhoneJson.toString());
        APP.getCurrActivity().startActivityForResult(intent, 28672);
        Util.overridePendingTransition(APP.getCurrActivity(), 0, 0);
    }

    /**
     * The source is added to the URL only for non-special sources. The post body copies usr,
     * timestamp and sign from the map after PluginRely.addSignParam has processed it, plus the
     * content and a fixed topicType. The progress dialog opens after the request is issued.
     * Cancelling it cancels the channel, and AuthCallback closes it when a response event arrives.
     */
    public static void publishNote(String source, Runnable callback, Runnable errorCallback, String errorMessage, String message, String content, Runnable extraCallback) {
        final HttpChannel ch = new HttpChannel();
        ch.setListener(new AccountHelper$AuthCallback(errorCallback, callback, source, errorMessage, message, content, extraCallback));
        String url = URL.URL_K12_ACCOUNT_AUTH + "&type=topic";
        if (!StringUtil.isSpecialSource(source)) {
            url = url + "&source=" + source;
        }
        HashMap<String, String> map = new HashMap<>();
        map.put("usr", PluginRely.getUserName());
        PluginRely.addSignParam(map);
        ArrayMap<String, String> param = new ArrayMap<>();
        param.put("content", content);
        param.put("topicType", "note");
        param.put("usr", map.get("usr"));
        param.put("timestamp", map.get("timestamp"));
        param.put("sign", map.get("sign"));
        ch.post(URL.appendURLParam(url), param);
        APP.showProgressDialog(APP.getString(R.string.dealing_tip), new APP.ProgressCancelListener() {
            public void onCancel(Object obj) {
                ch.cancel();
            }
        });
    }

    /**
     * Target of the server-message dialog's confirm button. It receives the url from the
     * response's data object.
     */
    private static void openEntranceUrl(String url) {
        EntranceNavigator.openUrl(url);
    }

    public static void launchPhoneLogin(Activity context) {
        Intent intent = new Intent(context, LoginActivity.class);
        intent.putExtra("LauncherFor", LauncherForType.LoginByPhone);
        context.startActivity(intent);
        Util.overridePendingTransition(context, 0, 0);
    }

    /**
     * Posted to the main thread. The dialog shows the response's msg, and confirming opens
     * data.url.
     */
    static void showServerMessage(final JSONObject response) {
        IreaderApplication.getInstance().post(new Runnable() {
            public void run() {
                String msg = response.optString("msg");
                JSONObject data = response.optJSONObject("data");
                final String openURL = data != null ? data.optString("url") : "";
                AccountHelper.showAlertDialog(APP.getString(R.string.ask_tital), msg, R.array.alert_btn_account_level, new Runnable() {
                    public void run() {
                        AccountHelper.openEntranceUrl(openURL);
                    }
                });
            }
        });
    }

    /**
     * When message passes isSpecialSource, login opens directly. Otherwise a login dialog appears,
     * and its confirm button opens login for the same source.
     */
    static void showLoginRequired(final String message, final String source) {
        IreaderApplication.getInstance().post(new Runnable() {
            public void run() {
                if (StringUtil.isSpecialSource(message)) {
                    AccountHelper.launchLoginForSource(source);
                } else {
                    AccountHelper.showAlertDialog(APP.getString(R.string.login), message, R.array.alert_btn_login, new Runnable() {
                        public void run() {
                            AccountHelper.launchLoginForSource(source);
                        }
                    });
                }
            }
        });
    }

    /**
     * The listener is stored even if context is null and launchLogin returns early. getResult is
     * what onLoginResult later returns on success.
     */
    public static void launchLoginWithListener(Activity context, Bundle launchParams, int getResult, FinishListener listener) {
        finishListener = listener;
        launchLogin(context, null, getResult, 0, null, false, null, launchParams);
    }

    public static void launchLoginWithCallback(Activity context, Bundle launchParams, Runnable callback) {
        launchLoginWithCallbacks(context, launchParams, callback, null);
    }

    public static void launchLoginDefault(Activity context) {
        startLoginFlow(context, null, 0, 0);
    }

    /**
     * Defaults to true when the preference was never written.
     */
    public static boolean isForceLogin() {
        return SPHelper.getInstance().getBoolean("MSG_TASK_ID_THRIDPLATFORM_forceLogin", true);
    }

    /**
     * Launches for result with no success callback. Only the listener and getResult report the
     * outcome.
     */
    public static void launchLoginForResult(Activity context, int getResult, FinishListener listener) {
        finishListener = listener;
        startLoginFlow(context, null, getResult, 0);
    }

    /**
     * Tags the launch as LauncherByType.Person and stores no callbacks. The bundle carries the
     * label from getSourceName, or null.
     */
    private static void launchLoginForSource(String source) {
        Intent intent = new Intent(APP.getCurrActivity(), LoginActivity.class);
        intent.putExtra("LauncherBy", LauncherByType.Person);
        Bundle bundle = new Bundle();
        bundle.putString("loginFromSource", getSourceName(source));
        intent.putExtra("launcherExtraParam", bundle);
        APP.getCurrActivity().startActivityForResult(intent, 28672);
        Util.overridePendingTransition(APP.getCurrActivity(), 0, 0);
    }

    /**
     * Launches for result with no delay and a pending result of 0.
     */
    public static void launchLoginWithCallbacks(Activity activity, Bundle bundle, Runnable onSuccess, Runnable onCancel) {
        launchLogin(activity, onSuccess, 0, 0, null, true, onCancel, bundle);
    }

    /**
     * When message passes isSpecialSource, the default bind-phone string is shown instead.
     * Confirming opens the bind-phone login.
     */
    private static void showBindPhoneDialog(final String message) {
        IreaderApplication.getInstance().post(new Runnable() {
            public void run() {
                String msg;
                if (StringUtil.isSpecialSource(message)) {
                    msg = APP.getString(R.string.account_bindphone);
                } else {
                    msg = message;
                }
                AccountHelper.showAlertDialog(APP.getString(R.string.ask_tital), msg, R.array.alert_btn_account_bindphone, new Runnable() {
                    public void run() {
                        AccountHelper.launchBindPhoneLogin();
                    }
                });
            }
        });
    }
}
