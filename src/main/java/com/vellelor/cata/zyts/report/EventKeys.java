/*
 * Holds the string keys used in tracking-event payloads as constants, so callers share one
 * spelling per field. The class cannot be built from outside; the private constructor backs a
 * single INSTANCE.
 */
package com.vellelor.cata.zyts.report;

import org.jetbrains.annotations.NotNull;

/**
 * 埋点事件关键字
 */
public final class EventKeys {
    /**
     * Each value is the literal key written with the event, so editing a value changes the field
     * name for every caller using that constant.
     */
    @NotNull
    public static final String TAG = "tag";
    @NotNull
    public static final String STATUS = "status";
    @NotNull
    public static final String COUNT = "count";
    @NotNull
    public static final String STAGE = "stage";
    @NotNull
    public static final String MSG = "msg";
    @NotNull
    public static final String CODE = "code";
    @NotNull
    public static final String UUID = "uuid";
    @NotNull
    public static final String AD_FROM = "ad_from";
    @NotNull
    public static final String EXTRA = "extra";
    @NotNull
    public static final String TYPE = "type";
    @NotNull
    public static final String THIRD_TAG = "third_tag";
    @NotNull
    public static final String SECOND_TAG = "second_tag";
    @NotNull
    public static final String TASK_ID = "task_id";
    @NotNull
    public static final String CODE_ID = "code_id";
    @NotNull
    public static final String REWARD = "reward";
    @NotNull
    public static final String AD_ACTION_TYPE = "ad_action_type";
    @NotNull
    public static final String ECPM = "ecpm";
    @NotNull
    public static final String AD_SHOW_TIME = "ad_show_time";
    @NotNull
    public static final String COST_MS = "cost_ms";
    @NotNull
    public static final String AD_POS = "ad_pos";

    private EventKeys() {
    }
    /**
     * Created eagerly at class load; it carries no state and only gives access to the constants.
     */
    @NotNull
    public static final EventKeys INSTANCE = new EventKeys();

}
