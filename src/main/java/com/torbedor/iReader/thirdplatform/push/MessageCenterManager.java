package com.torbedor.iReader.thirdplatform.push;

import android.text.TextUtils;

import com.torbedor.iReader.DB.SPHelper;
import com.torbedor.iReader.DB.SPHelperTemp;
import com.torbedor.iReader.account.Account;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.message.MessageCenterClient;
import com.torbedor.iReader.plugin.PluginRely;

import java.net.URI;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONObject;

public class MessageCenterManager {
    private final static String MSG_NUM_TIME_KEY = "MsgCenter_MsgNumTime";
    private final static String MSG_NUM_KEY = "MsgCenter_MsgNum";
    private final static String MSG_NUM_MINE_KEY = "MsgCenter_MsgNum_Mine";
    private static MessageCenterManager INSTANCE = new MessageCenterManager();
    private AtomicBoolean isRequesting = new AtomicBoolean(false);

    private MessageCenterManager() {
    }

    private String getLastEnterMsgCenterTime() {
        String userName = SPHelper.getInstance().getString("UserName", "");
        String lastEnterMsgCenterTime = "0";
        if (!TextUtils.isEmpty(userName)) {
            String key = "KEY_LAST_ENTER_MSG_CENTER_TIME_" + userName;
            lastEnterMsgCenterTime = SPHelper.getInstance().getString(key, "0");
        }
        return lastEnterMsgCenterTime;
    }

    public static MessageCenterManager getInstance() {
        return INSTANCE;
    }

    public void setCommunityTipTimeInterval(long interval) {
        if (interval != getCommunityTipTimeInterval()) {
            SPHelper.getInstance().setLong("KEY_SHOW_COMMUNITY_TIP_TIME_INTERVAL", interval);
        }
    }

    public long getCommunityTipTimeInterval() {
        return SPHelper.getInstance().getLong("KEY_SHOW_COMMUNITY_TIP_TIME_INTERVAL",
                30 * 60 * 1000);
    }

    public synchronized int getMsgNum() {
        String userName = SPHelper.getInstance().getString("UserName", "");
        int msgNum = !TextUtils.isEmpty(userName) ?
                SPHelperTemp.getInstance().getInt(MSG_NUM_KEY + userName, 0) : 0;
        return msgNum;
    }

    public synchronized int getMsgNumForType(String type) {
        String userName = SPHelper.getInstance().getString("UserName", "");
        int msgNum = !TextUtils.isEmpty(userName) ?
                SPHelperTemp.getInstance().getInt(MSG_NUM_KEY + userName + "_" + type, 0) : 0;
        return msgNum;
    }

    public synchronized int getMsgNumMine() {
        String userName = SPHelper.getInstance().getString("UserName", "");
        int msgNum = !TextUtils.isEmpty(userName) ?
                SPHelperTemp.getInstance().getInt(MSG_NUM_MINE_KEY + userName, 0) : 0;
        return msgNum;
    }

    public synchronized boolean hasNewMsg() {
        boolean hasMsg = false;
        if (Account.getInstance().isLoggedIn()) {
            if (getMsgNum() != 0) {
                hasMsg = true;
            }
        }
        return hasMsg;
    }

    public void notifyMsgCenterUpdate() {
        APP.sendMessage(910031, null);
    }

    public synchronized boolean hasMineMsg() {
        boolean hasMsg = false;
        if (Account.getInstance().isLoggedIn()) {
            if (getMsgNumMine() != 0) {
                hasMsg = true;
            }
        }
        return hasMsg;
    }

    public synchronized void setMsgNumMine(int num) {
        String userName = Account.getInstance().getUserName();
        SPHelperTemp.getInstance().setInt(MSG_NUM_MINE_KEY + userName, num);
    }

    public synchronized void setMsgNum(int num) {
        String userName = Account.getInstance().getUserName();
        SPHelperTemp.getInstance().setInt(MSG_NUM_KEY + userName, num);
        if (num > 0) {
            setMsgNumMine(num);
        }
    }

    public synchronized void setMsgNumForType(int num, String type) {
        String userName = Account.getInstance().getUserName();
        SPHelperTemp.getInstance().setInt(MSG_NUM_KEY + userName + "_" + type, num);
        if ("level".equals(type)) {
            if (num > 0) {
                setMsgNumMine(num);
            }
        }
    }

    public synchronized long getMsgNumTime(String type) {
        String userName = SPHelper.getInstance().getString("UserName", "");
        long msgNumTime = !TextUtils.isEmpty(userName) ?
                SPHelperTemp.getInstance().getLong(MSG_NUM_TIME_KEY + userName + "_" + type, 0) : 0;
        return msgNumTime;
    }

    private synchronized void setMsgNumTime(long time) {
        String userName = SPHelper.getInstance().getString("UserName", "");
        if (!TextUtils.isEmpty(userName)) {
            SPHelperTemp.getInstance().setLong(MSG_NUM_TIME_KEY + userName, time);
        }
    }

