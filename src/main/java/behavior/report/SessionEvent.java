/*
 * Builds the JSON record for a "sessions" event from stored session state, device data and account
 * data. The constructor passes the type to BaseEvent and initializes DeviceUtil with the app
 * context before buildJson reads the package name from it. toJsonString calls buildJson each time,
 * so ts is the moment of serialization, not of construction.
 */
package behavior.report;

import com.torbedor.iReader.DB.SPHelperTemp;
import com.torbedor.iReader.Platform.Collection.behavior.BEvent;
import com.torbedor.iReader.account.Account;
import com.torbedor.iReader.app.Device;
import com.torbedor.iReader.tools.LOG;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * sessions 事件
 * */
public class SessionEvent extends BaseEvent {

    public SessionEvent() {
        super("sessions");
        DeviceUtil.init(BEvent.getAppContext());
    }

    @Override
    public String toJsonString() {
        JSONObject json = buildJson();
        return json.toString();
    }

    @Override
    public JSONObject buildJson() {
        JSONObject object = new JSONObject();
        try {
            object.put("type", "sessions");
            // The session id defaults to an empty string when none is stored.
            object.put("session_id", SPHelperTemp.getInstance().getString("session_id", ""));
            object.put("ts", System.currentTimeMillis());
            object.put("sn", sn);
            object.put("package_name", DeviceUtil.getPackageName(BEvent.getAppContext()));
            object.put("app_version", Device.APP_UPDATE_VERSION);
            object.put("device_id", Account.getInstance().getDeviceId());
            object.put("user_id", Account.getInstance().getUserName());
            object.put("rgt", "7");
            object.put("channel_id", Device.getChannelId());
            object.put("channel_id2", "");
            object.put("channel_inner", "");
        } catch (JSONException e) {
            // On a JSONException the partly filled object is still returned.
            LOG.e("prepareEventJSON::", e);
        }
        return object;
    }

}
