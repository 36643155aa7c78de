/*
 * Groups the constants for trace upload: store names, retry and batch limits, and endpoint
 * strings. BASE_URL is taken once from the shared HTTP host lookup. The config and credential URLs
 * are built by appending fixed paths to BASE_URL, and the getters return these precomputed
 * strings.
 */
package com.torbedor.app.tech.trace;

import com.torbedor.app.net.api.HttpKt;
import com.torbedor.app.net.api.IHttp;

import org.jetbrains.annotations.NotNull;

/**
 * 链路追踪上报的统一配置。
 */
public final class TraceConfig {
    @NotNull
    public static final String TRACE_STORE_NAME = "eva_tech_trace";

    @NotNull
    public static final String BLACKLIST_STORE_NAME = "eva_tech_trace_blacklist";

    public static final int MAX_RETRIES = 3;
    public static final int SEND_MODE = 1;
    public static final int MAX_BATCH_SIZE = 10;

    /**
     * Computed during class initialization, so it and the URLs built from it keep whatever host
     * was returned at that moment.
     */
    @NotNull
    private static final String BASE_URL = HttpKt.getHttp().getHostPath(IHttp.Host.EVA);

    @NotNull
    private static final String CONFIG_URL = BASE_URL + "/settings_api/app_space/burying_point/get_config";

    @NotNull
    private static final String AKSK_URL = BASE_URL + "/api/sdk/sls/aksk";

    @NotNull
    public static final String LOG_PROJECT = "YOUR_SLS_PROJECT";

    @NotNull
    public static final String LOG_DATA_FILE_NAME = "sls_log_data.dat";

    @NotNull
    public static final String SLS_ENDPOINT = "https://cn-beijing.log.aliyuncs.com";

    @NotNull
    public static final String ACCESS_KEY_ID = "YOUR_ACCESS_KEY_ID";

    @NotNull
    public static final String ACCESS_KEY_SECRET = "YOUR_ACCESS_KEY_SECRET";

    public static final @NotNull String getConfigUrl() {
        return CONFIG_URL;
    }

    public static final @NotNull String getBaseUrl() {
        return BASE_URL;
    }

    public static final @NotNull String getAkskUrl() {
        return AKSK_URL;
    }
}
