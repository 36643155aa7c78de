/*
 * Fetches the book list for a new user from the server and reports the outcome through callbacks.
 * requestNewUser builds a signed query from the account name and a millisecond timestamp, then
 * sends it through PluginRely. Its HTTP listener turns the reply into either a parsed
 * BookListResult or a failure code with a message. The private notify helpers skip null callbacks
 * and post each delivery through runOnUiThread rather than calling it directly on the listener's
 * thread.
 */
package com.vellelor.cata.zyts.request;

import com.alibaba.fastjson.JSON;
import com.vellelor.cata.zyts.booklist.BookListResult;
import com.torbedor.iReader.account.Account;
import com.torbedor.iReader.account.BaseAccountHandler;
import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.tools.Util;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class NewUserRequest {

    public interface MessageCallback<D> {
        /**
         * Report message data
         *
         * @param data message data
         * @param code message code
         * @param msg  message message
         */
        void onMessage(D data, int code, String msg);
    }

    public interface SuccessCallback<D> {
        void onSuccess(D data);
    }

    public interface FailCallback {
        void onFail(int code, String errMsg);
    }

    public interface CombinedCallback<D> extends MessageCallback<D>, SuccessCallback<D> {

    }

    public interface RequestCallback<D> extends FailCallback, SuccessCallback<D> {

    }

    private <D> void notifySuccess(SuccessCallback<D> callback, D data) {
        if (null != callback) {
            PluginRely.runOnUiThread(() -> callback.onSuccess(data));
        }
    }

    private <D> void notifyMessage(MessageCallback<D> callback, D data, int code, String errMsg) {
        if (null != callback) {
            PluginRely.runOnUiThread(() -> callback.onMessage(data, code, errMsg));
        }
    }

    private void notifyFail(FailCallback callback, int code, String errMsg) {
        if (null != callback) {
            PluginRely.runOnUiThread(() -> callback.onFail(code, errMsg));
        }
    }

    public void requestNewUser(final RequestCallback<BookListResult> callback) {

        Map<String, String> param = new HashMap<>();
        param.put("usr", Account.getInstance().getUserName());
        param.put("timestamp", String.valueOf(System.currentTimeMillis()));
        // The signature is computed from the map before the map becomes a query string, so the
        // user name and timestamp must already be in it.
        BaseAccountHandler.addHashSignature(param);
        String url = Util.getUrledParamStr(param, "usr");
        url = URL.URL_NEW_USER + url;
        url = URL.appendURLParam(url);
        url = PluginRely.appendURLParam(url);
        PluginRely.getUrlString(false, url, new PluginRely.IPluginHttpListener() {
            @Override
            public void onHttpEvent(int event, Object data, Object... params) {
                // Only events 0 and 5 are handled; any other event leaves the callback uncalled.
                switch (event) {
                    // Event 0 reports failure with 0 as the code and the event data, as a string,
                    // as the message.
                    case 0: {
                        notifyFail(callback, event, String.valueOf(data));
                    }
                    break;
                    case 5: {
                        String src = String.valueOf(data);
                        try {
                            JSONObject resp = new JSONObject(src);
                            // A reply without "code" defaults to -1 and fails. For example,
                            // {"code":3,"msg":"busy"} yields onFail(3, "busy"), and a missing msg
                            // gives an empty string.
                            int code = resp.optInt("code", -1);
                            if (code != 0) {
                                String errMsg = resp.optString("msg");
                                notifyFail(callback, code, errMsg);
                            } else {
                                String body = resp.optString("body");
                                BookListResult result = JSON.parseObject(body, BookListResult.class);
                                notifySuccess(callback, result);
                            }
                        } catch (JSONException e) {
                            // Reply text that is not valid JSON fails with code -1 and the
                            // parser's message.
                            notifyFail(callback, -1, e.getMessage());
                        }
                    }
                    break;
                }
            }
        }, null);
    }
}
