package com.torbedor.iReader.task.gold2.constant;

/** The gold task types, and which of them carry a nested reward config list. */
public class GoldTaskType {
    public static final int TYPE_CLICK = 16;
    public static final int TYPE_CHAPTER = 17;
    public static final int TYPE_READ_END_BUBBLE = 28;
    public static final int TYPE_READ_END_BUBBLE_STATUS = 29;
    public static final int TYPE_RED_ENVELOPES_DETAIL = 30;
    public static final int TYPE_RED_ENVELOPES_CHAPTER_END = 31;
    public static final int TYPE_POP = 999;

    /**
     * The chapter, click and pop-up tasks reward by steps listed in their "config"; the bubble and
     * red-envelope tasks carry their settings in "extension" instead.
     */
    public static boolean needConfigInfoTask(int type) {
        return type == TYPE_CLICK || type == TYPE_CHAPTER || type == TYPE_POP;
    }
}
