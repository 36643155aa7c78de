package com.vellelor.cata.zyts.channel;

import android.text.TextUtils;

import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.bookLibrary.model.Channel;
import com.torbedor.iReader.bookLibrary.model.ChannelListJsonBean;
import com.torbedor.net.HttpChannel;
import com.torbedor.net.HttpTaskListener;

import com.alibaba.fastjson.JSON;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * The book store's channel lists as JSON: a list is an array of channel objects under Channel's
 * keys; the server's answer {"code":0,"body":{myChannel:[..],moreChannel:[..],activity:[..],
 * preferenceKey,timestamp}} becomes a ChannelListJsonBean holding those arrays as text.
 * The state (ChannelListJsonBean.CHANNEL_STATE_0 my / 1 more / 2 activity channels) names the list.
 */
public class ChannelJsonUtil {

    /** The channel list request; the caller adds "&categories=..". */
    public static final String URL_CHANNEL_LIST = URL.URL_BASE_PHP + "/zybk/api/channel/list?";

    private static final ChannelJsonUtil instance = new ChannelJsonUtil();

    public static ChannelJsonUtil getInstance() {
        return instance;
    }

    /** Requests the lists; listener gets event 0 on failure, 5 with the answer's text. */
    public void requestChannels(HttpTaskListener listener, String params) {
        HttpChannel channel = new HttpChannel();
        channel.setOnHttpEventListener(listener);
        channel.getUrlString(URL.appendURLParam(URL_CHANNEL_LIST + params));
    }

    /** The server's answer as a bean; null when the answer is no success or no JSON. */
    public ChannelListJsonBean parseBean(String response) {
        try {
            JSONObject json = new JSONObject(response);
            JSONObject body = json.optJSONObject("body");
            if (json.optInt("code", -1) != 0 || body == null) {
                return null;
            }
            ChannelListJsonBean bean = new ChannelListJsonBean();
            bean.myChannelStr = arrayText(body, ChannelListJsonBean.MY_CHANNEL_JSON_KEY);
            bean.moreChannelStr = arrayText(body, ChannelListJsonBean.MORE_CHANNEL_JSON_KEY);
            bean.activityChannelStr = arrayText(body, ChannelListJsonBean.ACTIVITY_KEY);
            bean.preferenceKey = body.optString(ChannelListJsonBean.PREFERENCE_KEY, null);
            bean.timestamp = body.optLong(ChannelListJsonBean.TIMESTAMP_KEY);
            return bean;
        } catch (Exception e) {
            return null;
        }
    }

    private static String arrayText(JSONObject body, String key) {
        JSONArray array = body.optJSONArray(key);
        return array == null ? null : array.toString();
    }

    /** The list as a JSON array, in its order (sortIndex is the position); null gives "[]". */
    public static String toJson(ArrayList<Channel> channels, int state) {
        JSONArray array = new JSONArray();
        int length = channels == null ? 0 : channels.size();
        try {
            for (int i = 0; i < length; i++) {
                Channel c = channels.get(i);
                JSONObject o = new JSONObject();
                o.put(Channel.ID, c.id);
                o.put(Channel.NAME, c.name);
                o.put(Channel.URL, c.url);
                o.put(Channel.TYPE, c.type);
                o.put(Channel.IS_EDIT, c.isEditable);
                o.put(Channel.SHOW_NEW_ICON, c.showNewIcon);
                o.put(Channel.SORT_INDEX, i);
                o.put(Channel.PREFERENCE, c.preference);
                o.put(Channel.ISNATIVE, c.isNative);
                array.put(o);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return array.toString();
    }

    /** The ids as the navList text: {"channel_ids":[..]} (ChannelListJsonBean.ChannelIdsHolder). */
    public static String encodeIds(ArrayList<String> ids) {
        ChannelListJsonBean.ChannelIdsHolder holder = new ChannelListJsonBean.ChannelIdsHolder();
        holder.channelIds = ids;
        return JSON.toJSONString(holder);
    }

    /** The channels of a JSON array in its order; empty for null or unreadable text. */
    public static ArrayList<Channel> parseChannels(String json, int state) {
        ArrayList<Channel> channels = new ArrayList<>();
        if (TextUtils.isEmpty(json)) {
            return channels;
        }
        try {
            JSONArray array = new JSONArray(json);
            for (int i = 0; i < array.length(); i++) {
                JSONObject o = array.getJSONObject(i);
                Channel c = new Channel();
                c.id = o.optString(Channel.ID, null);
                c.name = o.optString(Channel.NAME, null);
                c.url = o.optString(Channel.URL, null);
                c.type = o.optString(Channel.TYPE, Channel.TYPE_CHANNEL);
                c.isEditable = o.optBoolean(Channel.IS_EDIT, true);
                c.showNewIcon = o.optBoolean(Channel.SHOW_NEW_ICON);
                c.sortIndex = o.optInt(Channel.SORT_INDEX, i);
                c.preference = o.optInt(Channel.PREFERENCE);
                c.isNative = o.optBoolean(Channel.ISNATIVE);
                channels.add(c);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return channels;
    }
}
