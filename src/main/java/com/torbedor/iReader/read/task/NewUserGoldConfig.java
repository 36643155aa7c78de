/*
 * Fastjson reads triggerTime, and isEnabled is true only for positive values, so 0 or a negative
 * value disables it.
 */
package com.torbedor.iReader.read.task;

import com.alibaba.fastjson.annotation.JSONField;

public class NewUserGoldConfig {

    @JSONField(name = "triggerTime")
    public long triggerTime;

    public boolean isEnabled() {
        return triggerTime > 0;
    }

}
