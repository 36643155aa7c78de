// Stand-in for the Umeng push SDK's message entity (fields the handlers read).
package com.umeng.message.entity;

import org.json.JSONObject;

import java.util.Map;

public class UMessage {
    /** Extra key/value pairs sent with the message. */
    public Map<String, String> extra;
    /** The custom (pass-through) payload. */
    public String custom;

    private final JSONObject raw;

    public UMessage(JSONObject raw) {
        this.raw = raw;
    }

    /** The message as it was received. */
    public JSONObject getRaw() {
        return raw;
    }
}
