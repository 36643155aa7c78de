/*
 * Shows a cash-withdrawal popup and runs the withdrawal flow for the weixin and alipay channels.
 * When the user picks an option in the embedded layout, onOptionSelected either calls
 * requestWithdraw at once for a bound account or first runs third-party authorization. For alipay,
 * authorization parameters are fetched from the server beforehand. A successful authorization is
 * passed to bindAccount, which stores the account and then calls requestWithdraw. The state field
 * chooses the view that updateLayoutByState shows. show and the dismiss listener keep a global
 * flag saying a dialog is on screen, and analytics events are sent on show, click and withdrawal
 * result.
 */
package com.torbedor.iReader.read.withdrawal;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;

import androidx.annotation.NonNull;

import com.vellelor.cata.zyts.R;
import com.vellelor.cata.zyts.shumei.ShumeiBoxIdManager;
import com.torbedor.analytics.SensorsDataAutoTrackHelper;
import com.torbedor.analytics.SensorsDataInstrumented;
import com.torbedor.iReader.account.ThirdPartyLogin;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.IreaderApplication;
import com.torbedor.iReader.app.SystemBarUtil;
import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.plugin.GlobalFieldRely;
import com.torbedor.iReader.plugin.MineRely;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.read.util.ReaderUtils;
import com.torbedor.iReader.task.gold.GoldUtil;
import com.torbedor.iReader.task.gold.task.GiftWinConfig;
import com.torbedor.iReader.task.gold.task.GoldHelper;
import com.torbedor.iReader.thirdAuthor.AuthCallback;
import com.torbedor.iReader.thirdAuthor.AuthInfo;
import com.torbedor.iReader.thirdAuthor.ThirdAuthHelper;
import com.torbedor.iReader.tools.Util;
import com.torbedor.iReader.tools.NetworkUtil;
import com.torbedor.net.HttpChannel;
import com.torbedor.net.HttpEvent;
import com.torbedor.net.HttpTaskListener;

import java.net.URLEncoder;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 提现弹窗
 *
 */
public class WithdrawCashDialog extends Dialog implements View.OnClickListener, WithdrawActionListener {

    private static final String TAG = "WithDrawCashDialog";

    private View contentView;
    private Activity activity;
    private ImageView closeButton;
    private WithdrawCashLayout cashLayout;
    /**
     * Read only when building analytics events; they stay null unless setPageInfo runs before the
     * event fires, so call it before show to tag the show event.
     */
    private String page, position;
    /**
     * Only forwarded to the gift dialog opened after a successful withdrawal.
     */
    private int sourceType;

    /**
     * A null value selects the "nothing" state and makes onOptionSelected ignore both withdrawal
     * options.
     */
    WithdrawInfo withdrawInfo;
    /**
     * openedGiftDialog is set just before this dialog is dismissed in favour of the gift dialog,
     * so the dismiss listener leaves the global dialog flag raised.
     */
    private boolean giftEnabled, openedGiftDialog; // 提现成功后是否允许发起转盘抽奖

    // 弹窗状态展示：normal-普通转账，completed-转账完成，nothing-无提现信息
    private String state = "normal";

    public WithdrawCashDialog(@NonNull Activity activity, WithdrawInfo withdrawInfo, boolean giftEnabled, int sourceType) {
        super(activity, R.style.Overwrite_ThemeOverlay_AppCompat_Dialog_Alert_ReadPage);
        this.activity = activity;
        this.withdrawInfo = withdrawInfo;
        this.sourceType = sourceType;
        this.giftEnabled = giftEnabled;
        // Must be decided before initView, because initView draws the first layout from state.
        if (withdrawInfo == null) {
            state = "nothing";
        }
        // The view is inflated here but only attached in onCreate, so cashLayout and closeButton
        // are usable right after construction.
        initView(activity);
    }

