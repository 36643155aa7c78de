/*
 * Reads the percentIdea table in the shelf database that DBAdapter opens, and supplies the SQL
 * that createTable passes to DBAdapter.createTB. Every read goes through queryList, which sorts by
 * id and turns each row into a PercentIdeaBean with readIdea. queryPercentIdeaMap builds on
 * queryIdeas and groups the counts first by chapterId and then by percent. Nothing in this class
 * inserts or changes rows. The single instance is created when the class loads.
 */
package com.vellelor.cata.zyts.idea;

import android.database.Cursor;

import com.torbedor.iReader.DB.DBAdapter;
import com.torbedor.iReader.idea.bean.PercentIdeaBean;
import com.torbedor.iReader.idea.bean.PercentIdeaManager;
import com.torbedor.iReader.tools.Util;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Table percentIdea of the shelf database: the ideas written at a place in a chapter (PercentIdeaBean),
 * one row per idea, bookid being the book's booklist id.
 */
public class CloudAnnotationManager {

    public static final String TABLE_NAME = "percentIdea";

    private static final CloudAnnotationManager instance = new CloudAnnotationManager();

    private CloudAnnotationManager() {
    }

    public static CloudAnnotationManager getInstance() {
        return instance;
    }

    public String getTableName() {
        return TABLE_NAME;
    }

    public String getCreateTableSql() {
        // These column names have to match the names readIdea looks up. The marktime column is the
        // one readIdea copies into the style field.
        return "create table if not exists " + TABLE_NAME + " ("
                + "id integer primary key autoincrement,"
                + "bookid integer,"
                + "uniquecheck text,"
                + "chapterId integer,"
                + "chaptername text,"
                + "percent real,"
                + "positionstart text,"
                + "positionend text,"
                + "summary text,"
                + "remark text,"
                + "marktime integer,"
                + "floor integer,"
                + "isPrivate integer)";
    }

    public boolean createTable() {
        return DBAdapter.getInstance().createTB(getCreateTableSql());
    }

    private static PercentIdeaBean readIdea(Cursor c) {
        PercentIdeaBean idea = new PercentIdeaBean();
        // Columns are found by name, so their order in the table does not matter. A missing column
        // makes getColumnIndex return -1 and the getter throw, which queryList catches.
        idea.id = c.getLong(c.getColumnIndex("id"));
        idea.bookId = c.getLong(c.getColumnIndex("bookid"));
        idea.unique = c.getString(c.getColumnIndex("uniquecheck"));
        idea.chapterId = c.getInt(c.getColumnIndex("chapterId"));
        idea.chapterName = c.getString(c.getColumnIndex("chaptername"));
        idea.percent = c.getDouble(c.getColumnIndex("percent"));
        idea.positionS = c.getString(c.getColumnIndex("positionstart"));
        idea.positionE = c.getString(c.getColumnIndex("positionend"));
        idea.summary = c.getString(c.getColumnIndex("summary"));
        idea.remark = c.getString(c.getColumnIndex("remark"));
        idea.style = c.getLong(c.getColumnIndex("marktime"));
        idea.floor = c.getInt(c.getColumnIndex("floor"));
        // Any non-zero value counts as private.
        idea.isPrivate = c.getInt(c.getColumnIndex("isPrivate")) != 0;
        // A stored idea is already known to the cloud or waits in the sync lists.
        idea.needUpload = false;
        return idea;
    }

    private ArrayList<PercentIdeaBean> queryList(String selection, String[] args) {
        ArrayList<PercentIdeaBean> ideas = new ArrayList<>();
        Cursor cursor = null;
        try {
            // Passing null columns selects every column. Sorting by the autoincrement id returns
            // rows in insertion order.
            cursor = DBAdapter.getInstance().query(TABLE_NAME, null, selection, args, null, null, "id");
            while (cursor != null && cursor.moveToNext()) {
                ideas.add(readIdea(cursor));
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            Util.close(cursor);
        }
        return ideas;
    }

    /** The book's ideas, oldest first. */
    public ArrayList<PercentIdeaBean> queryIdeas(long bookId) {
        return queryList("bookid=?", new String[]{String.valueOf(bookId)});
    }

    public ArrayList<PercentIdeaBean> getPercentIdeas(long bookId) {
        return queryIdeas(bookId);
    }

    /** The idea with this row id, null when there is none. */
    public PercentIdeaBean query(Long id) {
        if (id == null) {
            return null;
        }
        // id is the primary key, so at most one row matches.
        ArrayList<PercentIdeaBean> ideas = queryList("id=?", new String[]{String.valueOf(id)});
        return ideas.isEmpty() ? null : ideas.get(0);
    }

    /** Counts of the book's ideas, as chapterId → percent → Counter (all, and private ones). */
    public HashMap<Integer, HashMap<Double, PercentIdeaManager.Counter>> queryPercentIdeaMap(long bookId) {
        HashMap<Integer, HashMap<Double, PercentIdeaManager.Counter>> counts = new HashMap<>();
        for (PercentIdeaBean idea : queryIdeas(bookId)) {
            HashMap<Double, PercentIdeaManager.Counter> items = counts.get(idea.chapterId);
            if (items == null) {
                items = new HashMap<>();
                counts.put(idea.chapterId, items);
            }
            // Percents are bucketed by exact Double equality, so values that differ only slightly
            // get separate counters. For example, ideas at (chapter 3, 0.5, private), (3, 0.5,
            // public) and (3, 0.75, public) give {3: {0.5: total 2 and private 1, 0.75: total 1
            // and private 0}}.
            PercentIdeaManager.Counter counter = items.get(idea.percent);
            if (counter == null) {
                counter = new PercentIdeaManager.Counter();
                items.put(idea.percent, counter);
            }
            counter.total++;
            if (idea.isPrivate()) {
                counter.privateTotal++;
            }
        }
        return counts;
    }
}
