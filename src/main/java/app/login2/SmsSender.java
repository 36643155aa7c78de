/*
 * Posts a send-SMS request for a phone number. sendSms builds account and phone query parameters,
 * signs them into headers, reports the URL through onRequestUrl and then posts. The handler turns
 * the JSON reply into onSuccess with the body string or onFailure with the server code and
 * message.
 */
package app.login2;

import ae.HttpTask;

import com.torbedor.iReader.account.Account;
import com.torbedor.iReader.app.identity.account.config.ZYLoginURL;
import com.torbedor.iReader.tools.LOG;

import java.util.Map;

import app.support.LoginUtils;
import app.support.SignUtils;

import org.json.JSONObject;

public class SmsSender {
    public static final String TAG = "ZYLogin";

    public interface SmsCallback {
        void onFailure(int code, String message);

        void onSuccess(String data);

        void onRequestUrl(String url);
    }

    public static void sendSms(String phone, SmsCallback callback) {
        HttpTask client = new HttpTask((id, result) -> {
            try {
                String resultString = (String) result;
                // The raw response is logged before parsing, so it appears even when parsing then
                // fails.
                LOG.E("ZYLogin", resultString);
                JSONObject jsonObject = new JSONObject(resultString);
                int code = jsonObject.optInt("code", -1);
                String msg = jsonObject.optString("msg", "发送失败");
                // Only ids 5 and 0 are handled, so any other id produces no callback. A parse
                // failure is logged and reported to the callback as a failure.
                switch (id) {
                    case 5: {
                        String body = jsonObject.optString("body", "");
                        // Unlike the login helpers, success needs only code 0; an empty or absent
                        // body is passed to onSuccess as an empty string.
                        if (code == 0) {
                            notifySuccess(callback, body);
                        } else {
                            notifyFailure(code, msg, callback);
                        }
                        break;
                    }
                    case 0: {
                        notifyFailure(code, msg, callback);
                        break;
                    }
                }
            } catch (Exception e) {
                LOG.E("ZYLogin", e.getMessage());
                notifyFailure(-1, "发送失败", callback);
            }
        });
        // Only zyeid, usr, rgt, phone and flag are added to the base map, and the headers below
        // are computed after the last put.
        Map<String, String> queryParams = LoginUtils.buildQueryParams(SignUtils.getAccountToken());

        queryParams.put("zyeid", Account.getInstance().getZyeid());
        queryParams.put("usr", Account.getInstance().getUserName());
        queryParams.put("rgt", "7");
        queryParams.put("phone", phone);
        queryParams.put("flag", "1");

        Map<String, String> headers = SignUtils.buildSignHeadersSha256("/taiji_user/open/sms/sendSms", null, queryParams, true);
        client.setHeaders(headers);

        String url = ZYLoginURL.getHost() + "/taiji_user/open/sms/sendSms";
        // onRequestUrl runs before the post, so it reports the URL even for a request that later
        // fails.
        if (callback != null) {
            callback.onRequestUrl(url);
        }
        client.post(url, queryParams);
    }

    public static void notifyFailure(int code, String msg, SmsCallback callback) {
        if (callback == null) {
            return;
        }
        callback.onFailure(code, msg);
    }

    /**
     * Takes the callback first, unlike notifyFailure; a null callback is ignored.
     */
    public static void notifySuccess(SmsCallback callback, String body) {
        if (callback == null) {
            return;
        }
        callback.onSuccess(body);
    }
}
