/*
 * Builds upload configurations for two ad event streams, each writing to its own hidden folder
 * under the app cache, and extracts request and uuid identifiers from raw log text. A single
 * lazily created instance resolves the two folder paths once; buildAdEventConfig and
 * buildAdAbEventConfig then hand those paths, with the same cache, size and delay settings, to
 * EventConfig.Builder. The static helpers isAdTopic and findUuids take an EventConfig and need no
 * instance.
 */
package com.torbedor.iReader.Platform.Collection.behavior.repair;

import android.text.TextUtils;

import com.vellelor.cata.zyts.logupload.LogTopics;
import com.torbedor.iReader.Platform.Collection.behavior.BEvent;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.tools.LOG;

import java.io.File;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class AdEventLogHelper {
    public static final String TAG = "AdEventUtil";

    /**
     * In bytes: 10 * 1024 = 10240; EventQueue rotates the log file once it grows past this.
     */
    private static final int MAX_SINGLE_FILE_SIZE = 10 * 1024;//单个日志文件的大小
    /**
     * Group 1 captures only the 36-character uuid value, without the surrounding key and quotes.
     */
    public static final String UUID_REGEX = "\"uuid\":\"([a-f0-9-]{36})\"";
    public static final String REQUEST_ID_REGEX = "\"request_id\":\"([A-Za-z0-9]{32})\"";
    /**
     * Only topic-delimited chunks containing this exact text are scanned by findUuids.
     */
    public static final String REQUEST_FOLD_MARKER = "\"action_type\":\"request_fold\"";
    private static final int CACHE_SIZE = 5;  //N个object聚合后，先进行log内存缓存操作
    private static final int MIN_FILE_SIZE = 5 * 1024;   //日志文件最小大小限制
    /**
     * Volatile so the double-checked locking in getInstance never hands out a partly built
     * instance.
     */
    private static volatile AdEventLogHelper instance;

    private String logPath;
    private String logPathAb;

    private AdEventLogHelper() {
        // Prefers the external cache dir and falls back to the internal cache dir if that lookup
        // throws; if both throw, both paths stay null.
        try {
            logPath = BEvent.getAppContext().getExternalCacheDir() + File.separator + "." + "mob_analysis_ad_event";
            logPathAb = BEvent.getAppContext().getExternalCacheDir() + File.separator + "." + "mob_analysis_ad_ab_event";
        } catch (Throwable e) {
            LOG.e("getExternalCacheDir fail", e);
            try {
                logPath = BEvent.getAppContext().getCacheDir() + File.separator + "." + "mob_analysis_ad_event";
                logPathAb = BEvent.getAppContext().getCacheDir() + File.separator + "." + "mob_analysis_ad_ab_event";
            } catch (Exception ec) {
                LOG.e("getCacheDir fail", ec);
            }
        }
    }

    public static boolean isAdTopic(EventConfig config) {
        // True only for the AB ad topic combined with one of two listed channel ids; a null config
        // returns false before the channel is read.
        return config != null && LogTopics.TOPIC_AD_AB_EVENT.equals(config.getTopic()) && (PluginRely.getChannelId().equals("124297") || PluginRely.getChannelId().equals("124301"));
    }

    public static AdEventLogHelper getInstance() {
        if (instance == null) {
            synchronized (AdEventLogHelper.class) {
                if (instance == null) {
                    instance = new AdEventLogHelper();
                }
            }
        }
        return instance;
    }

    public static String findUuids(String text, EventConfig config) {
        // Empty text, a missing config or an empty topic all return an empty string and no count.
        if (TextUtils.isEmpty(text) || config == null || TextUtils.isEmpty(config.getTopic())) {
            LOG.I("findUUID", "return ");
            return "";
        }

        String regex = UUID_REGEX;
        String requestIdRegex = REQUEST_ID_REGEX;
        String requestFoldMarker = REQUEST_FOLD_MARKER;
        // The topic string is used as a regex separator, so each piece holds the text between two
        // occurrences of the topic.
        String[] lines = text.split(config.getTopic());
        int count = 0;
        StringBuilder idsAll = new StringBuilder();
        if (lines != null) {
            for (String line : lines) {
                if (line.contains(requestFoldMarker)) {
                    Pattern requestIdPattern = Pattern.compile(requestIdRegex);
                    Matcher requestIdMatcher = requestIdPattern.matcher(line);
                    // Only the first request_id in a chunk is taken, and group() appends the whole
                    // match, key and quotes included.
                    if (requestIdMatcher.find()) {
                        idsAll.append(requestIdMatcher.group()).append(System.lineSeparator());
                    }

                    idsAll.append("uuid:");
                    Pattern pattern = Pattern.compile(regex);
                    Matcher matcher = pattern.matcher(line);
                    // Every uuid in the chunk is appended followed by a comma, and count totals
                    // uuids across all chunks. Example: one matching chunk with two uuids gives a
                    // request_id line, then "uuid:a,b,", then "num:2".
                    while (matcher.find()) {
                        idsAll.append(matcher.group(1)).append(",");
                        count++;
                    }
                    idsAll.append(System.lineSeparator());
                }
            }
        }
        // The count suffix is added only when at least one uuid was found; matching chunks without
        // uuids still leave "uuid:" lines.
        if (count > 0) {
            idsAll.append("num:").append(count);
        }

        String ids = idsAll.toString();
        LOG.I("findUUID","num:" + count + ", string:" + ids);
        return ids;
    }

    /**
     * Builds the stream for the plain ad topic in logPath; the batch size is 5 records, files
     * under 5 KB count as small, and upload timing comes from ReportConfig.uploadIntervalMillis.
     */
    public EventConfig buildAdEventConfig() {
        return new EventConfig.Builder().setLogPath(logPath)
                .setCacheSize(CACHE_SIZE)
                .setTopic(LogTopics.TOPIC_AD_EVENT)
                .setMinFileSize(MIN_FILE_SIZE)
                .setMaxSingleFileSize(MAX_SINGLE_FILE_SIZE)
                .setDelayTime(ReportConfig.uploadIntervalMillis)
                .setScene(EventConfig.SCENE_AD_SHOW)
                .setDataType(EventConfig.DATA_AD_SHOW)
                .setUploadListener(new UploadListener() {
                    // Both callbacks only log and return true whether the upload succeeded or
                    // failed.
                    @Override
                    public boolean onSuccess() {
                        LOG.D(TAG, "upload adEvent success");
                        return true;
                    }

                    @Override
                    public boolean onFail() {
                        LOG.D(TAG, "upload adEvent fail");
                        return true;
                    }
                })
                .build();
    }

    /**
     * Same settings as buildAdEventConfig except the AB folder, topic, scene and data type.
     */
    public EventConfig buildAdAbEventConfig() {
        return new EventConfig.Builder().setLogPath(logPathAb)
                .setCacheSize(CACHE_SIZE)
                .setTopic(LogTopics.TOPIC_AD_AB_EVENT)
                .setMinFileSize(MIN_FILE_SIZE)
                .setMaxSingleFileSize(MAX_SINGLE_FILE_SIZE)
                .setDelayTime(ReportConfig.uploadIntervalMillis)
                .setScene(EventConfig.SCENE_AD_SHOW_AB)
                .setDataType(EventConfig.DATA_AD_SHOW_AB)
                .setUploadListener(new UploadListener() {
                    @Override
                    public boolean onSuccess() {
                        LOG.D(TAG, "upload adEvent success");
                        return true;
                    }

                    @Override
                    public boolean onFail() {
                        LOG.D(TAG, "upload adEvent fail");
                        return true;
                    }
                })
                .build();
    }


    /**
     * Always reports the plain ad topic, even though this class also builds the AB stream.
     */
    public String getTopic() {
        return LogTopics.TOPIC_AD_EVENT;
    }
}
