/*
 * Configures the shared SlsTechTraceReporter when init is called. It routes the reporter's log
 * output into LOG and gives it a fixed set of device and app properties, a per-event property
 * builder, a request provider and a single-thread executor. Static properties are read once during
 * init. The dynamic provider lambda captures the context and an AtomicLong counter and builds a
 * new JSONObject each time the reporter invokes it.
 */
package com.torbedor.sls

import android.content.Context
import android.os.Build
import com.alibaba.fastjson.JSON
import com.qq.e.R
import com.torbedor.analytics.SensorsDataAPI
import com.torbedor.analytics.util.DeviceUtils
import com.torbedor.analytics.util.NetworkUtils
import com.torbedor.analytics.util.SensorsDataUtils
import com.torbedor.analytics.util.TimeUtils
import com.torbedor.app.tech.trace.SlsTechTraceReporter
import com.torbedor.iReader.account.Account
import com.torbedor.iReader.app.AppMode
import com.torbedor.iReader.app.Device
import com.torbedor.iReader.app.DeviceInfor
import com.torbedor.iReader.hotfix.Plug_Manifest
import com.torbedor.iReader.plugin.PluginManager
import com.torbedor.iReader.tools.LOG
import com.torbedor.sls.util.JsonParamWriter
import com.torbedor.sls.util.slsParams
import org.json.JSONObject
import java.util.concurrent.Executors
import java.util.concurrent.atomic.AtomicLong

object Sls {

    const val TAG = "SLS"

    private fun logResult(resultCode: Int, reqId: String?, errorMessage: String?, logBytes: Int, compressedBytes: Int) {
        LOG.E(TAG, "resultCode: $resultCode, reqId: $reqId, errorMessage: $errorMessage, logBytes: $logBytes, compressedBytes: $compressedBytes")
    }

