/*
 * Turns a server JSON reply into a map of gold tasks keyed by their integer type. parseConfig
 * checks the reply's code, the body's switch flag and a non-empty config array. It then saves the
 * raw reply and a timestamp through SPHelper and passes the array to parseTaskList. parseTaskList
 * builds each entry with parseTask, which picks a subclass by type and fills the shared counters.
 * It also attaches Config rows through parseTaskConfigs when GoldTaskType says the type needs
 * them. A rejected reply, or one that throws JSONException, yields null rather than an empty map.
 */
package com.vellelor.cata.zyts.gold;

import android.text.TextUtils;

import com.torbedor.iReader.DB.SPHelper;
import com.torbedor.iReader.task.gold2.bean.Bubble;
import com.torbedor.iReader.task.gold2.bean.Config;
import com.torbedor.iReader.task.gold2.bean.Extension;
import com.torbedor.iReader.task.gold2.bean.GoldChapTask;
import com.torbedor.iReader.task.gold2.bean.GoldClickTask;
import com.torbedor.iReader.task.gold2.bean.GoldPopTask;
import com.torbedor.iReader.task.gold2.bean.GoldReadEndBubbleTask;
import com.torbedor.iReader.task.gold2.bean.GoldTasknd;
import com.torbedor.iReader.task.gold2.bean.RedEnvelopesTask;
import com.torbedor.iReader.task.gold2.bean.SStatus;
import com.torbedor.iReader.task.gold2.constant.GoldTaskType;
import com.torbedor.iReader.tools.LOG;
import com.torbedor.iReader.tools.Util;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class GoldConfigParser {

    /**
     * Picks the task subclass from the type and copies that type's fields. An unmatched type falls
     * back to a plain GoldTasknd further down, so the common fields are still set.
     */
    private static GoldTasknd parseTask(int type, JSONObject obj) {
        GoldTasknd goldTask = null;
        if (17 == type) {
            GoldChapTask chapTask = new GoldChapTask();
            goldTask = chapTask;
            chapTask.setLeastTime(obj.optInt("leastTime"));
        } else if (16 == type) {
            GoldClickTask clickTask = new GoldClickTask();
            goldTask = clickTask;
            clickTask.setTime(obj.optInt("time"));
        } else if (999 == type) {
            GoldPopTask popTask = new GoldPopTask();
            goldTask = popTask;
            popTask.setChapTaskCount(obj.optInt("chapterCount"));
        }
        else if (29 == type) {
            GoldReadEndBubbleTask bubbleTask = new GoldReadEndBubbleTask();
            goldTask = bubbleTask;
            String title = obj.optString("showName", "");
            String content = obj.optString("content",  "");
            // Each nested object is taken with optJSONObject, which gives null when the key is
            // missing or is not an object, and that result goes straight to the matching
            // parseJSON.
            Extension extension = Extension.parseJSON(obj.optJSONObject("extension"));
            Bubble bubble = Bubble.parseJSON(obj.optJSONObject("bubble"));
            SStatus status = SStatus.parseJSON(obj.optJSONObject("status"));
            bubbleTask.setShowName(title);
            bubbleTask.setContent(content);
            bubbleTask.setExtension(extension);
            bubbleTask.setBubble(bubble);
            bubbleTask.setStatus(status);
        }
        else if (30 == type || 31 == type) {
            RedEnvelopesTask redTask = new RedEnvelopesTask();
            goldTask = redTask;
            String title = obj.optString("showName", "");
            String content = obj.optString("content",  "");
            Extension extension = Extension.parseJSON(obj.optJSONObject("extension"));
            SStatus status = SStatus.parseJSON(obj.optJSONObject("status"));
            redTask.setShowName(title);
            redTask.setContent(content);
            redTask.setExtension(extension);
            redTask.setStatus(status);
            // The draw time is recorded for this type through the static
            // RedEnvelopesTask.updateCompleteTaskTimeStamp, but only when a status object was
            // parsed.
            if (null != status) {
                RedEnvelopesTask.updateCompleteTaskTimeStamp(type, status.getDrawTime());
            }
        } else if (28 == type) {
            // Built like type 29 but without the bubble and status objects, so those fields keep
            // the task's defaults.
            GoldReadEndBubbleTask bubbleTask = new GoldReadEndBubbleTask();
            goldTask = bubbleTask;
            String title = obj.optString("showName", "");
            String content = obj.optString("content",  "");
            Extension extension = Extension.parseJSON(obj.optJSONObject("extension"));
            bubbleTask.setShowName(title);
            bubbleTask.setContent(content);
            bubbleTask.setExtension(extension);
        }

        if (goldTask == null) {
            goldTask = new GoldTasknd();
        }

        // A missing incrId or count becomes 0, a missing remainingCount becomes 0 and a missing
        // cliShowNum becomes -1. incrId is stored as the task's group id.
        int incrId = obj.optInt("incrId");
        int count = obj.optInt("count");
        int remainCount = obj.optInt("remainingCount", 0);
        int cliShowNum = obj.optInt("cliShowNum", -1);
        obj.optString("expId","");
        obj.optString("groupKey","");
        goldTask.setGroupId(incrId);
        goldTask.setType(type);
        goldTask.setTotalCount(count);
        goldTask.setRemainCount(remainCount);
        goldTask.setCliShowNum(cliShowNum);
        return goldTask;
    }

    public static Map<Integer, GoldTasknd> parseConfig(String data) {
        if (TextUtils.isEmpty(data)) {
            return null;
        }
        try {
            JSONObject obj = new JSONObject(data);
            // Only code 0 is processed. Any other code skips the try body's work and reaches the
            // final return of null.
            int code = obj.optInt("code");
            if (code == 0) {
                JSONObject body = obj.optJSONObject("body");
                if(body == null) {
                    return null;
                }

                // A zero or missing switch value means the feature is off, so the method returns
                // null before anything is cached.
                int function = body.optInt("switch");
                if(function == 0) {
                    return null;
                }

                JSONArray array = body.optJSONArray("config");
                if (array == null || array.length() == 0) {
                    return null;
                }
                // The reply and its server-or-device time are persisted only after every check
                // passes, so a rejected reply never overwrites the cached copy.
                SPHelper.getInstance().setString("key_gold_cfg2", data);
                SPHelper.getInstance().setLong("key_gold_cfg_ts2", Util.getServerTimeOrPhoneTime());
                return parseTaskList(array);
            }
        } catch (JSONException e) {
            LOG.e(e);
        }
        return null;
    }

    private static Map<Integer, GoldTasknd> parseTaskList(JSONArray array) {
        // Tasks are keyed by type, so a later array entry with the same type replaces an earlier
        // one.
        Map<Integer, GoldTasknd> taskMap = new HashMap<>();
        int size = array.length();
        for (int i = 0; i < size; i++) {
            JSONObject obj = array.optJSONObject(i);
            int type = obj.optInt("type");
            GoldTasknd goldTask = parseTask(type, obj);
            if (GoldTaskType.needConfigInfoTask(type)) {
                JSONArray config = obj.optJSONArray("config");
                // For types that need configs, an entry whose config array is missing or empty is
                // skipped entirely and never enters the map.
                if (config == null || config.length() == 0) {
                    continue;
                }
                parseTaskConfigs(goldTask, config);
            }
            taskMap.put(type, goldTask);
        }
        return taskMap;
    }


    /**
     * Appends one Config per array element, in array order, copying incrId, coin, ratio, type and
     * group. Any missing key becomes 0.
     */
    private static void parseTaskConfigs(GoldTasknd task, JSONArray arr) {
        int size = arr.length();
        for (int i = 0; i < size; i++) {
            JSONObject conf = arr.optJSONObject(i);
            int incrId = conf.optInt("incrId");
            int coin = conf.optInt("coin");
            int ratio = conf.optInt("ratio");
            int type = conf.optInt("type");
            int group = conf.optInt("group");
            Config config = new Config();
            config.setCoinNum(coin);
            config.setRatio(ratio);
            config.setId(incrId);
            config.setType(type);
            config.setGroup(group);
            task.addConfig(config);
        }
    }
}
