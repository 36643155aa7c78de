/*
 * Holds the JSON key names, file suffixes and numeric limits used by the behavior report code. The
 * final constants never change. The plain static fields start at the same defaults as the
 * DEFAULT_* and UPLOAD_TIMER_MILLIS constants, and can be overwritten at run time, for example
 * from downloaded settings. ReportDataUtil.isDeviceAllowed reads allowedDevices, and uploading is
 * a shared flag.
 */
package com.torbedor.iReader.Platform.Collection.behavior.repair;

public class ReportConfig {
    public static final int DATA_VERSION = 20160624;
    public static final String DATA_FILE_SUFFIX = ".sjbd";
    public static final String ZIP_FILE_SUFFIX = ".iz";
    public static final String KEY_SESSIONS = "sessions";
    public static final String KEY_HEADER = "header";
    public static final String KEY_CLIENT_DATA = "clientData";
    public static final String KEY_EVENT_INFO = "eventInfo";
    public static final String KEY_PAGE_INFO = "pageInfo";
    public static final String KEY_SESSION_ID = "session_id";
    public static final String KEY_MESSAGE_SIZE = "messageSize";
    public static final String KEY_UPLOAD_TIME = "uploadTime";
    public static final String KEY_IMEI_COUNT = "imei_count_key";
    public static final String KEY_NETWORK_TYPE = "networkType";
    public static final String KEY_CLIENT_DATA_SIGN = "clientdatasign";
    public static final String KEY_IMEI = "imei_key";
    public static final String KEY_ALLOW_NETWORK_TYPE = "allownetworktype";
    public static final String UPLOAD_URL_KEY = "uploadUrl";
    public static final String KEY_UPLOAD_TIMER_MILLIS = "uploadtimermillis";
    public static final String KEY_SINGLE_UPLOAD_SIZE = "singleuploadsize";
    public static final String KEY_RESERVE_DAYS_LEGACY = "reservedays";
    public static final String KEY_RESERVE_DAYS = "reserveDays";
    public static final String KEY_UPLOAD_INTERVAL_TIME = "uploadintervaltime";
    public static final String KEY_UPLOAD_LOG_INTERVAL = "uploadLogInterval";
    public static final int STATUS_ENABLED = 1;
    /**
     * 900000 ms is 15 minutes, the same value as UPLOAD_TIMER_MILLIS, but this copy is mutable.
     */
    public static long uploadIntervalMillis = 900000L;
    public static int maxSessionCount = 100;
    public static int reserveDays = 30;
    /**
     * 307200 bytes is 300 × 1024, the same as DEFAULT_SINGLE_UPLOAD_SIZE.
     */
    public static long singleUploadSize = 307200;
    public static final long UPLOAD_TIMER_MILLIS = 900000L;
    public static final int DEFAULT_MAX_SESSIONS = 100;
    public static final long DEFAULT_SINGLE_UPLOAD_SIZE = 307200;
    public static final int DEFAULT_RESERVE_DAYS = 30;
    /**
     * Sentinel value that disables the device filter.
     */
    public static final String DEFAULT_DEVICE_FILTER = "-1";
    /**
     * While this equals "-1", isDeviceAllowed passes every device; any other value is read as a
     * comma-separated list of device keys.
     */
    public static String allowedDevices = DEFAULT_DEVICE_FILTER;
    /**
     * Starts false; nothing in this class sets it.
     */
    public static boolean uploading = false;
}
