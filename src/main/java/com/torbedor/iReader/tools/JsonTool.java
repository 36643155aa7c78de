package com.torbedor.iReader.tools;

import com.alibaba.fastjson.JSON;

/**
 * Objects to JSON text and back (fastjson, public fields by name).
 */
public class JsonTool {

    private JsonTool() {
    }

    /** null for null or empty text; text that is not JSON of that shape throws. */
    public static <T> T fromJson(String json, Class<T> clazz) {
        if (json == null || json.isEmpty()) {
            return null;
        }
        return JSON.parseObject(json, clazz);
    }

    public static String toJson(Object obj) {
        return JSON.toJSONString(obj);
    }
}
