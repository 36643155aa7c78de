/*
 * Runs an agreement-signing flow through the Alipay SDK's OpenAuthTask and reports the outcome to
 * the app as a message. sign passes the signing string as sign_params with BizType.Deduct. The SDK
 * callback logs the result and reaches handleResult through dispatchResult. handleResult turns the
 * SDK result code and the response bundle into a message id plus a JSON string from
 * buildResultJson, and records orderId from the return URL along the way. Outcomes other than
 * success, a cancel, or a 9000 result without a parsable response are also reported through
 * PluginRely.captureException.
 */
package pay.alipay;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;

import com.alipay.sdk.app.OpenAuthTask;
import com.vellelor.cata.zyts.R;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.tools.LOG;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 支付宝签约任务类
 */
public class AlipaySignTask extends AlipayBaseTask {
    public static final String LOG_TAG = "ZhiFuBaoSign";
    public static final String SIGN_RESPONSE_KEY = "alipay_user_agreement_page_sign_response";
    public static final String RETURN_URL_KEY = "return_url";

    /**
     * These values also serve as the error codes in the result JSON; handleResult maps the
     * response's string codes "60001" and "60002" onto them.
     */
    public static final int CANCEL_CODE = 60001; // 支付宝授权取消
    public static final int NET_ERROR_CODE = 60002; // 支付宝授权异常

    public static final int FAILED_CODE = -1;
    public static final int NEED_DOWNLOAD_CODE = 4001;
    /**
     * Set only from a return_url that contains orderId=, and keeps its previous value when a
     * result has none.
     */
    public String orderId;

    public int signStep = 0;
    public int signCode;

    public AlipaySignTask(Activity activity) {
        super(activity);
    }

    public static String describeBundle(Bundle bundle) {
        return bundleToString(bundle);
    }

    /**
     * Lets the SDK callback reach the private handleResult of the task that started the flow.
     */
    public static void dispatchResult(AlipaySignTask app, int code, Bundle bundle) {
        app.handleResult(code, bundle);
    }

    /**
     * Each key becomes a key=>value line, and a null bundle gives the text null, so the callback's
     * log line always has something to print.
     */
    public static String bundleToString(Bundle bundle) {
        if (bundle == null) {
            return "null";
        }
        StringBuilder builder = new StringBuilder();
        for (String key : bundle.keySet()) {
            builder.append(key).append("=>").append(bundle.get(key)).append("\n");
        }
        return builder.toString();
    }


    /**
     * Produces {"code":errorCode,"msg":...}. Codes not listed, such as 0 for success, get an empty
     * msg; for example, 0 gives {"code":0,"msg":""}.
     */
    public static String buildResultJson(int errorCode) {
        JSONObject result = new JSONObject();
        String error_msg = "";
        switch (errorCode) {
            case FAILED_CODE:
                error_msg = "支付失败";
                break;
            case CANCEL_CODE:
                error_msg = APP.getString(R.string.pay_result_fail_user_cancel);
                break;
            case NET_ERROR_CODE:
                error_msg = APP.getString(R.string.pay_result_fail_net_error);
                break;
            case NEED_DOWNLOAD_CODE:
                error_msg = "先下载支付宝吧";
                break;
            default:
                break;
        }

        try {
            result.put("code", errorCode);
            result.put("msg", error_msg);
        } catch (JSONException e) {
            LOG.E("log", e.getMessage());
        }
        return result.toString();
    }

