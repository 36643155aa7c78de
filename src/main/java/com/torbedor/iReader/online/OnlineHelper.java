package com.torbedor.iReader.online;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Helper of the online store's web pages.
 */
public class OnlineHelper {

    /**
     * The payment result handed back to the store page, as JSON: {"code":result}, result being
     * the pay channel's result code (e.g. -9000 the user cancelled, -8000 the payment failed).
     */
    public static String getPayResultJson(int result) {
        JSONObject object = new JSONObject();
        try {
            object.put("code", result);
        } catch (JSONException e) {
            // an int value is always accepted
        }
        return object.toString();
    }
}
