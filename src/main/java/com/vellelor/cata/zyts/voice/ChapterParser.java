package com.vellelor.cata.zyts.voice;

import com.alibaba.fastjson.JSON;
import com.torbedor.iReader.voice.entity.MediaChapterItem;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Reads an audio book's chapter list, as the legacy chapter file holds it: a JSON array of
 * chapters, or an answer envelope with the array under body.chapterList.
 */
public class ChapterParser {

    private ChapterParser() {
    }

    /**
     * The chapters from index start on. Text that is neither form throws JSONException.
     */
    public static List<MediaChapterItem> parseChapters(String json, int start) throws JSONException {
        String text = json == null ? "" : json.trim();
        JSONArray array;
        if (text.startsWith("[")) {
            array = new JSONArray(text);
        } else {
            JSONObject body = new JSONObject(text).optJSONObject("body");
            array = body == null ? null : body.optJSONArray("chapterList");
            if (array == null) {
                throw new JSONException("no chapter list");
            }
        }
        List<MediaChapterItem> chapters = new ArrayList<>();
        for (int i = Math.max(0, start); i < array.length(); i++) {
            JSONObject item = array.optJSONObject(i);
            if (item != null) {
                chapters.add(JSON.parseObject(item.toString(), MediaChapterItem.class));
            }
        }
        return chapters;
    }
}
