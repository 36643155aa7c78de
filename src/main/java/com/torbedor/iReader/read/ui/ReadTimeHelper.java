package com.torbedor.iReader.read.ui;

import com.torbedor.iReader.DB.SPHelper;

/**
 * When the app asks the reader for a good rating (好评弹窗): once the reading time reaches a
 * quarter of an hour, and only until the rating dialog has been shown once.
 */
public class ReadTimeHelper {

    /** SPHelper flag: the rating dialog has been shown. */
    public static final String KEY_EVALUATION_SHOWN = "sp_key_evaluation_dialog_shown";

    /** The reading time (ms) after which the rating dialog may show. */
    public static final long EVALUATION_READ_TIME_MS = com.torbedor.iReader.sign.ReadTimeHelper.FIFTEEN_MINUTES_MS;

    /** readTimeMs: the reading time the caller was told of, in milliseconds. */
    public static boolean shouldShowEvaluation(Long readTimeMs) {
        if (readTimeMs == null || readTimeMs < EVALUATION_READ_TIME_MS) {
            return false;
        }
        return !SPHelper.getInstance().getBoolean(KEY_EVALUATION_SHOWN, false);
    }
}
