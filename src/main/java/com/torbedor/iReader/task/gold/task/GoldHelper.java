/*
 * Keeps a linked chain of gold tasks for each timing type, built from a server config, and moves
 * finished tasks into a local store for upload. pullCfgAndSave fetches the config. applyConfig
 * parses it, caches the raw text with a timestamp and rebuilds currentTasks. resetTaskQueue and
 * tryResetTaskQueue rebuild the chains from that cache while it is under 48 hours old. saveTask
 * stores a finished task and moves its timing type on to the next task, and pushTask posts pending
 * rows and repeats while more remain. The single instance shares currentTasks, the static
 * giftWinConfig and the taskPushing flag across these calls.
 */
package com.torbedor.iReader.task.gold.task;

import android.text.TextUtils;

import com.vellelor.cata.zyts.gold.GoldTaskStore;
import com.vellelor.cata.zyts.util.UrlParamUtil;
import com.vellelor.cata.zyts.shumei.ShumeiBoxIdManager;
import com.torbedor.iReader.DB.SPHelper;
import com.torbedor.iReader.account.Account;
import com.torbedor.iReader.adThird.EventTracker;
import com.torbedor.iReader.app.Device;
import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.tools.DATE;
import com.torbedor.iReader.tools.Util;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GoldHelper implements IGoldSupport {

    private static final String LOG_TAG = "Timing_GoldHelper";

    /**
     * Volatile so the double-checked locking in getInstance publishes a fully built object.
     */
    private static volatile GoldHelper instance;

    // 缓存配置的有效时长
    private static int resetIntervalMs = 48 * 60 * 60 * 1000;

    /**
     * Used as the keys of currentTasks; getTimingTypeName turns them into labels for debug events.
     */
    public static final String GOLDTIMING_TYPE_NORMAL = "1";
    public static final String GOLDTIMING_TYPE_VOICE = "2";

    // 当前各个任务的进度
    private Map<String, GoldTask> currentTasks = new ConcurrentHashMap<>();

    // 礼盒配置
    public static GiftWinConfig giftWinConfig = null;

    // 任务是否上报中
    private volatile boolean taskPushing;

    public static GoldHelper getInstance() {
        if (instance == null) {
            synchronized (GoldHelper.class) {
                if (instance == null) {
                    instance = new GoldHelper();
                }
            }
        }
        return instance;
    }

    /**
     * Synchronized with saveTask, so a chain is not rebuilt while a task is being advanced. Empty
     * data or a nonzero code returns before currentTasks is cleared, so the old tasks stay. Only
     * when isOnLine is true is the data cached and a debug event sent.
     */
    private synchronized void applyConfig(String data, boolean isOnLine) {
        if (TextUtils.isEmpty(data)) {
            if (isOnLine) {
                reportCoinDebug(null, "\u8bf7\u6c42\u4efb\u52a1", "\u5931\u8d25", null);
            }
            return;
        }
        try {
            JSONObject object = new JSONObject(data);
            int code = object.optInt("code");
            if (code != 0) {
                if (isOnLine) {
                    reportCoinDebug(null, "\u8bf7\u6c42\u4efb\u52a1", "\u5931\u8d25", null);
                }
                return;
            }
            // 确保先清空当前任务的配置
            currentTasks.clear();
            if (isOnLine) {
                // resetTaskQueue later reapplies this raw text, with isOnLine false, while the
                // timestamp is under 48 hours old.
                SPHelper.getInstance().setString("key_gold_cfg", data);
                SPHelper.getInstance().setLong("key_gold_cfg_ts", Util.getServerTimeOrPhoneTime());
                reportCoinDebug(null, "\u8bf7\u6c42\u4efb\u52a1", "\u6210\u529f", null);
            }

            JSONObject body = object.optJSONObject("body");
            if (body == null) {
                return;
            }
            parseGiftWinConfig(body);
            JSONArray configArray = body.optJSONArray("config");
            if (configArray == null || configArray.length() == 0) {
                return;
            }
            int configArraySize = configArray.length();
            for (int i = 0; i < configArraySize; i++) {
                JSONObject config = configArray.optJSONObject(i);
                // Every task built from this group takes its timeType and type values.
                String timingType = config.optString("timeType");
                int type = config.optInt("type");
                String configId = config.optString("incrId");
                if(TextUtils.isEmpty(timingType)) {
                    continue;
                }
                JSONArray tasks = config.optJSONArray("config");
                if (tasks == null || tasks.length() == 0) {
                    continue;
                }

                // Ids already stored for this user and group incrId are skipped, so the chain
                // starts at the first task that is not yet done.
                List<String> evictSet = GoldTaskStore.getInstance().loadExcludedIds(Account.getInstance().getUserName(), configId);

                int taskArraySize = tasks.length();
                GoldTask preTask = null;
                for (int j = 0; j < taskArraySize; j++) {
                    JSONObject taskItem = tasks.optJSONObject(j);
                    if (evictSet.contains(taskItem.optString("id"))) {
                        continue;
                    }
                    // 创建链表
                    GoldTask task = new GoldTask();
                    task.setId(taskItem.optString("id"));
                    task.setIncrId(taskItem.optString("incrId"));
                    task.setCoin(taskItem.optInt("coin"));
                    task.setTime(taskItem.optInt("time"));
                    task.setType(type);
                    task.setTimingType(timingType);
                    // Groups that share a timing type end up in one chain. With group A [a1, a2]
                    // and group B [b1], both of type "1", b1 is linked at the tail, giving a1 ->
                    // a2 -> b1.
                    if (preTask == null) {
                        // 头节点
                        if (currentTasks.get(timingType) == null) {
                            currentTasks.put(timingType, task);
                        } else {
                            GoldTask t = currentTasks.get(timingType);
                            while (t.getNext() != null) {
                                t = t.getNext();
                            }
                            t.setNext(task);
                        }
                    } else {
                        preTask.setNext(task);
                    }
                    preTask = task;
                }

            }
        } catch (JSONException e) {
            if (isOnLine) {
                reportCoinDebug(null, "\u8bf7\u6c42\u4efb\u52a1", "\u5931\u8d25", null);
            }
        }
    }
    /**
     * Debug events are sent only when Device.CHANNEL_ID occurs in this comma-separated string.
     */
    private boolean isCoinDebugEnabled() {
        // 白名单
        final String whiteList = "124001,124006,124008,124010,124275,124297,124009,124291,124293";
        return whiteList.contains(Device.CHANNEL_ID);
    }
    /**
     * Null arguments are left out of the event, because org.json removes a key that is put with a
     * null value. Any failure is printed and swallowed, so reporting does not interrupt the
     * caller.
     */
    private void reportCoinDebug(String book_id, String action, String result, String mession) {
        if (!isCoinDebugEnabled()) {
            return;
        }
        try {
            JSONObject object = new JSONObject();
            object.put("book_id", book_id);
            object.put("action", action);
            object.put("result", result);
            object.put("mession", mession);
            EventTracker.track2("coin_debug", object);
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    /**
     * Compares case-insensitively, and any other value gets a third label. Used only to label
     * debug events.
     */
    private String getTimingTypeName(String timingType) {
        if(timingType.equalsIgnoreCase(GoldHelper.GOLDTIMING_TYPE_NORMAL)) {
            return "\u9605\u8bfb\u65f6\u957f";
        } else if(timingType.equalsIgnoreCase(GoldHelper.GOLDTIMING_TYPE_VOICE)) {
            return "\u542c\u4e66\u65f6\u957f";
        }
        return "\u672a\u77e5";
    }

    /**
     * Reads only the first entry of giftWinConf, and that entry needs a non-empty id.
     */
    public static void parseGiftWinConfig(JSONObject jBody) {
        if (jBody == null) {
            return;
        }
        if (!jBody.has("giftWinConf")) {
            return;
        }
        JSONArray configArr = jBody.optJSONArray("giftWinConf");
        if (configArr == null || configArr.length() <= 0) {
            return;
        }
        JSONObject o = configArr.optJSONObject(0);
        if (o == null || TextUtils.isEmpty(o.optString("id"))) {
            return;
        }
        GiftWinConfig config = new GiftWinConfig(o);
        if (config.getType() == 1) {
            giftWinConfig = config;
        }
    }

    private GoldHelper() {
    }

    @Override
    public GoldTask getCurTask(String timingType) {
        // Null when no chain exists for the type, for example before any config is applied or
        // after the last task of the chain is saved.
        return currentTasks.get(timingType);
    }

    @Override
    public void pullCfgAndSave() {
        Map<String, String> params = new HashMap<>();
        params.put("usr", PluginRely.getUserName());
        PluginRely.addSignParam(params);
        StringBuilder type = new StringBuilder();
        // The type query parameter is always the fixed list "3,34".
        type.append(3).append(",").append(34);
        String url = URL.URL_GOLD_CONFIG + UrlParamUtil.buildUrlParam(params, "usr");
        url = PluginRely.appendURLParamAndBoxId(url) + "&type=" + type.toString();
        PluginRely.getUrlString(true, false, PluginRely.appendURLParamAndBoxId(url), new PluginRely.IPluginHttpListener() {
            @Override
            public void onHttpEvent(int type, Object resp, Object... obj) {
                // Event 0 is handled as a failed request and 5 as a delivered response; other
                // events are ignored.
                switch (type) {
                    case 0:
                        // On failure the cached config is reapplied while it is under 48 hours
                        // old, so the task chains can still be rebuilt.
                        resetTaskQueue();
                        reportCoinDebug(null, "\u8bf7\u6c42\u4efb\u52a1", "\u5931\u8d25", null);
                        break;
                    case 5:
                        applyConfig(resp.toString(), true);
                        break;
                }
            }
        }, null);
    }

    @Override
    public void pushTask(TaskCallback callbackWrapper) {
        // A call made while an upload is running returns at once and never calls its callback.
        if (taskPushing) {
            return;
        }
        taskPushing = true;
        JSONArray pending;
        final String userName = Account.getInstance().getUserName();
        try {
            pending = GoldTaskStore.getInstance().loadPending(userName);
        } catch (Exception e) {
            PluginRely.throwCustomCrash("DJ_CRASH_pushTask", e);
            if (callbackWrapper != null) {
                callbackWrapper.onFail(TaskCallback.ERR_GENERIC, "\u67e5\u8be2\u51fa\u9519");
            }
            taskPushing = false;
            return;
        }
        // Nothing pending is reported as ERR_GENERIC. When this is reached from the repeat call
        // below, the callback is null, so the loop ends silently.
        if (pending == null || pending.length() == 0) {
            if (callbackWrapper != null) {
                callbackWrapper.onFail(TaskCallback.ERR_GENERIC, "\u6ca1\u6709\u4ec0\u4e48\u9700\u8981\u4e0a\u62a5");
            }
            taskPushing = false;
            return;
        }
        Map<String, String> params = new HashMap<>();
        params.put("usr", PluginRely.getUserName());
        PluginRely.addSignParam(params);
        String boxId = ShumeiBoxIdManager.getBoxIdLimited();
        // The box id is added only when it is non-empty.
        if (!TextUtils.isEmpty(boxId)) {
            params.put("smboxid", boxId);
        }
        String uri = URL.URL_GOLD_PUSH + UrlParamUtil.buildUrlParam(params, "usr");
        uri = PluginRely.appendURLParamAndBoxId(uri);

        try {
            PluginRely.postUrlString(false, PluginRely.appendURLParam(uri), new PluginRely.IPluginHttpListener() {
                @Override
                public void onHttpEvent(int msg, Object obj, Object... isKnockBackFirst) {
                    switch (msg) {
                        case 0:
                            taskPushing = false;
                            if (callbackWrapper != null) {
                                callbackWrapper.onFail(TaskCallback.ERR_NETWORK, "\u7f51\u7edc\u9519\u8bef");
                            }
                            reportCoinDebug(null, "\u4e0a\u62a5\u4efb\u52a1", "\u5931\u8d25", null);
                            break;
                        case 5:
                            taskPushing = false;
                            try {
                                JSONObject resp = new JSONObject(obj.toString());
                                int code = resp.optInt("code");
                                // A nonzero server code is passed to onFail unchanged.
                                if (code != 0) {
                                    if (callbackWrapper != null) {
                                        callbackWrapper.onFail(code, resp.optString("msg"));
                                    }
                                    reportCoinDebug(null, "\u4e0a\u62a5\u4efb\u52a1", "\u5931\u8d25", null);
                                    return;
                                }
                                // Collects the _id field of each row that was sent in the data
                                // body.
                                int size = pending.length();
                                String[] tIds = new String[size];
                                for (int i = 0; i < size; i++) {
                                    JSONObject jTask = pending.getJSONObject(i);
                                    tIds[i] = jTask.optString("_id");
                                }

                                // Hands the uploaded ids and the user to the store. pushTask(null)
                                // then uploads whatever loadPending returns next, and because
                                // taskPushing was reset above, the guard lets that call through.
                                GoldTaskStore.getInstance().setIds(tIds);
                                GoldTaskStore.getInstance().recordUser(userName);
                                pushTask(null);

                                // The caller's onSuccess covers only this batch; later batches
                                // report to a null callback.
                                if (callbackWrapper != null) {
                                    callbackWrapper.onSuccess();
                                }
                                reportCoinDebug(null, "\u4e0a\u62a5\u4efb\u52a1", "\u6210\u529f", null);
                            } catch (JSONException e) {
                                if (callbackWrapper != null) {
                                    callbackWrapper.onFail(TaskCallback.ERR_PARSE, "\u6570\u636e\u89e3\u6790\u5931\u8d25");
                                }
                                reportCoinDebug(null, "\u4e0a\u62a5\u4efb\u52a1", "\u5931\u8d25", null);
                            }
                            break;
                    }
                }
            }, null, "data=" + pending.toString());
        } catch (Exception uee) {
            // A failure to start the request is reported as a network error but not sent as a
            // debug event.
            taskPushing = false;
            if (callbackWrapper != null) {
                callbackWrapper.onFail(TaskCallback.ERR_NETWORK, "\u7f51\u7edc\u9519\u8bef");
            }
        }
    }

    @Override
    public void resetTaskQueue() {
        // With no saved timestamp, lastReset is 0, the difference far exceeds the limit, and
        // nothing is applied.
        long lastReset = SPHelper.getInstance().getLong("key_gold_cfg_ts", 0);
        // Example: config saved 10 hours ago gives 36,000,000 < 172,800,000, so it is reapplied.
        // At 49 hours the current chains are left as they are.
        if ((Util.getServerTimeOrPhoneTime() - lastReset) < resetIntervalMs) {
            // 缓存未过期时使用本地配置重建任务
            String config = SPHelper.getInstance().getString("key_gold_cfg", null);
            applyConfig(config, false);
        }
    }

    @Override
    public synchronized boolean saveTask(GoldTask t, int account) {
        if (GoldTaskStore.getInstance().isSaved(Account.getInstance().getUserName(), t)) {
            return false;
        }
        final boolean result = GoldTaskStore.getInstance().insert(Account.getInstance().getUserName(), t);
        if (result) {
            // After the last task, the timing type is removed. Otherwise the next task becomes the
            // head under its own timing type, which applyConfig sets equal to its predecessor's.
            if (t.getNext() == null) {
                currentTasks.remove(t.getTimingType());
            } else {
                currentTasks.put(t.getNext().getTimingType(), t.getNext());
            }
            reportCoinDebug(String.valueOf(account), "\u5b8c\u6210\u4efb\u52a1", "\u6210\u529f", getTimingTypeName(t.getTimingType()));
        } else {
            reportCoinDebug(String.valueOf(account), "\u5b8c\u6210\u4efb\u52a1", "\u5931\u8d25", getTimingTypeName(t.getTimingType()));
        }
        return result;
    }

    /**
     * Stores the time before resetting, so later calls on a day that DATE.isSameDayOfMillis judges
     * the same do nothing. This uses device time, while resetTaskQueue uses server time when it is
     * available.
     */
    public void tryResetTaskQueue() {
        long latestReset = SPHelper.getInstance().getLong("key_latest_reset_task_queue", 0);
        if (!DATE.isSameDayOfMillis(latestReset, System.currentTimeMillis())) {
            SPHelper.getInstance().setLong("key_latest_reset_task_queue", System.currentTimeMillis());
            resetTaskQueue();
        }
    }
}
