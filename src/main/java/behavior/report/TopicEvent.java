/*
 * Builds a JSON message of a topic, a local timestamp, a block of account and device fields, and
 * caller-supplied business params. The two-argument constructor supplies a fixed default type.
 * buildJson reads topic and bizParams at call time, and both fields are public, so changes made
 * before serializing appear in the output. toJsonString rebuilds the JSON on each call.
 */
package behavior.report;

import android.annotation.SuppressLint;
import android.text.TextUtils;

import com.torbedor.iReader.Platform.Collection.behavior.BEvent;
import com.torbedor.iReader.account.Account;
import com.torbedor.iReader.app.Device;
import com.torbedor.iReader.app.DeviceInfor;
import com.torbedor.iReader.tools.LOG;

import java.text.SimpleDateFormat;
import java.util.Map;

import app.crypto.IpUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * MQ Event with topic and msg
 * */
public class TopicEvent extends BaseEvent {

    public TopicEvent(String topic, Map<String, String> bizParams) {
        this("kafka", topic, bizParams);
    }

    public TopicEvent(String type, String topic, Map<String, String> bizParams) {
        super(type);
        this.topic = topic;
        this.bizParams = bizParams;
    }

    /**
     * Copies only entries with a non-empty key and a non-null value; e.g. {"a":"1", "":"2",
     * "b":null} yields {"a":"1"}. A null or empty map yields {}.
     */
    private JSONObject bizParamsJson() {
        JSONObject object = new JSONObject();
        try {
            if (bizParams != null && !bizParams.isEmpty()) {
                for (Map.Entry<String, String> entry : bizParams.entrySet()) {
                    if (!TextUtils.isEmpty(entry.getKey()) && entry.getValue() != null) {
                        object.put(entry.getKey(), entry.getValue());
                    }
                }
            }
        } catch (JSONException e) {
            LOG.E("UserCenter", "generateJsonArrForBizParams::" + e);
        }
        return object;
    }

    private JSONObject publicParamsJson() {
        JSONObject object = new JSONObject();
        try {
            object.put("user_id", Account.getInstance().getUserName());
            object.put("device_id", DeviceUtil.getDeviceId(BEvent.getAppContext()));
            object.put("inner_version", DeviceUtil.getPackageName(BEvent.getAppContext()));
            // version_code is a fixed literal written as a string, not read from the installed
            // package.
            object.put("version_code", String.valueOf(79114));
            object.put("channel_id", Device.getChannelId());
            object.put("app_platform", Device.APP_PLATFORM);
            // Joins brand and model number with one space.
            object.put("model", DeviceInfor.mBrand + " " + DeviceInfor.mModelNumber);
            object.put("app_package", DeviceInfor.getApkPackageName());
            object.put("imei", DeviceInfor.getOriginIMEI());
            object.put("sim_num", DeviceUtil.getSimNumber(BEvent.getAppContext()));
            object.put("sim_type", DeviceUtil.getSimType(BEvent.getAppContext()));
            object.put("ip", IpUtil.getIp());
            object.put("screen_size", DeviceUtil.getScreenSize(BEvent.getAppContext()));
            object.put("oper_sys_ver", DeviceInfor.mAndroidVersion);
            object.put("oper_sys_rom", DeviceInfor.getRomId());
            // Concatenating with "" stores the network value as a string.
            object.put("network", DeviceInfor.getNetAndApnType(BEvent.getAppContext()) + "");
        } catch (JSONException e) {
            LOG.E("UserCenter", "generateJsonObjForPublicParams fail::" + e);
        }
        return object;
    }

    @Override
    public String toJsonString() {
        JSONObject json = buildJson();
        return json.toString();
    }

    @SuppressLint("SimpleDateFormat")
    @Override
    public JSONObject buildJson() {
        // A new formatter on each call avoids sharing SimpleDateFormat, which is not thread-safe.
        // No Locale is given, so the default one applies, which the annotation acknowledges.
        final SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        String now = sdf.format(System.currentTimeMillis());
        JSONObject object = new JSONObject();
        try {
            object.put("topic", topic);
            object.put("time", now);
            object.put("public_params", publicParamsJson());
            object.put("params", bizParamsJson());
        } catch (JSONException e) {
            // A failed put leaves later keys out, but the object is still returned.
            LOG.E("UserCenter", "prepareEventJSON::" + e);
        }
        return object;
    }

    public String topic;
    public Map<String, String> bizParams;
}
