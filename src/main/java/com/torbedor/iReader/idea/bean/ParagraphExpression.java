package com.torbedor.iReader.idea.bean;

import android.util.SparseArray;

/**
 * The emoji reactions on one paragraph of a chapter: for each emoji how often readers picked it
 * and whether this reader did, and the emoji that is active (the reader's own, or the one the
 * chapter list reports).
 */
public class ParagraphExpression {

    /** The counts of one emoji on the paragraph. */
    public static class EmojiNum {
        public final int id;
        /** How many readers picked it. */
        public int clickNum;
        /** Above 0 where this reader picked it. */
        public int userNum;

        public EmojiNum(int id) {
            this.id = id;
        }
    }

    public int mBookId;
    public int mChapId;
    public int mParagraphId;
    public int mActiveEmojiId;
    private final SparseArray<EmojiNum> mEmojiNums = new SparseArray<>();

    /** The counts of emoji id, made (at zero) where none are kept yet. */
    public EmojiNum getEmojiNum(int id) {
        EmojiNum num = mEmojiNums.get(id);
        if (num == null) {
            num = new EmojiNum(id);
            mEmojiNums.put(id, num);
        }
        return num;
    }

    /** The counts of the active emoji; null where none is active. */
    public EmojiNum getActiveEmojiNum() {
        return mEmojiNums.get(mActiveEmojiId);
    }
}