    /**
     * For alipay, uid carries the authorInfo string fetched by fetchAlipayAuthor; for weixin it is
     * null.
     */
    private void authorizeThirdParty(final String platform, final String uid) {
        ThirdPartyLogin love = new ThirdPartyLogin(null);
        love.setMode(ThirdPartyLogin.MODE_CUSTOM);
        love.setThirdAuthorCallback(new AuthCallback() {
            @Override
            public void onAuthResult(String platform, int author, AuthInfo info, String uid) {
                // Cancel, error or missing info only posts a toast, and only for the two known
                // platforms; a null info with success status would still reach the success branch.
                if (author == ThirdAuthHelper.STATUS_CANCEL || author == ThirdAuthHelper.STATUS_ERROR || info == null) {
                    ReaderUtils.postAuthAction(platform, new Runnable() {
                        @Override
                        public void run() {
                            if (platform.equalsIgnoreCase("weixin")) {
                                APP.showToast("请授权微信客户端");
                            } else if (platform.equalsIgnoreCase("alipay")) {
                                APP.showToast("请授权支付宝客户端");
                            }
                        }
                    });
                }
                // Builds a query fragment starting with "&" that bindAccount appends to the bind
                // URL. For example, an alipay accessToken "auth_code=X&..." yields
                // "&type=alipay&code=X", and weixin sends openId as uid and accessToken as code.
                if (author == ThirdAuthHelper.STATUS_SUCCESS) {
                    final StringBuilder builder = new StringBuilder();
                    builder.append("&type=").append(platform);
                    // 1 and 2 match the option codes used by onOptionSelected and requestWithdraw;
                    // any other platform keeps 1.
                    int type = 1;
                    if (platform.equalsIgnoreCase("weixin")) {
                        builder.append("&uid=").append(Util.urlEncode(info.openId));
                        builder.append("&code=").append(Util.urlEncode(info.accessToken));
                        type = 1;
                    } else if (platform.equalsIgnoreCase("alipay")) {
                        Map<String, String> params = GoldUtil.parseQuery(info.accessToken);
                        builder.append("&code=").append(Util.urlEncode(params.get("auth_code")));
                        type = 2;
                    }
                    // Copied into a final local so the anonymous Runnable can capture it.
                    final int finalType = type;
                    ReaderUtils.postAuthAction(platform, new Runnable() {
                        @Override
                        public void run() {
                            bindAccount(builder.toString(), finalType);
                        }
                    });
                }
            }
        });
        love.authorizeOnPlatform(APP.getAppContext(), uid, platform);
    }

    /**
     * 发起微信、支付宝提现
     */
    final void requestWithdraw(final int type) {
        // Shows a progress dialog, requests buildWithdrawUrl(type), and on a non-empty response
        // body marks the dialog completed and shows either the result view or the gift dialog.
        APP.showProgressDialog("");
        HttpChannel channel = new HttpChannel();
        channel.setOnHttpEventListener(new HttpTaskListener() {
            @Override
            public void onHttpEvent(HttpEvent event, int what, Object obj) {
                APP.hideProgressDialog();
                // what 0 is treated as a network failure and what 5 carries the response string;
                // any other event only hides the progress dialog.
                if (what == 0) {
                    APP.showToast(APP.getString(R.string.net_error_tips));
                } else if (what == 5) {
                    try {
                        JSONObject response = new JSONObject((String) obj);
                        int code = response.optInt("code");
                        JSONObject bodyObject = response.optJSONObject("body");
                        // An empty or missing body skips the result handling entirely and shows
                        // the server message instead.
                        if (bodyObject != null && bodyObject.length() > 0) {
                            boolean suc = false;

                            if (withdrawInfo != null) {
                                // desc1 becomes the text of the completed view and the error
                                // message in the result event.
                                withdrawInfo.desc = bodyObject.optString("desc1");
                            }

                            // 成功提现必须有订单Id
                            String orderId = bodyObject.optString("orderNo");
                            // Success needs both code 0 and a non-empty orderNo; only then is the
                            // withdraw broadcast sent.
                            if (code == 0 && !TextUtils.isEmpty(orderId)) {
                                suc = true;
                                // 发送广播
                                PluginRely.sendLocalBroadcast("dj.action.redenvelopes.withdraw");
                            }

                            // 标记已提现完成
                            state = "completed";
                            // state is already "completed" here whether or not the withdrawal
                            // succeeded, so a failure also shows the desc text with a confirm
                            // button.
                            trackResult(suc, withdrawInfo.desc);

                            // Copied into a final local for capture by the Runnable below.
                            boolean finalSuc = suc;
                            // Layout changes and dialog calls are posted to the UI thread.
                            IreaderApplication.getInstance().runOnUiThread(
                                    new Runnable() {
                                        @Override
                                        public void run() {

                                            if (finalSuc && giftEnabled) {
                                                // 判断是否开启转盘抽奖
                                                GiftWinConfig config = GoldHelper.giftWinConfig;
                                                // The gift dialog opens only for a successful
                                                // withdrawal, when giftEnabled was given and the
                                                // shared config has type 1; otherwise the completed
                                                // view is shown.
                                                if (config != null && config.getType() == 1) {
                                                    Activity activity = PluginRely.getCurrActivity();
                                                    // Without a live activity to host the gift dialog,
                                                    // the completed view is shown instead.
                                                    if (activity == null || activity.isFinishing()) {
                                                        updateLayoutByState();
                                                    } else {
                                                        // Must be set before dismiss, since the dismiss
                                                        // listener reads it to decide whether to clear the
                                                        // global flag.
                                                        openedGiftDialog = true;
                                                        // 发起转盘抽奖
                                                        GiftWinDialog dialog = new GiftWinDialog(PluginRely.getCurrActivity(), withdrawInfo.giftParam, sourceType);
                                                        // The gift dialog is shown before this one is
                                                        // dismissed.
                                                        dialog.show();
                                                        dismiss();
                                                    }
                                                    // Skips the updateLayoutByState call below in both
                                                    // branches of the gift path.
                                                    return;
                                                }
                                            }

                                            updateLayoutByState();
                                        }
                                    });
                        } else {
                            showErrorMsg(response);
                        }
                    } catch (Exception e) {
                        APP.showToast(APP.getString(R.string.net_error_tips));
                    }
                }
            }
        });
        channel.getUrlString(URL.appendURLParam(buildWithdrawUrl(type)));
    }

