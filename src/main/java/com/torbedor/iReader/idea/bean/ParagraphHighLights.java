/*
 * Groups one paragraph's highlights by highlight id and answers questions about them: remark and
 * idea counts, privacy state, the joined remark text, and which highlight comes earliest. The
 * earliest highlight is cached in a field. delete clears that cache, and isEarliest rebuilds it by
 * comparing end positions with core.comparePosition. add updates the cache only when it is already
 * set. getLights returns the live map, so edits made through it bypass the cache.
 */
package com.torbedor.iReader.idea.bean;

import android.text.TextUtils;

import com.torbedor.iReader.JNI.core;
import com.torbedor.iReader.JNI.runtime.BookHighLight;
import com.torbedor.iReader.read.Book.BookItem;

import java.util.HashMap;
import java.util.Iterator;

public class ParagraphHighLights {
    /**
     * Null means the cache has not been computed yet.
     */
    private BookHighLight earliest; //当前段落最早的笔记
    public static final int STATE_EMPTY = 0; //空状态 段落没有任何笔记
    /**
     * Holds one entry per id, so adding a highlight with an existing id replaces the old entry.
     */
    private HashMap<Long, BookHighLight> lights = new HashMap<>(); // key 笔记id
    public static final int STATE_PRIVATE = 1; //段落中含有公开以外的笔记
    public static final int STATE_PUBLIC = 2;

    public void delete(BookHighLight light) {
        if (light == null) return;
        delete(light.id);
    }

    public void add(BookHighLight light) {
        if (light == null) return;
        lights.put(light.id, light);
        if (earliest == null) return;
        // A negative result means the new highlight ends before the cached one, so the new
        // highlight becomes the earliest.
        if (core.comparePosition(light.positionE, earliest.positionE) < 0) {
            earliest = light;
        }
    }

    public BookHighLight get(long id) {
        return lights != null ? lights.get(id) : null;
    }

    /**
     * 消息笔记进度的点评数量
     */
    public int countNotes() {
        int count = 0;
        if (lights == null || lights.size() == 0) return count;
        for (BookHighLight light : lights.values()) {
            if (light == null) continue;
            if (!TextUtils.isEmpty(light.remark)) {
                // Counts only remarks whose idea has noteType 2.
                if (light.mIdea != null && light.mIdea.noteType == 2) {
                    count++;
                }
            }
        }
        return count;
    }

    /**
     * When the cache is empty, it is seeded with the first highlight the iterator yields, then
     * replaced by any later highlight that has a remark and ends earlier. An empty map makes any
     * non-null highlight count as earliest. The final check compares end positions, so a different
     * highlight ending at the same spot also matches.
     */
    public boolean isEarliest(BookHighLight light) {
        if (light == null) return false;
        if (earliest != null) {
            return core.comparePosition(earliest.positionE, light.positionE) == 0;
        }

        if (lights == null || lights.size() <= 0) {
            return true;
        }
        Iterator<BookHighLight> iterator = lights.values().iterator();
        while (iterator.hasNext()) {
            if (earliest == null) {
                earliest = iterator.next();
            } else {
                BookHighLight next = iterator.next();
                if (!TextUtils.isEmpty(next.remark)) {
                    if (core.comparePosition(earliest.positionE, next.positionE) > 0) {
                        earliest = next;
                    }
                }
            }
        }
        return core.comparePosition(earliest.positionE, light.positionE) == 0;
    }

    /**
     * 消息想法进度的点评数量
     */
    public int countIdeas() {
        int count = 0;
        if (lights == null || lights.size() == 0) return count;
        for (BookHighLight light : lights.values()) {
            if (light == null) continue;
            if (!TextUtils.isEmpty(light.remark) && light.mIdea != null) {
                count++;
            }
        }
        return count;
    }

    public String joinRemarks() {
        if (lights == null || lights.size() == 0) return null;
        StringBuilder builder = new StringBuilder();
        for (BookHighLight light : lights.values()) {
            if (light == null) continue;
            if (!TextUtils.isEmpty(light.remark)) {
                builder.append(light.remark).append("\n");
            }
        }
        String s = builder.toString();
        // Drops the separator after the last remark, so remarks "a" and "b" become "a\nb"; when no
        // highlight has a remark, the result is an empty string rather than null.
        if (s.endsWith("\n")) s = s.substring(0, s.length() - 1);
        return s;
    }

    /**
     * Returns STATE_PRIVATE as soon as one highlight with a remark is private. Highlights without
     * remarks never affect the result, so a paragraph of bare highlights reports STATE_EMPTY.
     */
    public int getPrivacyState() {
        if (lights == null || lights.size() == 0) return STATE_EMPTY;
        boolean noRemark = true;
        for (BookHighLight light : lights.values()) {
            if (light == null) continue;
            if (!TextUtils.isEmpty(light.remark)) {
                if (light.isPrivate()) {
                    return STATE_PRIVATE;
                }
                noRemark = false;
            }
        }
        if (noRemark) return STATE_EMPTY;
        return STATE_PUBLIC;
    }

    public BookHighLight findByUnique(BookItem book, String unique) {
        if (lights == null || TextUtils.isEmpty(unique)) {
            return null;
        }
        for (BookHighLight light : lights.values()) {
            // Compares unique strings case-insensitively; the first match in map iteration order
            // is returned.
            if (unique.equalsIgnoreCase(light.getUnique())) {
                return light;
            }
        }
        return null;
    }

    public HashMap<Long, BookHighLight> getLights() {
        return lights;
    }

    public void delete(long id) {
        earliest = null;
        lights.remove(id);
    }
}
