package com.torbedor.iReader.task.gold2.bean;

import com.torbedor.iReader.DB.SPHelper;
import com.torbedor.iReader.tools.Util;

/**
 * A red-envelope task (types 30, detail page, and 31, chapter end): a title, a text, its settings and
 * state. After one is completed the same type shows again only once its interval (minutes, from the
 * extension) has passed; the completion time of each type is kept in the preferences.
 */
public class RedEnvelopesTask extends GoldTasknd {
    private static final String KEY_COMPLETE_TIME = "key_red_envelopes_complete_ts_";

    private String showName;
    private String content;
    private Extension extension;
    private SStatus sStatus;

    /** Records when a task of this type was last completed (ms). */
    public static void updateCompleteTaskTimeStamp(int type, long timeMillis) {
        SPHelper.getInstance().setLong(KEY_COMPLETE_TIME + type, timeMillis);
    }

    /** When a task of this type was last completed (ms), 0 when never. */
    public static long getCompleteTaskTimeStamp(int type) {
        return SPHelper.getInstance().getLong(KEY_COMPLETE_TIME + type, 0L);
    }

    /** The show interval in minutes. */
    public int getInterval() {
        return extension == null ? 0 : extension.getInterval();
    }

    /** Valid once the interval since the last completion of this type has passed. */
    @Override
    public boolean isValid() {
        long last = getCompleteTaskTimeStamp(getType());
        return Util.getServerTimeOrPhoneTime() - last >= getInterval() * 60 * 1000L;
    }

    public String getShowName() {
        return showName;
    }

    public void setShowName(String showName) {
        this.showName = showName;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public Extension getExtension() {
        return extension;
    }

    public void setExtension(Extension extension) {
        this.extension = extension;
    }

    public SStatus getSStatus() {
        return sStatus;
    }

    public void setStatus(SStatus status) {
        this.sStatus = status;
    }
}
