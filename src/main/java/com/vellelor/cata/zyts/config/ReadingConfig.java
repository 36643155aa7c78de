/*
 * Carries reading-display settings parsed from JSON by fastjson and read through public fields,
 * with one helper for the daily cap and a labelled one-line text of all six values.
 */
package com.vellelor.cata.zyts.config;

import com.alibaba.fastjson.annotation.JSONField;

import kotlin.jvm.JvmField;

import org.jetbrains.annotations.NotNull;

public final class ReadingConfig {
    @JvmField
    @JSONField(name = "first_chapter")
    public int firstChapter;

    @JvmField
    @JSONField(name = "chapter_interval")
    public int chapterInterval;

    @JvmField
    @JSONField(name = "fixed_chapter")
    public int fixedChapter;

    @JvmField
    @JSONField(name = "read_speed")
    public float readSpeed;

    @JvmField
    @JSONField(name = "speed_range_page")
    public int speedRangePage;

    @JvmField
    @JSONField(name = "max_show_per_day")
    public int maxShowPerDay;

    public final boolean hasDailyLimit() {
        // Only a positive cap counts as a limit; 0, which is the default when max_show_per_day is
        // absent, and any negative value both make this return false.
        return maxShowPerDay > 0;
    }

    @NotNull
    @Override
    public String toString() {
        return "首次展示章节:" + firstChapter +
                "; 展示间隔:" + chapterInterval +
                "; 固定展示章节:后" + fixedChapter + "章固定展示" +
                "; 阅读速度:" + readSpeed +
                "; 速度幅度对比页数量:" + speedRangePage +
                "; 每日最多展示次数:" + maxShowPerDay;
    }
}
