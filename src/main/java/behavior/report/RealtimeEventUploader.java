/*
 * Sends either one TopicEvent or an already serialized data string to a realtime behavior endpoint
 * when run. The constructor used fixes the mode. An event gives JSON mode, with its JSON in a
 * one-element array as plain params. A raw string gives GZIP mode, with all params form-encoded
 * and compressed into the body. Failures go through onUploadFailed, where the config's listener
 * may intercept before JSON-mode events are handed to BEvent.postUcEvent.
 */
package behavior.report;

import android.support.v4.util.ArrayMap;

import com.torbedor.iReader.Platform.Collection.behavior.BEvent;
import com.torbedor.iReader.Platform.Collection.behavior.repair.EventConfig;
import com.torbedor.iReader.account.Account;
import com.torbedor.iReader.app.Device;
import com.torbedor.iReader.app.DeviceInfor;
import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.tools.LOG;

import account.auth.AccountResponseHandler;

import com.torbedor.iReader.tools.ZipUtil;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 实时事件上报工具类，用于单一事件上报
 */
public class RealtimeEventUploader implements Runnable {

    /**
     * A server code that run treats like code 0 for callbacks: it still logs a failure, then calls
     * onUploadSucceeded.
     */
    public static final int RETRY_RETURN_CODE = 34102;
    /**
     * JSON上报
     */
    public static final int MODE_JSON = 1;
    /**
     * 压缩后的form表单上报
     */
    public static final int MODE_GZIP = 2;

    public String rawData;
    public TopicEvent event;
    public EventConfig config;
    /**
     * Both constructors overwrite this default. rawData is set only in GZIP mode and event only in
     * JSON mode, so the other stays null.
     */
    public int mode = MODE_JSON;

    /**
     * 构造方法
     *
     * @param rawData 已经 json 化的本地请求数据
     * @param config  EventConfig对象
     */
    public RealtimeEventUploader(String rawData, EventConfig config) {
        this.config = config;
        this.rawData = rawData;
        mode = MODE_GZIP;
    }

    /**
     * 构造方法
     *
     * @param event  事件对象
     * @param config EventConfig对象
     */
    public RealtimeEventUploader(TopicEvent event, EventConfig config) {
        this.config = config;
        this.event = event;
        mode = MODE_JSON;
    }

    /**
     * Returns "[]" for a null object and a one-element array otherwise, so the data param is an
     * array in either case.
     */
    private String wrapInArray(JSONObject object) {
        JSONArray array = new JSONArray();
        if (object != null) {
            array.put(object);
        }
        return array.toString();
    }

    /**
     * 数据编码，用于 Gzip 压缩的 http post 请求
     *
     * @param data    待编码的参数
     * @param charset 字符集，一般为 "UTF-8"
     * @return 编码后的数据
     */
    private byte[] encodeForm(Map<String, String> data, String charset) throws UnsupportedEncodingException {
        // Joins entries as key=value pairs separated by & in the map's iteration order,
        // URL-encoding both sides; e.g. {a: "x y"} becomes "a=x+y". An unknown charset throws
        // UnsupportedEncodingException, which the catch in run logs.
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, String> entry : data.entrySet()) {
            if (sb.length() > 0) {
                sb.append("&");
            }
            sb.append(URLEncoder.encode(entry.getKey(), charset))
                    .append('=')
                    .append(URLEncoder.encode(entry.getValue(), charset));
        }
        return sb.toString().getBytes(charset);
    }

    /**
     * 数据上报失败后执行 onFail 回调，如果返回 false 则执行下面的代码， 确保非压缩模式下失败能够进入后台上报机制
     */
    public void onUploadFailed() {
        // A listener whose onFail returns true takes over failure handling, so the fallback below
        // is skipped.
        if (config != null && config.getUploadListener() != null) {
            if (config.getUploadListener().onFail()) {
                return;
            }
        }

        // 非压缩模式下且 onFail 未拦截后，加入后台上报的机制, 确保数据不丢失
        if (mode == MODE_JSON) {
            // Only JSON mode has an event to hand over; in GZIP mode event is null, so the raw
            // data is not passed on here.
            BEvent.postUcEvent(event);
        }
    }

    /**
     * 压缩模式下数据上报成功后执行 onSuccess 回调
     */
    public void onUploadSucceeded() {
        // Success is reported only in GZIP mode, and the boolean onSuccess returns is not read.
        if (config != null && config.getUploadListener() != null && mode == MODE_GZIP) {
            config.getUploadListener().onSuccess();
        }
    }

    @Override
    public void run() {
        try {
            // 没有网络
            if (Device.getNetType() == DeviceInfor.NET_TYPE_NONE) {
                onUploadFailed();
                LOG.E("UserCenter", "post realTime event fail because of no network");
                return;
            }

            HttpRequest req = new HttpRequest(1);
            ArrayMap<String, String> params = new ArrayMap<>();
            params.put("user_name", Account.getInstance().getUserName());
            params.put("compress_type", "gzip");
            if (mode != MODE_GZIP) {
                params.put("data", wrapInArray(event.buildJson()));
            } else {
                params.put("data", rawData);
            }
            // Runs after all other entries are in the map and before either branch serializes it,
            // so whatever it adds is sent too.
            AccountResponseHandler.addSignParam(params);
            if (mode != MODE_GZIP) {
                req.setParams(params);
            } else {
                req.setGzip(true);
                req.setBody(ZipUtil.compress(encodeForm(params, "UTF-8")));
            }

            HttpResponse response = req.post(URL
                    .URL_REALTIME_BEHAVIOR_UPLOAD_USER_CENTER);
            // http response not 200
            if (response == null || response.code != 200) {
                onUploadFailed();
                LOG.E("UserCenter", "post realTime event fail because of http response code  is not 200");
                return;
            }

            String responseString = response.body;
            // A body that is not JSON throws here and ends in the catch below, which only logs, so
            // neither callback runs.
            JSONObject jsonObject = new JSONObject(responseString);
            // A missing code becomes -1, which takes the failure branch without calling
            // onUploadFailed.
            int code = jsonObject.optInt("code", -1);

            // return zero
            if (code == 0) {
                LOG.D("UserCenter", "post realTime event success ");
                onUploadSucceeded();

            } else {
                LOG.E("UserCenter", "post realTime event fail because of return code is not zero");
                if (code == RETRY_RETURN_CODE) {
                    onUploadSucceeded();
                }
            }
        } catch (Exception e) {
            LOG.E("UserCenter", "Exception " + e);
        }
    }
}
