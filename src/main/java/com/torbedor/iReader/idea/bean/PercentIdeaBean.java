package com.torbedor.iReader.idea.bean;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * An idea written at a place in a chapter given as a fraction of the chapter (percent), not on a
 * highlight. Kept in table percentIdea (CloudAnnotationManager); sent to the cloud as a
 * "bookScaleNotes" entry.
 */
public class PercentIdeaBean extends LocalIdeaBean {

    private static final long serialVersionUID = 1L;

    public int chapterId;
    public double percent;
    /** Kept on this device only, not shown to others. */
    public boolean isPrivate;

    @Override
    public boolean isPrivate() {
        return isPrivate;
    }

    @Override
    public int getChapterId() {
        return chapterId;
    }

    @Override
    public double getGroupId() {
        return percent;
    }

    @Override
    public boolean isPercent() {
        return true;
    }

    @Override
    public int getIdeaType() {
        return 3;
    }

    @Override
    public int getUIType() {
        return getIdeaType();
    }

    @Override
    public JSONObject getJSONObject() throws JSONException {
        JSONObject json = new JSONObject();
        json.put("uniquecheck", unique);
        json.put("chapterId", chapterId);
        json.put("chaptername", chapterName);
        json.put("percent", percent);
        json.put("positionstart", positionS);
        json.put("positionend", positionE);
        json.put("summary", summary == null ? "" : summary);
        json.put("remark", remark == null ? "" : remark);
        json.put("marktime", style);
        return json;
    }
}
