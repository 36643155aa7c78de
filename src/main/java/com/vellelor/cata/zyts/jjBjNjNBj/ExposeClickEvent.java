package com.vellelor.cata.zyts.jjBjNjNBj;

import com.google.gson.annotations.SerializedName;
import com.torbedor.app.tech.trace.api.TraceEvent;

/**
 * An exposure or click of a piece of the app's UI outside its pages (the foreground
 * notification...): where (position), what happened (action: show, click), two details and two
 * counters.
 */
public final class ExposeClickEvent extends TraceEvent {

    @SerializedName("position")
    private final String position;
    @SerializedName("action")
    private final String action;
    @SerializedName("detail1")
    private final String detail1;
    @SerializedName("detail2")
    private final String detail2;
    @SerializedName("value1")
    private final int value1;
    @SerializedName("value2")
    private final int value2;

    public ExposeClickEvent(String position, String action, String detail1, String detail2, int value1, int value2) {
        super("expose_click");
        this.position = position;
        this.action = action;
        this.detail1 = detail1;
        this.detail2 = detail2;
        this.value1 = value1;
        this.value2 = value2;
    }
}
