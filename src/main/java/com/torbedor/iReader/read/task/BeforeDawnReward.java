/*
 * Fastjson fills a reward multiple, a start and end time kept as strings, and a remaining-seconds
 * count from snake_case JSON keys, and the class compares and hashes by all four fields.
 */
package com.torbedor.iReader.read.task;

import com.alibaba.fastjson.annotation.JSONField;

import java.util.Objects;

public class BeforeDawnReward {
    @JSONField(name = "reward_multiple")
    public float rewardMultiple;

    @JSONField(name = "start_time")
    public String startTime;

    @JSONField(name = "end_time")
    public String endTime;

    @JSONField(name = "remain_seconds")
    public long remainSeconds;


    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // An exact class match rather than instanceof, so a subclass instance never equals a
        // BeforeDawnReward.
        if (o == null || BeforeDawnReward.class != o.getClass()) return false;
        BeforeDawnReward that = (BeforeDawnReward) o;
        // Float.compare is used instead of == so two NaN multiples count as equal and 0.0f differs
        // from -0.0f, matching the boxed Float that Objects.hash uses in hashCode.
        return Float.compare(that.rewardMultiple, rewardMultiple) == 0 && remainSeconds == that.remainSeconds && Objects.equals(startTime, that.startTime) && Objects.equals(endTime, that.endTime);
    }

    @Override
    public int hashCode() {
        return Objects.hash(rewardMultiple, startTime, endTime, remainSeconds);
    }

    @Override
    public String toString() {
        return "BeforeDawnBean{" +
                "rewardMultiple=" + rewardMultiple +
                ", startTime='" + startTime + '\'' +
                ", endTime='" + endTime + '\'' +
                ", remainSeconds=" + remainSeconds +
                '}';
    }
}