    private void updateLayoutByState() {
        // cashLayout is nulled on dismiss, so a late callback after dismissal changes nothing.
        if (cashLayout != null) {
            switch (state) {
                case "nothing":
                    cashLayout.showNoRewardMessage();
                    break;
                case "completed":
                    cashLayout.showContentWithConfirm(withdrawInfo.desc);
                    break;
                // "normal" and any unknown state show the withdrawal options from amount,
                // canWithdraw and hasGift.
                case "normal":
                default:
                    cashLayout.showWithdrawOptions(withdrawInfo.amount, withdrawInfo.canWithdraw, withdrawInfo.hasGift);
                    break;
            }
        }
    }

    /**
     * 绑定微信或者支付宝授权信息
     */
    private void bindAccount(String requestParams, final int type) {
        // requestParams starts with "&" and is appended after the common parameters. On code 0
        // with a non-empty body, the returned userId and nick are stored for the given type and
        // the withdrawal is started on the UI thread.
        APP.showProgressDialog("");
        HttpChannel channel = new HttpChannel();
        channel.setOnHttpEventListener(new HttpTaskListener() {
            @Override
            public void onHttpEvent(HttpEvent event, int what, Object obj) {
                APP.hideProgressDialog();
                if (what == 0) {
                    APP.showToast(APP.getString(R.string.net_error_tips));
                } else if (what == 5) {
                    try {
                        JSONObject response = new JSONObject((String) obj);
                        int code = response.optInt("code");
                        if (code == 0) {
                            JSONObject bodyObject = response.optJSONObject("body");
                            if (bodyObject != null && bodyObject.length() > 0) {
                                if (withdrawInfo != null) {
                                    // Stores the bound account so buildWithdrawUrl can send its
                                    // userId and nick.
                                    withdrawInfo.setAccount(type, bodyObject.optString("userId"), bodyObject.optString("nick"));
                                }

                                // 发起提现
                                IreaderApplication.getInstance().runOnUiThread(
                                        new Runnable() {
                                            @Override
                                            public void run() {
                                                requestWithdraw(type);
                                            }
                                        });
                                // Returns so the error toast below is skipped.
                                return;
                            }
                        }
                        // Reached for a non-zero code or an empty body.
                        showErrorMsg(response);
                    } catch (Exception e) {
                        APP.showToast(APP.getString(R.string.net_error_tips));
                    }
                }

            }
        });
        channel.getUrlString(URL.appendURLParam(URL.URL_BIND_AUTHOR_INFO) + requestParams);
    }

