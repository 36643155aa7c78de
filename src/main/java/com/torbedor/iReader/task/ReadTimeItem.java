package com.torbedor.iReader.task;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * One stretch of reading: which book, on which day, for how long (seconds), and the book's format
 * and resource type, as the read-time records and the read-time upload carry it.
 */
public class ReadTimeItem {
    public String date;
    public String bookId;
    public String bookName;
    public String bookPath;
    public String format;
    public String resType;
    /** Seconds read. */
    public int time;

    public ReadTimeItem() {
    }

    public ReadTimeItem(Date readDate, String bookId, String bookName) {
        this.date = new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(readDate);
        this.bookId = bookId;
        this.bookName = bookName;
        // The read-time table keys rows by path; a book known only by id is keyed by its id.
        this.bookPath = bookId;
    }

    public String getBookId() {
        return bookId;
    }

    public String getBookName() {
        return bookName;
    }

    public String getBookPath() {
        return bookPath;
    }

    /** Seconds read, as text. */
    public String getReadTime() {
        return String.valueOf(time);
    }

    public void setDuration(int seconds) {
        this.time = seconds;
    }

    /** The book type code (see FileItem), kept as the format. */
    public void setTypeCode(String typeCode) {
        this.format = typeCode;
    }
}
