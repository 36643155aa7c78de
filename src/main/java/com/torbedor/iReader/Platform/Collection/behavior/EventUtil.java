package com.torbedor.iReader.Platform.Collection.behavior;

import androidx.collection.ArrayMap;

import com.torbedor.iReader.tools.Util;

/**
 * Helpers for the reader's behaviour events: the video-ad fields of a fee-page event, and the
 * chapter-reward exposure report.
 */
public class EventUtil {

    /**
     * Marks the event data as belonging to a video ad of the given ad type.
     */
    public static void addVideoParams(ArrayMap<String, String> data, String videoType) {
        if (data == null) {
            return;
        }
        data.put("ad_type", "video");
        data.put("video_type", videoType);
    }

    /**
     * Reports that the reader's chapter-reward entry showed, with the book, chapter, reading
     * progress and the entry's label (coins or chapter reward).
     */
    public static void reportChapterReward(String bookName, String bookId, String chapterIndex, String bookTag,
            float percent, String chapterId, String label) {
        EventMapData data = new EventMapData();
        data.page_type = "reading";
        data.page_name = bookName;
        data.page_key = bookId;
        data.block_type = "chapter_reward";
        data.block_name = label;
        data.block_id = chapterId;
        data.ext = new ArrayMap<>();
        data.ext.put("chapter_index", chapterIndex);
        data.ext.put("book_tg", bookTag);
        data.ext.put("percent", String.valueOf(percent));
        Util.showEvent(data);
    }
}
