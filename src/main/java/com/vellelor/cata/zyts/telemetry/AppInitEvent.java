/*
 * Trace event named app_init carrying two time values, the Application creation time and the main
 * page show time, which Gson serialises under the snake_case keys on the fields.
 */
package com.vellelor.cata.zyts.telemetry;

import com.google.gson.annotations.SerializedName;
import com.torbedor.app.tech.trace.api.TraceEvent;

/**
 * App 初始化时间信息
 * json 数据格式：
 * eid:"app_init"
 * 'main_page_show_time':'主页显示时间',
 * 'app_create_time':'Application 构造时间'
 */
public final class AppInitEvent extends TraceEvent {
    /**
     * Both values are fixed at construction; the class has no setters.
     */
    public AppInitEvent(long appCreateTime, long mainPageShowTime) {
        super("app_init");
        this.appCreateTime = appCreateTime;
        this.mainPageShowTime = mainPageShowTime;
    }

    @SerializedName(value = "main_page_show_time")
    private final long mainPageShowTime;

    public final long getMainPageShowTime() {
        return mainPageShowTime;
    }

    @SerializedName(value = "app_create_time")
    private final long appCreateTime;

    public final long getAppCreateTime() {
        return appCreateTime;
    }

}
