/*
 * Holds the fastjson-mapped data for a book's chapter activity: a list of tags, each with a title
 * and link, and one draw record with flags, an amount, chapter counters, an activity id, a
 * description and two lists of per-chapter gifts. The @JSONField names fix the JSON keys, so
 * renaming a Java field does not change what is read. ChapterFooterHelper parses a whole object of
 * this type from an insert-page reply body, and parses a bare DrawInfo from a gift-claim reply.
 */
package app.cache.book;

import com.alibaba.fastjson.annotation.JSONField;

import java.util.ArrayList;

/**
 * 书籍签到/抽奖活动数据模型。
 */
public class ChapterActInfo {

    /**
     * Read from the JSON key "tag", not "tags"; stays null when the key is absent, so
     * ChapterFooterHelper checks for null and a size above 0 before treating tags as reward data.
     */
    @JSONField(name = "tag") public ArrayList<BookTag> tags;

    /**
     * Read from the "chapterActInfo" key and null when the reply lacks it; ChapterFooterHelper
     * checks it for null before reading any draw data.
     */
    @JSONField(name = "chapterActInfo") public DrawInfo chapterActInfo;

    /** 单本书标签。 */
    public static class BookTag {
        @JSONField(name = "title") public String title;
        @JSONField(name = "url") public String url;

        public String getTitle() {
            return title;
        }

        public String getUrl() {
            return url;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public void setUrl(String url) {
            this.url = url;
        }
    }

    /** 活动抽奖信息。 */
    public static class DrawInfo {
        /**
         * Both flags read false when their keys are missing from the JSON.
         */
        @JSONField(name = "canThisBookDraw") public boolean canThisBookDraw;
        @JSONField(name = "canAllBookDraw") public boolean canAllBookDraw;
        /**
         * Reads 0 when the key is missing; PushDrawNotifier does nothing unless this is above 0.
         */
        @JSONField(name = "drawAmount") public int drawAmount;
        /**
         * Two lists of the same ChapterGift type read from different keys; PushDrawNotifier checks
         * chapterGifts, not this list.
         */
        @JSONField(name = "drawChapterList") public ArrayList<ChapterGift> drawChapterList;
        @JSONField(name = "chapterGifts") public ArrayList<ChapterGift> chapterGifts;
        @JSONField(name = "desc") public String desc;
        /**
         * Chapter counters read 0 when the JSON omits them.
         */
        @JSONField(name = "receivedChapter") public int receivedChapter;
        @JSONField(name = "readChapter") public int readChapter;
        @JSONField(name = "actId") public String actId;

        public boolean isCanThisBookDraw() {
            return canThisBookDraw;
        }

        public String getActId() {
            return actId;
        }

        public ArrayList<ChapterGift> getChapterGifts() {
            return chapterGifts;
        }

        public String getDesc() {
            return desc;
        }

        public int getDrawAmount() {
            return drawAmount;
        }

        public int getReadChapter() {
            return readChapter;
        }

        public ArrayList<ChapterGift> getDrawChapterList() {
            return drawChapterList;
        }

        public int getReceivedChapter() {
            return receivedChapter;
        }

        public boolean isCanAllBookDraw() {
            return canAllBookDraw;
        }

        public void setActId(String actId) {
            this.actId = actId;
        }

        public void setCanAllBookDraw(boolean canAllBookDraw) {
            this.canAllBookDraw = canAllBookDraw;
        }

        public void setCanThisBookDraw(boolean canThisBookDraw) {
            this.canThisBookDraw = canThisBookDraw;
        }

        public void setDesc(String desc) {
            this.desc = desc;
        }

        public void setChapterGifts(ArrayList<ChapterGift> chapterGifts) {
            this.chapterGifts = chapterGifts;
        }

        public void setDrawAmount(int drawAmount) {
            this.drawAmount = drawAmount;
        }

        public void setDrawChapterList(ArrayList<ChapterGift> drawChapterList) {
            this.drawChapterList = drawChapterList;
        }

        public void setReceivedChapter(int receivedChapter) {
            this.receivedChapter = receivedChapter;
        }

        public void setReadChapter(int readChapter) {
            this.readChapter = readChapter;
        }
    }

    /** 章节礼物。 */
    public static class ChapterGift {
        /**
         * Pairs a chapter number with an amount; both read 0 when their keys are missing.
         */
        @JSONField(name = "amount") public int amount;
        @JSONField(name = "chapter") public int chapter;

        public int getAmount() {
            return amount;
        }

        public int getChapter() {
            return chapter;
        }

        public void setAmount(int amount) {
            this.amount = amount;
        }

        public void setChapter(int chapter) {
            this.chapter = chapter;
        }
    }

    public DrawInfo getChapterActInfo() {
        return chapterActInfo;
    }

    public ArrayList<BookTag> getTags() {
        return tags;
    }

    public void setChapterActInfo(DrawInfo chapterActInfo) {
        this.chapterActInfo = chapterActInfo;
    }

    public void setTags(ArrayList<BookTag> tags) {
        this.tags = tags;
    }
}
