/*
 * Opens the login screen, login prompts and account-auth checks, and hands login results back to
 * the code that asked for them. startLoginInternal saves one pending callback, result code and
 * delay in static fields before starting LoginActivity, and finishPendingLogin later posts that
 * callback on success, tells the optional listener and clears the state. Both must run on the main
 * thread and a new launch overwrites any earlier pending login. requireLogin checks local login
 * state, then asks the server through requestAccountAuth, whose reply codes lead to the caller's
 * callbacks, a login or bind-phone dialog, an upgrade dialog or a toast. Dialog helpers post to
 * the UI thread and show only when the current activity is an ActivityBase.
 */
package account.auth;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.util.ArrayMap;
import android.text.TextUtils;

import com.vellelor.cata.zyts.R;
import com.torbedor.iReader.DB.SPHelper;
import com.torbedor.iReader.account.Account;
import com.torbedor.iReader.account.LauncherByType;
import com.torbedor.iReader.account.LauncherForType;
import com.torbedor.iReader.account.Login.ui.LoginActivity;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.Device;
import com.torbedor.iReader.app.DeviceInfor;
import com.torbedor.iReader.app.IreaderApplication;
import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.app.ui.ActivityBase;
import com.torbedor.iReader.tools.LOG;
import com.torbedor.iReader.tools.Util;
import com.torbedor.iReader.ui.view.widget.dialog.IDefaultFooterListener;
import com.torbedor.net.HttpChannel;

