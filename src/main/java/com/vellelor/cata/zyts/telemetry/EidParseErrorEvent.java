/*
 * Trace event named eid_parse_error that holds a type, tag, numeric code and message. Each is set
 * independently after construction and serialised by Gson under its annotated key.
 */
package com.vellelor.cata.zyts.telemetry;

import com.google.gson.annotations.SerializedName;
import com.torbedor.app.tech.trace.api.TraceEvent;

import org.jetbrains.annotations.Nullable;

public final class EidParseErrorEvent extends TraceEvent {
    @SerializedName("type")
    @Nullable
    private String type;

    @SerializedName("tag")
    @Nullable
    private String tag;

    /**
     * A primitive int, so it reads 0 until setCode is called, unlike the string fields, which stay
     * null.
     */
    @SerializedName("code")
    private int code;


    @SerializedName("msg")
    @Nullable
    private String msg;

    @Nullable
    public final String getMsg() {
        return msg;
    }

    public final void setMsg(@Nullable String msg) {
        this.msg = msg;
    }

    @Nullable
    public final String getTag() {
        return tag;
    }

    public final void setTag(@Nullable String tag) {
        this.tag = tag;
    }

    public final void setCode(int code) {
        this.code = code;
    }

    public final int getCode() {
        return code;
    }

    @Nullable
    public final String getType() {
        return this.type;
    }

    public final void setType(@Nullable String type) {
        this.type = type;
    }

    /**
     * Fixes the event name; all payload fields start unset.
     */
    public EidParseErrorEvent() {
        super("eid_parse_error");
    }
}
