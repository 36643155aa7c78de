/*
 * Holds one shelf section's settings, which fastjson fills from the JSON keys requestId,
 * sectionName and expireTime.
 */
package com.vellelor.cata.zyts.shelf;

import com.alibaba.fastjson.annotation.JSONField;

public class ShelfConfig {

    @JSONField(name = "requestId")
    public String requestId;


    /**
     * 版面标题
     */
    @JSONField(name = "sectionName")
    public String sectionName;

    /**
     * 过期时间
     */
    @JSONField(name = "expireTime")
    public long expireTime;

    @Override
    public String toString() {
        // Prints sectionName under the label title, not under its own field name.
        return "ShelfConfig{" +
                "expireTime=" + expireTime +
                ", title='" + sectionName + '\'' +
                ", requestId='" + requestId + '\'' +
                '}';
    }
}
