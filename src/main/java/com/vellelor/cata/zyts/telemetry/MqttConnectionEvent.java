/*
 * Trace event named mqtt_connection that holds eight nullable text fields about a connection:
 * status, URL, message, cause, content, localised message, and a disconnect code and reason. Each
 * field has a getter and setter and is serialised by Gson under its snake_case annotation. Nothing
 * ties the fields together, so a caller fills only those that apply and leaves the rest null.
 */
package com.vellelor.cata.zyts.telemetry;

import com.google.gson.annotations.SerializedName;
import com.torbedor.app.tech.trace.api.TraceEvent;

import org.jetbrains.annotations.Nullable;

/**
 * mqtt 连接统计 Event
 */

public final class MqttConnectionEvent extends TraceEvent {

    /**
     * Free-form text; this class enforces no set of allowed values.
     */
    @SerializedName("connection_status")
    @Nullable
    private String connectionStatus;

    /**
     * Stored as given; the event does not parse or check the URL.
     */
    @SerializedName("connection_url")
    @Nullable
    private String connectionUrl;

    @SerializedName("connection_msg")
    @Nullable
    private String connectionMsg;

    @SerializedName("connection_cause")
    @Nullable
    private String connectionCause;

    @SerializedName("connection_content")
    @Nullable
    private String connectionContent;

    @SerializedName("connection_localized_msg")
    @Nullable
    private String connectionLocalizedMsg;

    /**
     * Kept as a string rather than a number, so a caller converts any numeric code before setting
     * it.
     */
    @SerializedName("disconnected_code")
    @Nullable
    private String disconnectedCode;

    @SerializedName("disconnected_reason")
    @Nullable
    private String disconnectedReason;


    /**
     * Only the event name is set here; every payload field starts null.
     */
    public MqttConnectionEvent() {
        super("mqtt_connection");
    }

    @Nullable
    public final String getDisconnectedCode() {
        return disconnectedCode;
    }

    @Nullable
    public final String getConnectionLocalizedMsg() {
        return connectionLocalizedMsg;
    }

    @Nullable
    public final String getConnectionMsg() {
        return connectionMsg;
    }

    @Nullable
    public final String getDisconnectedReason() {
        return disconnectedReason;
    }

    @Nullable
    public final String getConnectionContent() {
        return connectionContent;
    }

    @Nullable
    public final String getConnectionUrl() {
        return connectionUrl;
    }

    /**
     * Setters are plain assignments with no validation, trimming or null check, so whatever the
     * caller passes is what gets serialised.
     */
    public final void setConnectionCause(@Nullable String connectionCause) {
        this.connectionCause = connectionCause;
    }

    @Nullable
    public final String getConnectionStatus() {
        return connectionStatus;
    }

    @Nullable
    public final String getConnectionCause() {
        return connectionCause;
    }

    public final void setConnectionContent(@Nullable String connectionContent) {
        this.connectionContent = connectionContent;
    }

    public final void setConnectionUrl(@Nullable String connectionUrl) {
        this.connectionUrl = connectionUrl;
    }

    public final void setConnectionLocalizedMsg(@Nullable String connectionLocalizedMsg) {
        this.connectionLocalizedMsg = connectionLocalizedMsg;
    }

    public final void setDisconnectedReason(@Nullable String disconnectedReason) {
        this.disconnectedReason = disconnectedReason;
    }

    public final void setConnectionStatus(@Nullable String connectionStatus) {
        this.connectionStatus = connectionStatus;
    }

    public final void setConnectionMsg(@Nullable String connectionMsg) {
        this.connectionMsg = connectionMsg;
    }

    public final void setDisconnectedCode(@Nullable String disconnectedCode) {
        this.disconnectedCode = disconnectedCode;
    }
}