import app.crypto.StringChecker;
import com.torbedor.net.HttpEvent;
import http.HttpListener;
import q4.BookReaderLauncher;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginLauncher {

    /**
     * Pending state written by startLoginInternal and consumed and cleared by finishPendingLogin.
     */
    public static Runnable pendingCallback;
    public static int pendingResultCode;
    /**
     * Set only by launchLoginForResult and cleared only by finishPendingLogin.
     */
    public static LoginResultListener loginResultListener;
    /**
     * Not reset by finishPendingLogin; each startLoginInternal overwrites it.
     */
    public static int pendingDelay;

    /**
     * On success the saved callback is posted after pendingDelay ms and pendingResultCode is
     * returned; on failure the callback is dropped and 0 is returned. The listener hears both
     * outcomes. Example: launchLoginForResult(a, 5, l) then finishPendingLogin(true) returns 5 and
     * calls l.onFinished(true).
     */
    public static int finishPendingLogin(boolean success) {
        if (Thread.currentThread() != Looper.getMainLooper().getThread()) {
            throw new IllegalMonitorStateException("must invoke  methods in main thread");
        }

        int resultCode = success ? pendingResultCode : 0;
        if (pendingCallback != null && success) {
            IreaderApplication.getInstance().getHandler().postDelayed(pendingCallback, pendingDelay);
        }
        if (loginResultListener != null) {
            loginResultListener.onFinished(success);
        }
        pendingCallback = null;
        pendingResultCode = 0;
        loginResultListener = null;
        return resultCode;
    }

    public interface LoginResultListener {
        void onFinished(boolean success);
    }

    public static final String IDEA_PARAM = "idea";
    public static final String BOOKLIST_PARAM = "booklist";

    public static final String LOGIN_FROM_BIND_PHONE_PARAM = "loginFromBindPhone";

    public static void promptBindPhoneWithMessage(String message) {
        showBindPhoneDialog(message);
    }

    public static void promptPersonLogin() {
        startPersonLogin();
    }

    public static void promptBindPhone() {
        startBindPhoneLogin();
    }

    public static void promptOpenUrl(String url) {
        openUrl(url);
    }

    public static void promptLogin(String message) {
        showLoginDialog(message);
    }

    public static void promptLevelUpgrade(JSONObject jsonObject) {
        showLevelUpgradeDialog(jsonObject);
    }

    /**
     * If the current activity is missing or not an ActivityBase, nothing is shown and onConfirm
     * never runs. The listener is set on the shared controller before the dialog is shown so the
     * press reaches it.
     */
    public static void showAlertDialog(String title, String message, int buttonArrayRes, final Runnable onConfirm) {
        Activity activity = APP.getCurrActivity();
        if (activity != null && activity instanceof ActivityBase) {
            ActivityBase activityBase = (ActivityBase) activity;
            activityBase.getAlertDialogController().setListenerResult(new IDefaultFooterListener() {
                @Override
                public void onEvent(int button, Object object) {
                    // 11 为确认按钮
                    if (onConfirm != null && button == 11) {
                        onConfirm.run();
                    }
                }
            });
            activityBase.getAlertDialogController().showDialog(activity, message, title, buttonArrayRes);
        }
    }

    /**
     * 检查登录的同时处理相关逻辑
     *
     * @param dialogTag   鉴权请求的来源，为空时不附带
     * @param content     敏感词
     * @param onCode60002 鉴权返回60002时的回调
     */
    public static void requireLogin(final String dialogTag, final Runnable onLoggedIn, final Runnable onFailure, final String loginDialogMessage,
                                    final String bindPhoneDialogMessage,final String content, final Runnable onCode60002) {
        //如果用户没登录，直接弹出登录框。如果用户已经是游客登录，继续往下走。
        if (Account.getInstance().hasAccount() && Account.getInstance().isLoggedIn()) {

        } else {//没登录
            showLoginDialog(loginDialogMessage);
            return;
        }

        // With no tag the server check always runs when online; offline, onFailure runs at once on
        // the calling thread.
        if (StringChecker.isEmpty(dialogTag)) {
            if (Device.getNetType() == DeviceInfor.NET_TYPE_NONE) {
                if (onFailure != null) {
                    onFailure.run();
                }
            } else {
                requestAccountAuth(dialogTag, onLoggedIn, onFailure, loginDialogMessage, bindPhoneDialogMessage, content, onCode60002);
            }

        } else {
            // With a tag, a guest with no content skips the network; onLoggedIn is run here with
            // no null check, so it must be non-null on this path.
            if (Account.getInstance().isGuest() && TextUtils.isEmpty(content)) {
                //游客登录状态，非敏感词处理
                onLoggedIn.run();
            } else {
                if (Device.getNetType() == DeviceInfor.NET_TYPE_NONE) {
                    if (onFailure != null) {
                        onFailure.run();
                    }
                } else {
                    requestAccountAuth(dialogTag, onLoggedIn, onFailure, loginDialogMessage, bindPhoneDialogMessage, content, onCode60002);
                }
            }
        }
    }

    public static boolean isForceLogin() {
        // Reads a stored flag that defaults to true when never written.
        return SPHelper.getInstance().getBoolean("MSG_TASK_ID_THRIDPLATFORM_forceLogin", true);
    }

    /**
     * Posts the content to the account-auth URL and shows a cancellable progress dialog. msgType 5
     * treats eventTarget as the reply body; 0 runs onFailure on the UI thread; any other type is
     * ignored and leaves the dialog up.
     */
    public static void requestAccountAuth(final String dialogTag, final Runnable onLoggedIn, final Runnable onFailure,
                                           final String loginDialogMessage, final String bindPhoneDialogMessage, String content,
                                           final Runnable onCode60002) {
        final HttpChannel channel = new HttpChannel();
        channel.setOnHttpEventListener(new HttpListener() {
            @Override
            public void onHttpEvent(HttpEvent event, int msgType, Object eventTarget) {
                switch (msgType) {
                    case 5:
                        APP.hideProgressDialog();
                        // A null body hides the progress dialog but runs no callback.
                        if (eventTarget == null)
                            return;
                        try {
                            final JSONObject jsonObject = new JSONObject(eventTarget.toString());
                            // A reply with no code reads as -1 and so lands in the toast branch.
                            int code = jsonObject.optInt("code", -1);
                            if (code == 0) {        // 校验通过，继续后面的逻辑
                                if (onLoggedIn != null) {
                                    IreaderApplication.getInstance().runOnUiThread(onLoggedIn);
                                }
                            } else if (code == 50000) { // 需要登录
                                promptLogin(loginDialogMessage);
                            } else if (code == 50001) { // 需要绑定手机号
                                promptBindPhoneWithMessage(bindPhoneDialogMessage);
                            } else if (code == 50007) { // 认证升级，弹窗跳到认证升级页
                                promptLevelUpgrade(jsonObject);
                            } else if (code == 60002) {
                                if (onCode60002 != null) {
                                    IreaderApplication.getInstance().runOnUiThread(onCode60002);
                                }
                            } else { // 校验不通过，Toast提示相关信息
                                IreaderApplication.getInstance().runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        APP.showToast(jsonObject.optString("msg", APP.getAppContext().getString(R.string.account_auth_fail)));
                                    }
                                });

                            }
                        } catch (Exception e) {
                        }
                        break;
                    case 0:
                        APP.hideProgressDialog();
                        if (onFailure != null) {
                            IreaderApplication.getInstance().runOnUiThread(onFailure);
                        }
                        break;
                }
            }
        });


        // source is added only for a non-empty tag; the URL then goes through URL.appendURLParam
        // before posting.
        String url = URL.URL_ACCOUNT_AUTH + "&type=" + "topic";
        if (!StringChecker.isEmpty(dialogTag)) {
            url += "&source=" + dialogTag;
        }

        ArrayMap<String, String> param = new ArrayMap<>();
        param.put("content", content);
        channel.postParams(URL.appendURLParam(url), param);
        // Shown after the request is issued; cancelling it cancels the channel, and both handled
        // reply types hide it.
        APP.showProgressDialog(APP.getString(R.string.dealing_tip), new APP.ProgressDialogCancelListener() {
            @Override
            public void onCancel(Object obj) {
                channel.cancel();
            }
        });
    }

    /**
     * Starts LoginActivity from the current activity for bind-phone, with a data extra of
     * {"loginFromBindPhone":true} and the same request code as the other login launches.
     */
    public static void startBindPhoneLogin() {
        Intent intent = new Intent(APP.getCurrActivity(), LoginActivity.class);
        intent.putExtra("LauncherBy", LauncherByType.JSBindPhone);
        intent.putExtra("LauncherFor", LauncherForType.BIND_PHONE);
        JSONObject json = new JSONObject();
        try {
            json.put(LOGIN_FROM_BIND_PHONE_PARAM, true);
        } catch (JSONException e) {
            LOG.E("log", e.getMessage());
        }
        intent.putExtra("data", json.toString());

        APP.getCurrActivity().startActivityForResult(intent, 28672);
        Util.overridePendingTransition(APP.getCurrActivity(), R.anim.push_bottom_in, R.anim.options_panel_out);
    }

    /**
     * Same as startBindPhoneLogin, but the caller chooses the LauncherBy value.
     */
    public static void startBindPhoneLoginFor(LauncherByType launcherByType) {
        Intent intent = new Intent(APP.getCurrActivity(), LoginActivity.class);
        intent.putExtra("LauncherBy", launcherByType);
        intent.putExtra("LauncherFor", LauncherForType.BIND_PHONE);
        JSONObject json = new JSONObject();
        try {
            json.put(LOGIN_FROM_BIND_PHONE_PARAM, true);
        } catch (JSONException e) {
            LOG.E("log", e.getMessage());
        }
        intent.putExtra("data", json.toString());

        APP.getCurrActivity().startActivityForResult(intent, 28672);
        Util.overridePendingTransition(APP.getCurrActivity(), R.anim.push_bottom_in, R.anim.options_panel_out);
    }

    /**
     * Runs on the UI thread; an empty message is replaced by the default bind-phone text, and
     * confirming starts the bind-phone login.
     */
    public static void showBindPhoneDialog(String message) {
        final String msg = message;
        IreaderApplication.getInstance().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                String message = msg;
                if (StringChecker.isEmpty(msg)) {
                    message = APP.getString(R.string.account_bindphone);
                }
                showAlertDialog(APP.getString(R.string.ask_tital), message, R.array.alert_btn_account_bindphone, new Runnable() {
                    @Override
                    public void run() {
                        promptBindPhone();
                    }
                });
            }
        });
    }

    /**
     * Shows the reply's msg; a missing data object or url leaves the link "", which is still
     * passed to openUrl on confirm.
     */
    public static void showLevelUpgradeDialog(JSONObject response) {
        final JSONObject obj = response;
        IreaderApplication.getInstance().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                String msg = obj.optString("msg");
                JSONObject data = obj.optJSONObject("data");
                final String link = data != null ? data.optString("url") : "";
                showAlertDialog(APP.getString(R.string.ask_tital), msg, R.array.alert_btn_account_level, new Runnable() {
                    @Override
                    public void run() {
                        promptOpenUrl(link);
                    }
                });
            }
        });
    }

    public static void openUrl(String link) {
        BookReaderLauncher.openUrl(link);
    }

    /**
     * An empty message skips the dialog and opens the login screen straight away.
     */
    public static void showLoginDialog(String message) {
        final String msg = message;
        IreaderApplication.getInstance().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (StringChecker.isEmpty(msg)) {
                    promptPersonLogin();
                } else {
                    showAlertDialog(APP.getString(R.string.login), msg, R.array.alert_btn_login, new Runnable() {
                        @Override
                        public void run() {
                            promptPersonLogin();
                        }
                    });
                }
            }
        });
    }

    /**
     * Does not set any pending state, so a later finishPendingLogin has nothing from this launch
     * to deliver.
     */
    public static void startPersonLogin() {
        Intent intent = new Intent(APP.getCurrActivity(), LoginActivity.class);
        intent.putExtra("LauncherBy", LauncherByType.Person);
        APP.getCurrActivity().startActivityForResult(intent, 28672);
        Util.overridePendingTransition(APP.getCurrActivity(), R.anim.push_bottom_in, R.anim.options_panel_out);
    }

    public static void launchLogin(Activity activity) {
        launchLoginWithCode(activity, null, 0);
    }

    public static void launchLoginThen(Activity activity, Runnable callback) {
        launchLoginWithCode(activity, callback, 0);
    }

    /**
     * The listener is stored before launching, and startLoginInternal does not clear it.
     */
    public static void launchLoginForResult(Activity activity, int code, LoginResultListener listener) {
        loginResultListener = listener;
        launchLoginWithCode(activity, null, code);
    }

    public static void launchLoginByType(Activity activity, LauncherByType launchByType, Runnable callback) {
        startLoginInternal(activity, callback, 0, 0, launchByType, true);
    }

    /**
     * 启动跳转到登录界面 {@link LoginActivity}
     * <p>登录成功后会自动调用对应的callback</>
     *
     * @param callback 登录成功后的回调
     * @param resultCode 登录成功后由 finishPendingLogin 返回的值
     */
    public static void launchLoginWithCode(Activity activity, Runnable callback, int resultCode) {
        startLoginInternal(activity, callback, resultCode, 0, null, true);
    }

    public static void requireLoginThen(Activity activity, Runnable callback) {
        // Uses result code 500, no delay, a result-returning launch and no LauncherBy extra.
        checkLoginThen(activity, callback, 500, 0, true, null);
    }

    /**
     * Does nothing for a null activity or callback. A logged-in user gets the callback run
     * synchronously with pending state untouched; otherwise the login screen is launched with that
     * state saved.
     */
    public static void checkLoginThen(Activity activity, Runnable callback, int resultCode, int delay, boolean forResult, LauncherByType loginType) {
        if (activity == null || callback == null) {
            return;
        }

        if (Account.getInstance().isLoggedIn()) {
            callback.run();
        } else {
            startLoginInternal(activity, callback, resultCode, delay, loginType, forResult);
        }
    }


    /**
     * 启动跳转到登录界面 {@link LoginActivity}
     * <p>登录成功后会自动调用对应的callback</>
     *
     * @param target     登录成功后的回调
     * @param resultCode 登录成功后由 finishPendingLogin 返回的值
     * @param delay      延后交付callback的延迟时间
     */
    public static void startLoginInternal(Activity activity, Runnable target, int resultCode, int delay, LauncherByType type, boolean forResult) {
        // The pending fields are static and unsynchronized, so writes are kept to the main thread.
        if (Thread.currentThread() != Looper.getMainLooper().getThread()) {
            throw new IllegalMonitorStateException("must invoke  methods in main thread");
        }

        if (activity == null) {
            return;
        }

        // Saved before launching so the state is in place when finishPendingLogin is called after
        // the login screen returns.
        pendingCallback = target;
        pendingResultCode = resultCode;
        pendingDelay = delay;

        Intent intent = new Intent(activity, LoginActivity.class);
        if (type != null) {
            intent.putExtra("LauncherBy", type);
        }
        // With forResult false the launch uses startActivity, so the launching activity gets no
        // result for it.
        if (forResult) {
            activity.startActivityForResult(intent, 28672);
        } else {
            activity.startActivity(intent);
        }
        Util.overridePendingTransition(activity, R.anim.push_bottom_in, R.anim.options_panel_out);
    }

    /**
     * Opens the login screen without saving pending state and with no transition animation.
     */
    public static void startLoginActivity(Activity activity, LauncherByType type) {
        if (Thread.currentThread() != Looper.getMainLooper().getThread()) {
            throw new IllegalMonitorStateException("must invoke  methods in main thread");
        }

        if (activity == null) {
            return;
        }

        Intent intent = new Intent(activity, LoginActivity.class);
        if (type != null) {
            intent.putExtra("LauncherBy", type);
        }
        activity.startActivity(intent);
        Util.overridePendingTransition(activity, 0, 0);
    }
}
