/*
 * Reads install attribution for this package from the content provider at ATTRIBUTION_URI and
 * reports it as a "HwMarketTrack" event through SensorsTracker.track2. reportTrack is the entry
 * point: it returns unless Device.channel is part of the hw_shangdian_channel string, then calls
 * queryAttribution. That method fills the static time and track fields and parses trackId as JSON
 * into channel, callback and the task IDs. The results stay in static fields, so later reports
 * reuse them without a new query.
 */
package com.torbedor.iReader.adThird;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;

import com.vellelor.cata.zyts.R;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.Device;
import com.torbedor.iReader.tools.LOG;

import org.json.JSONObject;

/**
 * Hw(华为)
 * 华为应用市场归因查询并上报
 */
public class HwTrackHelper {
    /**
     * Used twice: as the column-count threshold (more than 4 columns are required) and as the
     * index of the track-id column.
     */
    private static final int MIN_COLUMN_COUNT = 4;
    /**
     * Column index of the click time; UNUSED_STATUS and UNUSED_VERSION are the indices of the
     * install-finish and start-download times.
     */
    private static final int UNUSED_FLAG = 1;
    private static final String ATTRIBUTION_URI = "content://com.huawei.appmarket.commondata/item/5";
    private static final int UNUSED_STATUS = 2;
    private static final int UNUSED_VERSION = 3;
    private final static String TAG = "HwTrack";

    private static String clickTime;
    private static String installFinishTime;
    private static String startDownloadTime;

    private static String trackId;
    private static String channel;
    private static String callback;

    private static String taskId;
    private static String subTaskId;
    private static String rtaId;

    /**
     * Guards queryAttribution so the provider is queried at most once per process, even when the
     * first query failed or returned nothing.
     */
    private static boolean queried;

    private static void queryAttribution() {
        if (queried) {
            return;
        }
        // Set before the query runs, so an exception below still counts as queried.
        queried = true;
        Context context = APP.getAppContext();
        Uri uri = Uri.parse(ATTRIBUTION_URI);
        Cursor cursor = null;
        String pkgName = context.getPackageName();
        LOG.I(TAG, "通过华为应用市场查询归因信息，当前App包名为：" + pkgName + "，渠道号：" + Device.channel);

        try {
            // Selection is null and the package name goes in as the only selection argument; the
            // provider uses it to pick this app's row.
            cursor = context.getContentResolver().query(uri, null, null, new String[]{pkgName}, null);
            if (cursor != null) {
                // The result of moveToFirst is not checked; on an empty cursor the getString calls
                // throw, and the catch below logs it, leaving the fields null.
                cursor.moveToFirst();
                // At least five columns are needed because index 4 (the track id) is read.
                if (cursor.getColumnCount() > MIN_COLUMN_COUNT) {
                    clickTime = cursor.getString(UNUSED_FLAG);
                    LOG.I(TAG, "当前APP在广告位点击安装按钮的时间（秒）" + clickTime);
                    installFinishTime = cursor.getString(UNUSED_STATUS);
                    LOG.I(TAG, "当前APP安装完成的时间（秒）" + installFinishTime);
                    startDownloadTime = cursor.getString(UNUSED_VERSION);
                    LOG.I(TAG, "当前APP开始下载的时间（秒）" + startDownloadTime);
                    trackId = cursor.getString(MIN_COLUMN_COUNT);
                    LOG.I(TAG, "当前APP付费推广的归因信息：" + trackId);
                } else {
                    LOG.D(TAG, "查询失败，原因是该设备的应用市场不支持该项查询");
                }
            } else {
                LOG.D(TAG, "查询失败，华为应用市场返回cursor==null，这里一般会是自然量");
            }
        } catch (Exception e) {
            LOG.E(TAG, "华为应用市场归因查询异常", e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        // trackId is a JSON object string; optString gives an empty string for a missing key, so
        // absent keys do not throw.
        if (!TextUtils.isEmpty(trackId)) {
            try {
                JSONObject jsonObject = new JSONObject(trackId);
                channel = jsonObject.optString("channel");
                LOG.I(TAG, "归因信息解析，渠道：" + channel);
                callback = jsonObject.optString("callback");
                LOG.I(TAG, "归因信息解析，回传参数（投放任务选择了华为分析归因，则智能分包获取到的归因信息中没有callback值）：" + callback);
                taskId = jsonObject.optString("taskid");
                LOG.I(TAG, "归因信息解析，任务ID：" + taskId);
                subTaskId = jsonObject.optString("subTaskId");
                LOG.I(TAG, "归因信息解析，子任务ID：" + subTaskId);
                rtaId = jsonObject.optString("RTAID");
                LOG.I(TAG, "归因信息解析，RTAID：" + rtaId);
            } catch (Exception e) {
                LOG.E(TAG, "华为应用市场归因解析异常", e);
            }
        } else {
            LOG.D(TAG, "归因信息为空，这里包含一定的低版本应用市场推广量，但如果存在下载时间等，却没有归因信息，一般是从第三方跳转到应用市场下载的自然量");
        }
    }

    public static void reportTrack() {
        // A substring test: the current channel passes when its text appears anywhere in the
        // resource string.
        if (!APP.getString(R.string.hw_shangdian_channel).contains(Device.channel)) {
            LOG.I(TAG, "非华为渠道，不通过华为应用市场查询归因信息，华为渠道：" + APP.getString(R.string.hw_shangdian_channel) + "，当前渠道：" + Device.channel);
            return;
        }

        queryAttribution();

        try {
            JSONObject properties = new JSONObject();
            // With a null value, JSONObject.put removes the key, so fields the query never filled
            // are left out of the event.
            properties.put("click_time", clickTime);//广告位点击安装按钮的时间
            properties.put("install_finish_time", installFinishTime);//安装完成的时间
            properties.put("start_download_time", startDownloadTime);//开始下载的时间

            properties.put("track_id", trackId);//付费推广的归因信息
            properties.put("track_channel", channel);

            // Classification: a non-empty trackId gives "toufang"; no trackId but a start-download
            // time gives "nature"; neither gives "threeJump".
            if (TextUtils.isEmpty(trackId)) {
                if (TextUtils.isEmpty(startDownloadTime)) {
                    properties.put("track_from", "threeJump");//三方跳转
                } else {
                    properties.put("track_from", "nature");//自然量
                }
            } else {
                properties.put("track_from", "toufang");//投放量
            }

            // Any JSON error skips the event without logging.
            SensorsTracker.track2("HwMarketTrack", properties);
        } catch (Exception ignored) {
        }
    }
}
