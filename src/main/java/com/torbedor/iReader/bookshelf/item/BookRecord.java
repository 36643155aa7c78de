/*
 * A single book entry as exchanged in JSON: its id, name, author, cover, completion status,
 * chapter totals and an optional nested reading record. The annotated names set the JSON keys. The
 * hidden and bookType fields are left out of serialization and exist only in memory. Most other
 * properties also have plain getters and setters with no validation. The nested record keeps its
 * fields private and exposes them only through accessors.
 */
package com.torbedor.iReader.bookshelf.item;

import com.alibaba.fastjson.annotation.JSONField;

public class BookRecord {
    @JSONField(name = "author")
    public String author;
    @JSONField(name = "bookId")
    public int bookId;
    @JSONField(name = "pic")
    public String coverPic;

    @JSONField(name = "completeState")
    public String completeState;
    @JSONField(name = "lastChapterTime")
    public String lastChapterTime;
    @JSONField(name = "chapterCount")
    public int chapterCount;

    @JSONField(name = "bookName")
    public String bookName;

    /**
     * May be null when an entry carries no reading record, so callers of getReadRecord need to
     * check for null before using it.
     */
    @JSONField(name = "readRecord")
    public ReadRecord readRecord;

    /**
     * Not written to JSON, and false until something sets it.
     */
    @JSONField(serialize = false)
    public boolean hidden;

    /**
     * Starts at 1 for each new record and, like hidden, is left out of JSON output.
     */
    @JSONField(serialize = false)
    public int bookType = 1;

    public String getAuthor() {
        return this.author;
    }

    public int getBookId() {
        return this.bookId;
    }

    public String getCoverPic() {
        return this.coverPic;
    }

    public void setAuthor(String author) {
        this.author = author;
    }

    public void setBookId(int bookId) {
        this.bookId = bookId;
    }

    public void setBookName(String bookName) {
        this.bookName = bookName;
    }

    public ReadRecord getReadRecord() {
        return this.readRecord;
    }

    public void setCompleteState(String completeState) {
        this.completeState = completeState;
    }

    public void setLastChapterTime(String lastChapterTime) {
        this.lastChapterTime = lastChapterTime;
    }

    public void setChapterCount(int chapterCount) {
        this.chapterCount = chapterCount;
    }

    public String getLastChapterTime() {
        return this.lastChapterTime;
    }

    public int getChapterCount() {
        return this.chapterCount;
    }

    public String getBookName() {
        return this.bookName;
    }

    public void setReadRecord(ReadRecord readRecord) {
        this.readRecord = readRecord;
    }

    public String getCompleteState() {
        return this.completeState;
    }

    public void setCoverPic(String coverPic) {
        this.coverPic = coverPic;
    }

    /**
     * Reading progress within a book, with position and percent kept as the strings they arrive as
     * rather than parsed into numbers.
     */
    public static class ReadRecord {
        @JSONField(name = "chapter")
        private int chapter;
        /**
         * The JSON key is spelled readpostion, so changing it here would stop that value from
         * mapping.
         */
        @JSONField(name = "readpostion")
        private String position;
        @JSONField(name = "readpercent")
        private String percent;

        public int getChapter() {
            return this.chapter;
        }

        public String getPercent() {
            return this.percent;
        }

        public void setPosition(String position) {
            this.position = position;
        }

        public void setChapter(int chapter) {
            this.chapter = chapter;
        }

        public String getPosition() {
            return this.position;
        }

        public void setPercent(String percent) {
            this.percent = percent;
        }
    }
}