    /**
     * 请求支付宝授权参数
     */
    private void fetchAlipayAuthor() {
        // Fetches the authorInfo string that alipay authorization needs and passes it to
        // authorizeThirdParty as uid on the UI thread; a non-zero code, missing body or empty
        // authorInfo shows the server message.
        APP.showProgressDialog("");
        HttpChannel channel = new HttpChannel();
        channel.setOnHttpEventListener(new HttpTaskListener() {
            @Override
            public void onHttpEvent(HttpEvent event, int what, Object obj) {
                APP.hideProgressDialog();
                if (what == 0) {
                    APP.showToast(APP.getString(R.string.net_error_tips));
                } else if (what == 5) {
                    try {
                        JSONObject response = new JSONObject((String) obj);
                        int code = response.optInt("code");
                        JSONObject bodyObject = response.optJSONObject("body");
                        if (code == 0 && bodyObject != null) {
                            final String authorInfo = bodyObject.optString("authorInfo");
                            if (!TextUtils.isEmpty(authorInfo)) {
                                IreaderApplication.getInstance().runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        authorizeThirdParty("alipay",
                                                authorInfo);
                                    }
                                });
                                return;
                            }
                        }
                        showErrorMsg(response);
                    } catch (Exception e) {
                        APP.showToast(APP.getString(R.string.net_error_tips));
                    }
                }
            }
        });
        channel.getUrlString(URL.appendURLParam(URL.URL_GET_ALI_AUTHOR_INFO));
    }

    /**
     * 提现弹窗展示埋点
     */
    private void trackPopupShow() {
        // The event content depends on state, so a dialog without withdraw info is reported
        // separately.
        try {
            JSONObject object = buildTrackParams();
            MineRely.sensorsTrack("popup_Window", object);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Expects withdrawInfo to be non-null, which onOptionSelected ensures. For the weixin type the
     * result is baseUrl + "&type=weixin&userId=..&nick=..&source=client_express", plus
     * "&smboxid=.." when a box id exists.
     */
    private String buildWithdrawUrl(int type) {
        StringBuilder sb = new StringBuilder();
        sb.append(withdrawInfo.baseUrl);
        // Any other type sends only the base URL, source and box id.
        if (type == WithdrawInfo.TYPE_WEIXIN) {
            sb.append("&type=").append("weixin");
            sb.append("&userId=").append(Util.urlEncode(withdrawInfo.wxUserId));
            sb.append("&nick=").append(Util.urlEncode(withdrawInfo.wxNick));
        } else if (type == WithdrawInfo.TYPE_ALIPAY) {
            sb.append("&type=").append("alipay");
            sb.append("&userId=").append(Util.urlEncode(withdrawInfo.alipayUserId));
            sb.append("&nick=").append(Util.urlEncode(withdrawInfo.alipayNick));
        }
        sb.append("&source=client_express");

        // Appended only when non-empty, and URL-encoded like the other values.
        String boxId = ShumeiBoxIdManager.getBoxIdLimited();
        if (!TextUtils.isEmpty(boxId)) {
            sb.append("&smboxid=").append(URLEncoder.encode(boxId));
        }

        return sb.toString();
    }

    private void initView(Activity activity) {
        // Inflated with a null parent; onCreate later sets it as the content view.
        contentView = View.inflate(activity, R.layout.withdraw_dialog_layout, null);
        closeButton = contentView.findViewById(R.id.Id_withdraw_close_btn);
        cashLayout = contentView.findViewById(R.id.Id_withdraw_content_layout);
        // Touches outside the dialog do not close it.
        setCanceledOnTouchOutside(false);
        setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                // When the dialog closes over the reading page, the navigation bar is hidden
                // again.
                if (PluginRely.isReadingPage() && WithdrawCashDialog.this.activity != null) {
                    SystemBarUtil.closeNavigationBar(WithdrawCashDialog.this.activity);
                }
                // Dropping the activity and layout references makes updateLayoutByState a no-op
                // for callbacks arriving later.
                WithdrawCashDialog.this.activity = null;
                WithdrawCashDialog.this.cashLayout = null;

                if (!openedGiftDialog) {
                    // 判断如果不是打开转盘抽奖的弹窗，就更新全局转账弹窗标志位
                    GlobalFieldRely.isShowingGlobalDialog = false;
                }
            }
        });
        setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                // Consumes the back key, so the dialog closes only through the close button, the
                // confirm option or the gift path.
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    return true;
                }
                return false;
            }
        });
        closeButton.setOnClickListener(this);
        cashLayout.setListener(this);
        // Draws the first view from the state set in the constructor.
        updateLayoutByState();
    }

    private void trackClick(String btnName) {
        try {
            // Adds the button label to the common page, position and content fields.
            JSONObject object = buildTrackParams();
            object.put("button", btnName);
            MineRely.sensorsTrack("click_Window", object);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void trackResult(boolean result, String msg) {
        try {
            // Built without buildTrackParams, so content always names the withdrawal result;
            // err_msg is added only for a failure with a non-empty message.
            JSONObject object = new JSONObject();
            object.put("page", page);
            object.put("position", position);
            object.put("content", "现金提现结果");
            object.put("result", result ? "success" : "fail");
            if (!result && !TextUtils.isEmpty(msg)) {
                object.put("err_msg", msg);
            }
            MineRely.sensorsTrack("popup_Toast", object);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @NotNull
    private JSONObject buildTrackParams() throws JSONException {
        JSONObject object = new JSONObject();
        object.put("page", page);
        object.put("position", position);
        // A dialog in the "nothing" state reports a different content value.
        if (state == "nothing") {
            object.put("content", "无现金提现消息展示");
        } else {
            object.put("content", "现金提现消息展示");
        }
        return object;
    }

    final void showErrorMsg(JSONObject json) {
        // Falls back to the generic network error text when the server sends no msg.
        String msg = json.optString("msg");
        if (TextUtils.isEmpty(msg)) {
            msg = APP.getString(R.string.net_error_tips);
        }
        APP.showToast(msg);
    }

    @Override
    public void onOptionSelected(int type) {
        // Rapid repeat taps are dropped before any other check.
        if (Util.inQuickClick()) {
            return;
        }

        // Option 3 is the confirm button; it closes the dialog even when there is no withdraw
        // info.
        if (type == 3) {
            trackClick("确定");
            dismiss();
            return;
        }

        if (withdrawInfo == null) {
            return;
        }

        // Checks the network before any request so no progress dialog is shown offline.
        if (NetworkUtil.isNetInvalid()) {
            APP.showToast(R.string.tip_net_error);
            return;
        }

        // Option 1 is weixin and option 2 is alipay; an unbound account goes through
        // authorization, and bindAccount then starts the withdrawal.
        if (type == 1) {
            trackClick("微信提现");
            if (withdrawInfo.isWeixinBound()) {
                requestWithdraw(type);
            } else {
                authorizeThirdParty("weixin", null);
            }
        } else if (type == 2) {
            trackClick("支付宝提现");
            if (withdrawInfo.isAlipayBound()) {
                requestWithdraw(type);
            } else {
                fetchAlipayAuthor();
            }
        }
    }

    public void setPageInfo(String page, String position) {
        this.page = page;
        this.position = position;
    }

    @SensorsDataInstrumented
    @Override
    public void onClick(View v) {
        // Auto-track is reported on every path, including dropped quick clicks.
        if (Util.inQuickClick()) {
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
            return;
        }

        if (v == closeButton) {
            trackClick("关闭");
            dismiss();
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The close icon gets its night-mode image before the view is attached.
        if (PluginRely.getEnableNight()) {
            Util.setNightModeImageResource(closeButton);
        }
        // Attaches the view inflated in the constructor.
        setContentView(contentView);
    }

    @Override
    public void show() {
        super.show();
        // Raised after the dialog is shown; it is cleared on dismiss unless the gift dialog took
        // over.
        GlobalFieldRely.isShowingGlobalDialog = true;
        trackPopupShow();
    }
}
