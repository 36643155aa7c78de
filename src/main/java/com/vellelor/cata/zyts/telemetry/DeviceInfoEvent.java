/*
 * Trace event named device_info with three optional text fields, oaid, manufacturer and emotion
 * version, which callers fill through setters after construction; Gson serialises them under the
 * annotated names.
 */
package com.vellelor.cata.zyts.telemetry;

import com.google.gson.annotations.SerializedName;
import com.torbedor.app.tech.trace.api.TraceEvent;

import org.jetbrains.annotations.Nullable;

/**
 * 设备信息
 * 格式：
 *
 * {
 * eid:"device_info",
 *     oaid, manufacturer, emotion_version
 * }
 */
public final class DeviceInfoEvent extends TraceEvent {
    public DeviceInfoEvent() {
        super("device_info");
    }

    /**
     * Null until setOaid is called; each field here is nullable and set independently.
     */
    @SerializedName("oaid")
    @Nullable
    private String oaid;

    public final void setOaid(@Nullable String oaid) {
        this.oaid = oaid;
    }

    @Nullable
    public final String getOaid() {
        return this.oaid;
    }


    @SerializedName("manufacturer")
    @Nullable
    private String manufacturer;

    @Nullable
    public final String getManufacturer() {
        return this.manufacturer;
    }

    public final void setManufacturer(@Nullable String manufacturer) {
        this.manufacturer = manufacturer;
    }

    /**
     * Serialised as emotion_version, so renaming the Java field does not change the JSON key.
     */
    @SerializedName(value = "emotion_version")
    @Nullable
    private String emotionVersion;

    public final void setEmotionVersion(@Nullable String emotionVersion) {
        this.emotionVersion = emotionVersion;
    }

    @Nullable
    public final String getEmotionVersion() {
        return emotionVersion;
    }


}
