/*
 * Builds a signed request map that carries a user name, and parses the JSON reply to that request.
 * When the reply has code 0 and a non-empty zyeid in its body, it stores that zyeid on the shared
 * Account instance.
 */
package com.torbedor.iReader.account;

import android.text.TextUtils;

import androidx.collection.ArrayMap;

import java.util.Map;

import org.json.JSONObject;

import com.torbedor.net.HttpCacheRequest;

/** 按用户名请求 zyeid 的请求封装。 */
public class AccountLoginRequest {

    public void onResult(String userName) {}

    class ResponseKeys {
        static final String BODY_KEY = "body";
        static final String CODE_KEY = "code";
        static final String ZYEID_KEY = "zyeid";
    }

    class RequestKeys {
        static final String USER_NAME_KEY = "user_name";
    }

    private static final int REQUEST_TIMEOUT_MS = 120000;
    private HttpCacheRequest requestChannel;
    private AuthStatusListener callback;
    private static long lastRequestTime = 0;
    private int resultCode;

    // 构造带签名的请求参数。
    private Map<String, String> buildUserParams(String userName) {
        Map<String, String> params = new ArrayMap<>();
        // user_name must be in the map before signing, because addHashSignature computes the sign
        // over whatever entries are already present.
        params.put(RequestKeys.USER_NAME_KEY, userName);
        BaseAccountHandler.addHashSignature(params);
        return params;
    }

    // 解析返回结果，成功时保存 zyeid。
    private boolean parseResponse(String response) {
        try {
            JSONObject json = new JSONObject(response);
            // resultCode is kept even when the reply fails, so a non-zero server code stays
            // readable after a false return.
            resultCode = json.getInt(ResponseKeys.CODE_KEY);
            if (resultCode == 0) {
                JSONObject body = json.getJSONObject(ResponseKeys.BODY_KEY);
                String zyeid = body.getString(ResponseKeys.ZYEID_KEY);
                // The method returns false when the code is non-zero, when zyeid is empty, or when
                // a required key is missing. getInt, getJSONObject and getString throw on a
                // missing key, and that exception is caught below.
                if (!TextUtils.isEmpty(zyeid)) {
                    Account.getInstance().setZyeid(zyeid);
                    return true;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }
}