    public synchronized void setMsgNumTimeForType(long time, String type) {
        String userName = SPHelper.getInstance().getString("UserName", "");
        if (!TextUtils.isEmpty(userName)) {
            SPHelperTemp.getInstance().setLong(MSG_NUM_TIME_KEY + userName + "_" + type, time);
        }
    }

    public void setLastEnterMsgCenterTime(String time) {
        String userName = SPHelper.getInstance().getString("UserName", "");
        if (!TextUtils.isEmpty(userName)) {
            String key = "KEY_LAST_ENTER_MSG_CENTER_TIME_" + userName;
            SPHelper.getInstance().setString(key, time);
        }
    }

    public void requestMsgNum() {
        fetchMsgNumFromUrl(URL.URL_GET_MSG_NUM_NEW);
    }

    public void fetchMsgNumFromUrl(String url) {
        if (!PluginRely.isLoginSuccess()) {
            return;
        }
        if (isRequesting.get()) {
            return;
        }
        isRequesting.set(true);
        MessageCenterClient client = new MessageCenterClient();
        String lastEnterMsgCenterTime = MessageCenterManager.getInstance().getLastEnterMsgCenterTime();
        String separator = url.contains("?") ? "&" : "?";
        url += separator + "timestamp=" + lastEnterMsgCenterTime;
        client.request(url, new MessageCenterClient.MessageCenterCallback() {
            @Override
            public void onSuccess(List<MessageCenterClient.MessageItem> data) {
                isRequesting.set(false);
                for (MessageCenterClient.MessageItem item : data) {
                    long lastTime = getMsgNumTime(item.type);
                    long currentTime = item.timestamp;
                    boolean newMsg = currentTime > lastTime;
                    if (newMsg) {
                        if ("level".equals(item.type)) {
                            setMsgNumForType(item.num, item.type);
                            setMsgNumTimeForType(item.timestamp, item.type);
                        } else {
                            setMsgNum(1);
                            setMsgNumTime(item.timestamp);
                            if ("community".equals(item.type)) {
                                setMsgNumForType(item.num, item.type);
                            } else {
                                setMsgNumForType(1, item.type);
                            }
                            setMsgNumTimeForType(item.timestamp, item.type);
                        }
                    } else {
                        if (currentTime == 0) {
                            setMsgNumForType(0, item.type);
                        }
                    }
                }
                notifyMsgCenterUpdate();

            }

            @Override
            public void onFail(Exception e) {
                e.printStackTrace();
                isRequesting.set(false);
            }
        });
    }

    public synchronized void setMsgShowTipMsgTimestamp(long timeStamp, String type) {
        String userName = SPHelper.getInstance().getString("UserName", "");
        if (!TextUtils.isEmpty(userName)) {
            SPHelperTemp.getInstance().setLong("MsgCenter_MsgShowTipMsgTimestamp" + userName + "_" + type, timeStamp);
        }
    }

    public synchronized long getMsgShowTipMsgTimestamp(String type) {
        String userName = SPHelper.getInstance().getString("UserName", "");
        long msgNum = !TextUtils.isEmpty(userName) ?
                SPHelperTemp.getInstance().getLong("MsgCenter_MsgShowTipMsgTimestamp" + userName + "_" + type, 0) : 0;
        return msgNum;
    }

    public synchronized void setMsgShowTipTime(long time, String type) {
        String userName = SPHelper.getInstance().getString("UserName", "");
        if (!TextUtils.isEmpty(userName)) {
            SPHelperTemp.getInstance().setLong("MsgCenter_MsgShowTipTime" + userName + "_" + type, time);
        }
    }

    public synchronized long getMsgShowTipTime(String type) {
        String userName = SPHelper.getInstance().getString("UserName", "");
        long msgTime = !TextUtils.isEmpty(userName) ?
                SPHelperTemp.getInstance().getLong("MsgCenter_MsgShowTipTime" + userName + "_" + type, 0) : 0;
        return msgTime;
    }

    public void handlePushPayload(String payload) {
        try {
            JSONObject obj = new JSONObject(payload);
            String desc = obj.optString("desc");
            int num = obj.optInt("num");
            int sourceType = obj.optInt("source_type");
            JSONObject source = obj.getJSONObject("source");
            if (sourceType == 0) {
                APP.sendMessage(910031, null);
            } else if (sourceType == 1) {
                String notifyUrl = source.getString("notify_url");
                fetchMsgNumFromUrl(TextUtils.isEmpty(notifyUrl) || !isMsgNumHostUrl(notifyUrl)
                        ? URL.URL_GET_MSG_NUM_NEW : notifyUrl);
            }
        } catch (Exception e) {
        }
    }

    private static boolean isMsgNumHostUrl(String url) {
        try {
            URI target = new URI(url);
            URI base = new URI(URL.URL_GET_MSG_NUM_NEW);
            String scheme = target.getScheme();
            String host = target.getHost();
            return ("http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme))
                    && host != null && host.equalsIgnoreCase(base.getHost());
        } catch (Exception e) {
            return false;
        }
    }
}
