package com.torbedor.iReader.tools;

import com.alibaba.fastjson.JSON;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * JSON to objects and back (fastjson), and the body of the server's answer envelope.
 */
public class JsonUtil {

    public static <T> T fromJson(String json, Class<T> clazz) {
        return JSON.parseObject(json, clazz);
    }

    public static String toJson(Object object) {
        return JSON.toJSONString(object);
    }

    /**
     * The "body" of an answer {"code":0,"msg":...,"body":...}; throws when the code is not 0 or
     * there is no body.
     */
    public static String readJson(String response) throws JSONException {
        JSONObject json = new JSONObject(response);
        int code = json.optInt("code", -1);
        if (code != 0) {
            throw new JSONException("code " + code + ": " + json.optString("msg"));
        }
        Object body = json.opt("body");
        if (body == null || body == JSONObject.NULL) {
            throw new JSONException("no body");
        }
        return body.toString();
    }
}
