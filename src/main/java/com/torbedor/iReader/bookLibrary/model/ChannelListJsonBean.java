/*
 * Holds the channel configuration as raw JSON strings together with timing and version fields.
 * ChannelManager stores this bean in the channel database and parses myChannelStr, moreChannelStr
 * and activityChannelStr into channel lists. Those lists are parsed with CHANNEL_STATE_0,
 * CHANNEL_STATE_1 and CHANNEL_STATE_2 respectively.
 */
package com.torbedor.iReader.bookLibrary.model;

import com.alibaba.fastjson.annotation.JSONField;

import java.util.ArrayList;

public class ChannelListJsonBean {

    public static final int CHANNEL_STATE_0 = 0;
    public static final int CHANNEL_STATE_1 = 1;
    public static final int CHANNEL_STATE_2 = 2;

    public static final String MY_CHANNEL_JSON_KEY = "myChannel";
    public static final String MORE_CHANNEL_JSON_KEY = "moreChannel";

    public static final String EXT1_KEY = "ext1";
    public static final String NAV_LIST_KEY = "navList";
    /**
     * Same string as Channel.PREFERENCE.
     */
    public static final String PREFERENCE_KEY = "preferenceKey";
    public static final String ACTIVITY_KEY = "activity";
    public static final String TIMESTAMP_KEY = "timestamp";
    public static final String TIME_KEY = "time";
    public static final String LAST_SUPPORT_VERSION_KEY = "lastSupportVersion";

    public String myChannelStr;

    public String moreChannelStr;

    public String activityChannelStr;

    public String activityGarbage;

    public String preferenceKey;

    public String navList;

    public long timestamp;

    public long time;

    public long lastSupportVersion;


    /**
     * channel_ids 字段的 JSON 结构
     * */
    public static class ChannelIdsHolder {
        /**
         * fastjson maps the JSON key channel_ids onto this field.
         */
        @JSONField(name = "channel_ids")
        public ArrayList<String> channelIds;
    }

    @Override
    public String toString() {
        // String fields are wrapped in quotes, so a null one prints as 'null'.
        return "ChannelListJsonBean{" +
                "myChannelStr='" + myChannelStr + '\'' +
                ", moreChannelStr='" + moreChannelStr + '\'' +
                ", activityChannelStr='" + activityChannelStr + '\'' +
                ", activityGarbage='" + activityGarbage + '\'' +
                ", preferenceKey='" + preferenceKey + '\'' +
                ", navList='" + navList + '\'' +
                ", timestamp=" + timestamp +
                ", time=" + time +
                ", lastSupportVersion=" + lastSupportVersion +
                '}';
    }
}
