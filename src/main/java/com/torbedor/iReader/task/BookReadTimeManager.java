/*
 * Keeps a running reading-time total for each book and user pair in one shared instance, persisted
 * as a single preference string. The constructor loads that string once through parseRecords. Each
 * addReadTime or setReadTime updates or creates the matching record, moves it to the end of the
 * list and rewrites the string through saveRecords. Records are stored as bookId_userName_readTime
 * and joined by commas. Only the last ten in the list are written, so older records disappear on
 * the next load.
 */
package com.torbedor.iReader.task;

import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.torbedor.iReader.DB.SPHelperTemp;
import com.torbedor.iReader.tools.Util;

import java.util.ArrayList;
import java.util.List;

public class BookReadTimeManager {
    /**
     * The most recently changed record is last. Only the saved copy is trimmed to ten, not this
     * in-memory list.
     */
    private List<ReadTimeRecord> records;
    private static final int MAX_RECORDS = 10;
    /**
     * volatile, so the double-checked locking in getInstance does not publish a half-built
     * instance.
     */
    private static volatile BookReadTimeManager instance;

    private BookReadTimeManager() {
        loadRecords();
    }

    public static BookReadTimeManager getInstance() {
        if (instance == null) {
            synchronized (BookReadTimeManager.class) {
                if (instance == null) {
                    instance = new BookReadTimeManager();
                }
            }
        }
        return instance;
    }

    /**
     * A linear search that must match both keys. TextUtils.equals treats two nulls as equal.
     */
    private ReadTimeRecord findRecord(String bookId, String userName) {
        if (Util.isEmpty(records)) {
            return null;
        }
        for (int i = 0; i < records.size(); i++) {
            ReadTimeRecord record = records.get(i);
            if (record != null
                    && TextUtils.equals(bookId, record.getBookId())
                    && TextUtils.equals(userName, record.getUserName())) {
                return record;
            }
        }
        return null;
    }

    /**
     * An empty list returns before writing, so the stored string keeps its old value. With 12
     * records the loop starts at index 2 and writes the last 10, each through toString.
     */
    private void saveRecords() {
        if (Util.isEmpty(records)) {
            return;
        }
        int i = 0;
        if (records.size() > MAX_RECORDS) {
            i = records.size() - MAX_RECORDS;
        }
        StringBuilder sb = new StringBuilder();
        for (; i < records.size(); i++) {
            ReadTimeRecord record = records.get(i);
            if (record != null) {
                sb.append(record);
                if (i != records.size() - 1) {
                    sb.append(",");
                }
            }
        }
        SPHelperTemp.getInstance().setString("sp_key_user_book_total_read_time", sb.toString());
    }

    /**
     * Neither bookId nor userName may contain "_" or ",". Otherwise the split in parseRecord or
     * parseRecords breaks the record apart, and it is dropped on reload.
     */
    public static String serializeRecord(ReadTimeRecord record) {
        if (record == null) {
            return "";
        }
        return record.getBookId()
                + "_" + record.getUserName()
                + "_" + record.getReadTime();
    }

    /**
     * parseRecords returns null for an empty string, so an empty list is substituted to keep
     * records non-null.
     */
    private void loadRecords() {
        records = parseRecords(SPHelperTemp.getInstance().getString("sp_key_user_book_total_read_time", ""));
        if (records == null) {
            records = new ArrayList<ReadTimeRecord>();
        }
    }

    /**
     * For example, "12_alice_90" gives book 12, user alice, time 90. A wrong part count or a
     * non-numeric time gives null.
     */
    public static ReadTimeRecord parseRecord(String str) {
        if (TextUtils.isEmpty(str)) {
            return null;
        }
        String[] strs = str.split("_");
        if (strs.length != 3) {
            return null;
        }
        String bookId = strs[0];
        String userName = strs[1];
        long readTime;
        try {
            readTime = Long.parseLong(strs[2]);
        } catch (NumberFormatException e) {
            return null;
        }
        return new ReadTimeRecord(bookId, userName, readTime);
    }

    /**
     * Entries that parseRecord rejects are skipped, so one bad entry does not discard the whole
     * list.
     */
    public static List<ReadTimeRecord> parseRecords(String str) {
        if (TextUtils.isEmpty(str)) {
            return null;
        }
        String[] strs = str.split(",");
        if (Util.isEmpty(strs)) {
            return null;
        }
        List<ReadTimeRecord> list = new ArrayList<ReadTimeRecord>();
        for (String s : strs) {
            ReadTimeRecord record = parseRecord(s);
            if (record != null) {
                list.add(record);
            }
        }
        return list;
    }

    /**
     * The increment is divided by 1000 with integer division: 2500 adds 2, and the remainder is
     * lost. The record is removed and re-added so it moves to the end, where the ten-record save
     * keeps it.
     */
    public void addReadTime(String bookId, String userName, long readTime) {
        if (TextUtils.isEmpty(bookId)) {
            return;
        }
        if (TextUtils.isEmpty(userName)) {
            return;
        }
        readTime = readTime / 1000;
        ReadTimeRecord record = findRecord(bookId, userName);
        if (record == null) {
            record = new ReadTimeRecord(bookId, userName, readTime);
        } else {
            record.setReadTime(record.getReadTime() + readTime);
            records.remove(record);
        }
        records.add(record);
        saveRecords();
    }

    /**
     * Unlike addReadTime, the value is used undivided and can only raise an existing total, never
     * lower it.
     */
    public void setReadTime(String bookId, String userName, long readTime) {
        if (TextUtils.isEmpty(bookId)) {
            return;
        }
        if (TextUtils.isEmpty(userName)) {
            return;
        }
        ReadTimeRecord record = findRecord(bookId, userName);
        if (record == null) {
            record = new ReadTimeRecord(bookId, userName, readTime);
        } else {
            if (readTime > record.getReadTime()) {
                record.setReadTime(readTime);
            }
            records.remove(record);
        }
        records.add(record);
        saveRecords();
    }

    public long getReadTime(String bookId, String userName) {
        if (Util.isEmpty(records)) {
            return 0;
        }
        ReadTimeRecord record = findRecord(bookId, userName);
        if (record == null) {
            return 0;
        }
        return record.getReadTime();
    }

    /**
     * A mutable entry. saveRecords relies on its toString to produce the stored form.
     */
    public static class ReadTimeRecord {
        private String bookId;
        private String userName;
        private long readTime;

        public ReadTimeRecord() {
        }

        public ReadTimeRecord(String bookId, String userName, long readTime) {
            this.bookId = bookId;
            this.userName = userName;
            this.readTime = readTime;
        }

        public void setBookId(String bookId) {
            this.bookId = bookId;
        }

        public String getBookId() {
            return bookId;
        }

        public void setUserName(String userName) {
            this.userName = userName;
        }

        public String getUserName() {
            return userName;
        }

        public void setReadTime(long readTime) {
            this.readTime = readTime;
        }

        public long getReadTime() {
            return readTime;
        }

        @Override
        @NonNull
        public String toString() {
            return serializeRecord(this);
        }
    }
}