    fun init(context: Context) {
        var reporter = SlsTechTraceReporter
        // Maps android.util.Log level constants onto LOG. ERROR passes the throwable only when it
        // is non-null, and any other level, such as ASSERT, goes to LOG.E with a throwable that
        // may be null.
        reporter.setLogger{level, tag, msg, throwable ->
            when(level) {
                android.util.Log.VERBOSE -> LOG.V(tag, msg)
                android.util.Log.DEBUG -> LOG.D(tag, msg)
                android.util.Log.INFO -> LOG.I(tag, msg)
                android.util.Log.WARN -> LOG.W(tag, msg)
                android.util.Log.ERROR -> {
                    if (throwable != null) LOG.E(tag, msg, throwable) else LOG.E(tag, msg)
                }
                else -> LOG.E(tag, msg, throwable)
            }
        }
        // These values are captured now, so later changes to, for example, the account-independent
        // version or channel fields are not reflected in events.
        var jsonObject = JSONObject()
        JsonParamWriter.putString(jsonObject, "session_id", slsParams.sessionId())
        JsonParamWriter.putString(jsonObject, "project", slsParams.projectName())
        JsonParamWriter.putString(jsonObject, "manufacturer", DeviceUtils.getManufacturer())
        JsonParamWriter.putString(jsonObject, "model", DeviceUtils.getModel())
        JsonParamWriter.putString(jsonObject, "os", DeviceUtils.getOS())
        JsonParamWriter.putString(jsonObject, "os_version", Build.VERSION.RELEASE)
        JsonParamWriter.putString(jsonObject, "lib", slsParams.libName())
        JsonParamWriter.putString(jsonObject, "lib_version", "1.0.10")
        JsonParamWriter.putString(jsonObject, "channel_id", Device.CHANNEL_ID)
        JsonParamWriter.putString(jsonObject, "app_platform", "501656")
        JsonParamWriter.putString(jsonObject, "inner_version", Device.APP_UPDATE_VERSION)
        JsonParamWriter.putString(jsonObject, "version_code", DeviceInfor.getAppVersionCode(context).toString())
        JsonParamWriter.putString(jsonObject, "app_version", DeviceInfor.getAppVersionName())
        JsonParamWriter.putString(jsonObject, "app_name", context.resources.getString(R.string.app_name))
        JsonParamWriter.putString(jsonObject, "package_name", DeviceInfor.getAppId())
        JsonParamWriter.putString(jsonObject, "app_id", slsParams.appId())
        JsonParamWriter.putString(jsonObject, "brand", Build.BRAND)
        // Index 0 is written as the width and index 1 as the height, so the returned array needs
        // at least two entries.
        var deviceSize = DeviceUtils.getDeviceSize(context)
        JsonParamWriter.putValue(jsonObject, "screen_width", deviceSize[0])
        JsonParamWriter.putValue(jsonObject, "screen_height", deviceSize[1])
        reporter.setStaticProperties(jsonObject)
        // The counter starts at 0, so the first event gets increment_id 0 and the next gets 1.
        // getAndIncrement is atomic, so concurrent calls get distinct values.
        val increase = AtomicLong()
        reporter.setDynamicPropertiesProvider {
            var properties = JSONObject()
            JsonParamWriter.putValue(properties, "increment_id", increase.getAndIncrement());
            JsonParamWriter.putString(properties, "login_id", Account.getInstance().userId)
            JsonParamWriter.putString(properties, "carrier", SensorsDataUtils.getCarrier(context))
            JsonParamWriter.putString(properties, "screen_orientation", SensorsDataAPI.sharedInstance().screenOrientation)
            val networkType = NetworkUtils.networkType(context)
            // true only when the type equals exactly "WIFI", so "4G" gives false.
            JsonParamWriter.putValue(properties, "wifi", "WIFI" == networkType)
            JsonParamWriter.putString(properties, "network_type", networkType)
            JsonParamWriter.putValue(properties, "time", System.currentTimeMillis())
            val timeZoneOffset = TimeUtils.getZoneOffset()
            // The key is left out entirely when no offset is available.
            if (timeZoneOffset != null) {
                JsonParamWriter.putValue(properties, "timezone_offset", timeZoneOffset)
            }
            JsonParamWriter.putString(properties, "imei", DeviceInfor.getIMEI())
            JsonParamWriter.putString(properties, "android_id", DeviceInfor.getAndroidId())
            // Each installed plugin key maps to its manifest version, and every value is cast to
            // Plug_Manifest, which throws if one is another type. When getInstalledPlugin returns
            // null, the map stays empty and plugin_info serialises as "{}".
            val map = mutableMapOf<Any, String>()
            val installedPlugin = PluginManager.getInstalledPlugin()
            if (installedPlugin != null) {
                for ((key, value1) in installedPlugin) {
                    map[key] = (value1 as Plug_Manifest).version
                }
            }
            JsonParamWriter.putString(properties, "plugin_info", JSON.toJSONString(map))
            JsonParamWriter.putString(properties, "oaid", DeviceInfor.getOaid())
            properties
        }
        // This provider yields no trace result and an empty trace map.
        reporter.setRequestProvider(DefaultRequestProvider())
        // The second lambda logs every upload result. The third overrides topic, project and
        // logstore whenever AppMode.CURRENT_MODE is not MODE_FORMAL.
        reporter.init(context,{ resultCode, reqId, errorMessage, logBytes, compressBytes ->
             logResult(resultCode, reqId, errorMessage, logBytes, compressBytes)
        },{
            if (AppMode.CURRENT_MODE != AppMode.MODE_FORMAL) {
                setTopic("Dj_topic")
                setProject("example-apm-log-test")
                setLogstore("example-apm-log-test")
            }
        })
        // Reporter tasks handed to this executor run one at a time on a single background thread.
        val scheduledExecutorService = Executors.newSingleThreadScheduledExecutor()
        reporter.setExecutor(scheduledExecutorService)
    }
}