    /**
     * Starts with message id 615 and NEED_DOWNLOAD_CODE, which resultCode 4001 keeps unchanged. A
     * 9000 result with a bundle is read from the bundle, and every other code gives FAILED_CODE
     * under the same message id.
     */
    private void handleResult(int resultCode, Bundle bundle) {
        // 签约结果消息
        int msgWhat = 615;
        int msgArg1 = NEED_DOWNLOAD_CODE;
        JSONObject returnJson = null;
        if (resultCode == 9000 && bundle != null) {
            // 业务返回成功
            try {
                // Each key is logged; the sign response is parsed as JSON, and the order id is
                // taken from the return URL. Any exception, such as a non-string value or
                // malformed JSON, ends the scan and is only logged, so returnJson stays null
                // unless it was already parsed.
                for (String key : bundle.keySet()) {
                    LOG.D(LOG_TAG, key);
                    if (SIGN_RESPONSE_KEY.equals(key)) {
                        returnJson = new JSONObject((String) bundle.get(key));
                    }
                    if (RETURN_URL_KEY.equals(key)) {
                        String returnUrl = (String) bundle.get(key);
                        if (returnUrl != null && returnUrl.contains("orderId=")) {
                            // Keeps the text after the first orderId= up to the next &; for
                            // example, "a=1&orderId=778&b=2" gives "778", and "x?orderId=778" with
                            // no & also gives "778".
                            String[] urls = returnUrl.split("orderId=");
                            String temp = urls[1];
                            if (null != temp) {
                                String[] split = temp.split("&");
                                if (null != split) {
                                    orderId = split[0];
                                }
                            }
                        }
                    }
                }
            } catch (Throwable e) {
                LOG.D(LOG_TAG, "解析异常");
            }

            if (returnJson != null) {
                // optString returns "" for a missing key and never null, so the string switch
                // below cannot throw; a missing code falls through to FAILED_CODE.
                String code = returnJson.optString("code");
                String msg = returnJson.optString("sub_msg");
                LOG.D(LOG_TAG, "code---->" + code);
                LOG.D(LOG_TAG, "sub_MSG---->" + msg);

                // code为10000代表业务返回成功，60001代表 支付宝授权取消 , 60002代表支付宝授权异常
                if (TextUtils.equals(code, "10000")) {
                    // Only code "10000" switches to message id 614 with error code 0.
                    msgArg1 = 0;
                    msgWhat = 614;
                } else {
                    int event;
                    // The string code is first mapped to an event number, and the event then
                    // chooses the error code; only the cancel case skips captureException.
                    switch (code) {
                        case "60001":
                            event = 0;
                            break;
                        case "60002":
                            event = 1;
                            break;
                        default:
                            event = -1;
                            break;
                    }

                    switch (event) {
                        case 0:
                            msgArg1 = CANCEL_CODE;
                            break;
                        case 1:
                            msgArg1 = NET_ERROR_CODE;
                            PluginRely.captureException(new Exception("支付宝签约调用成功code:" + code));
                            break;
                        default:
                            msgArg1 = FAILED_CODE;
                            PluginRely.captureException(new Exception("支付宝签约调用成功code:" + code));
                            break;
                    }
                }
            } else {
                // A 9000 result without a parsable sign response sends message id 0 with error
                // code 0.
                msgArg1 = 0;
                msgWhat = 0;
            }
        } else if (resultCode == 4001) {// 先下载支付宝
            PluginRely.captureException(new Exception("支付宝签约调用异常code:" + resultCode));
        } else {
            // 签约失败
            PluginRely.captureException(new Exception("支付宝签约调用异常code:" + resultCode + ", "
                    + bundle));
            msgArg1 = FAILED_CODE;
        }
        // Each path through this method sends exactly one message.
        APP.sendMessage(msgWhat, buildResultJson(msgArg1));
    }

    @Override
    public void sign(String signStr, int contentCode, int signStep) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("sign_params", signStr);

        new OpenAuthTask(activityRef.get()).execute(
                "__alipayzhuidu__",
                OpenAuthTask.BizType.Deduct,
                params,
                new OpenAuthTask.Callback() {
                    @Override
                    public void onResult(int resultCode, String resultInfo, Bundle bundle) {
                        LOG.D("支付宝独立签约", "---->" + String.format(
                                "结果码: %s\n" + "结果信息: %s\n" + "结果数据: %s", resultCode, resultInfo,
                                describeBundle(bundle)));
                        // Passes the raw result code and bundle on; resultInfo is only logged.
                        dispatchResult(AlipaySignTask.this, resultCode, bundle);
                    }
                }, false);

    }
}
