/*
 * Singleton adapter for chapvote.db with two tables: failvote, keyed on bookId and chapter, and
 * chapVote, keyed on bookId and chapIndex. Their create statements come from buildFailVoteSql and
 * buildChapVoteSql. initDatabase chooses the database location by SD card availability, deletes
 * the copy at the other location, and opens through ChapVoteDBHelper into the inherited mDB.
 * init() forces a reopen, while reopen() and openDatabase() open only when needed. The table
 * methods use mDB directly and mostly swallow exceptions, so callers see null cursors or silent
 * no-ops. close() also clears the singleton, so the next getInstance() builds a new object.
 */
package com.torbedor.iReader.DB;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.torbedor.iReader.app.IreaderApplication;
import com.torbedor.iReader.app.PATH;
import com.torbedor.iReader.idea.bean.BaseDatabaseHelper;
import com.torbedor.iReader.tools.LOG;
import com.torbedor.iReader.tools.StorageUtil;
import com.torbedor.iReader.tools.Util;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class ChapVoteDatabase extends AbsDBAdapter {

    public static final String TABLE_FAIL_VOTE = "failvote";
    public static final String TABLE_CHAP_VOTE = "chapVote";
    public static final int DB_VERSION = 1;
    public static final String DATABASE_NAME = "chapvote.db";

    public static final String COLUMN_CHAPTER = "chapter";
    //const
    public static final String ID = "id";
    public static final String CHAP_INDEX = "chapIndex";
    public static final String BOOK_ID = "bookId";
    public static final String VOTE_COUNT = "voteCount";
    public static final String EXPIRE = "expire";
    public static final String IS_VOTED = "isVoted";
    public static final String IS_SHOW = "isShow";
    public static final String START_TIME = "startTime";

    /**
     * Replaced on every reopen in initDatabase; the database it opens is stored in mDB.
     */
    private BaseDatabaseHelper helper;
    /**
     * Reset to null by close(), so a closed object is not handed out again.
     */
    private static ChapVoteDatabase instance;


    /**
     * These hold the same strings as BOOK_ID and IS_VOTED, so rows written through buildValues
     * land in the same columns.
     */
    public static final String BOOK_ID_COPY ="bookId";
    public static final String IS_VOTED_FLAG ="isVoted";


    /**
     * Opens nothing; mDB stays null until init(), open() or reopen() runs.
     */
    private ChapVoteDatabase(){
    }

    /**
     * chapter and isVoted go in as strings to columns declared integer; SQLite's integer affinity
     * converts numeric-looking text on storage.
     */
    private ContentValues buildValues(String bookId,String chapter,String isVoted){
        ContentValues values = new ContentValues();
        values.put(BOOK_ID,bookId);
        values.put(COLUMN_CHAPTER, chapter);
        values.put(IS_VOTED_FLAG,isVoted);
        return values;
    }

    /**
     * Double-checked creation under the class lock. The returned object may still have a null mDB
     * until open(), init() or reopen() runs.
     */
    public static ChapVoteDatabase getInstance(){
        if(instance == null){
            synchronized(ChapVoteDatabase.class){
                if(instance == null)
                    instance = new ChapVoteDatabase();
            }
        }

        return instance;
    }

    /**
     * Unlike the base close(), this is not synchronized and also resets instance, but only when
     * mDB is set. Closing before any open leaves the singleton in place.
     */
    @Override
    public void close() {
        if (mDB != null) {
            mDB.close();
            instance = null;
        }
    }

    /**
     * Always rebuilds the helper and reopens, even when mDB is already open.
     */
    @Override
    public void init() {
        initDatabase(true);
    }

    /**
     * When forceReopen is true, this always reopens. When forceReopen is false, it opens only if
     * the file is missing or the database is not open.
     * The copy in the unused location is deleted first, so only one file survives: the external
     * dir when an SD card is available, and the app database path otherwise.
     */
    public void initDatabase(boolean forceReopen) {
        File unusedFile;
        File file;
        String databaseDir ;
        // databaseDir is passed to ChapVoteDBHelper. It is empty when no SD card is present, and
        // the file checked below is then the app database path.
        if(StorageUtil.isSDCardAvailable(false)){
            databaseDir =  PATH.getChapVoteDir();
            file = new File(databaseDir + DATABASE_NAME);
            // Only this branch guards getDatabasePath; if it fails, deleting the private copy is
            // skipped.
            try {
                unusedFile = IreaderApplication.getInstance().getDatabasePath(DATABASE_NAME);
            } catch (Exception e) {
                e.printStackTrace();
                unusedFile = null;
            }
        }else{
            databaseDir = "";
            file = IreaderApplication.getInstance().getDatabasePath(DATABASE_NAME);
            unusedFile = new File(PATH.getChapVoteDir() + DATABASE_NAME);
        }


        // Runs before the lock and the open, and the result of delete() is ignored.
        if (unusedFile != null && unusedFile.exists()) {
            unusedFile.delete();
        }

        // The lock makes the check and the reopen atomic per instance. An exception from the
        // helper is swallowed and leaves mDB unchanged.
        synchronized (this){
            if (!file.exists() || forceReopen || mDB == null || !mDB.isOpen()) {
                try {
                    helper = new ChapVoteDBHelper(databaseDir);
                    mDB = helper.openDatabase();
                } catch (Exception e) {
                }
            }
        }

    }

    /**
     * Opens only when the file is missing or mDB is null or closed.
     */
    public void reopen() {
        initDatabase(false);
    }

    /**
     * Produces "create table if not exists failvote (bookId integer,chapter integer,isVoted
     * integer,primary key (bookId,chapter));", so each book and chapter pair has at most one row.
     */
    public String buildFailVoteSql() {
        List<ColumnDef> defs = new ArrayList<>();
        defs.add(new ColumnDef(BOOK_ID,"integer"));
        defs.add(new ColumnDef(COLUMN_CHAPTER, "integer"));
        defs.add(new ColumnDef(IS_VOTED,"integer"));
        return this.generateCreateTableSql(TABLE_FAIL_VOTE, defs, BOOK_ID, COLUMN_CHAPTER);
    }

    /**
     * Uses the composite primary key bookId, chapIndex; startTime is the only text column.
     */
    public String buildChapVoteSql() {
        List<ColumnDef> defs = new ArrayList<>();
        defs.add(new ColumnDef(BOOK_ID,"integer"));
        defs.add(new ColumnDef(CHAP_INDEX, "integer"));
        defs.add(new ColumnDef(VOTE_COUNT,"integer"));
        defs.add(new ColumnDef(EXPIRE,"integer"));
        defs.add(new ColumnDef(IS_SHOW,"integer"));
        defs.add(new ColumnDef(START_TIME,"text"));
        defs.add(new ColumnDef(IS_VOTED,"integer"));
        return this.generateCreateTableSql(TABLE_CHAP_VOTE, defs, BOOK_ID, CHAP_INDEX);
    }



    /**
     * The delete followed by the insert acts as an upsert on the (bookId, chapter) key; without
     * the delete, the insert would hit the primary key. Any exception from either step is dropped.
     */
    public void saveFailVote(String bookId,String chapter,String isVoted){
        try {
            mDB.delete(TABLE_FAIL_VOTE, BOOK_ID+"=? and "+COLUMN_CHAPTER+"=?", new String[]{bookId, String.valueOf(chapter)});
            ContentValues values = buildValues(bookId,chapter,isVoted);
            mDB.insert(TABLE_FAIL_VOTE, null, values);
        }catch (Exception e){
        }
    }

    /**
     * Returns every failvote row, or null if the query throws; the caller must close the cursor.
     */
    public Cursor getFailVotes(){
        Cursor cursor = null;
        try{
            cursor = mDB.rawQuery("select * from "+TABLE_FAIL_VOTE,null);
        }catch (Exception e){
        }
        return cursor;
    }

    /**
     * Goes through the inherited query, so a null mDB yields null instead of an exception.
     */
    public Cursor getChapVote(String bookId, String chapIndex) {
        Cursor cursor = null;
        try {
            cursor = query(TABLE_CHAP_VOTE, null, BOOK_ID + "=? and " + CHAP_INDEX + "=?", new String[]{bookId, chapIndex}, null, null, null);

        } catch (Exception e) {
        }

        return cursor;
    }

    /**
     * Returns true only when the matching chapVote row has isVoted equal to 1. No row, any other
     * value or an error gives false. The cursor is closed here, unlike in the methods that return
     * cursors.
     */
    public boolean isVoted(String bookId, String chapIndex) {
        Cursor cursor = null;
        boolean flag = false;

        try {
            cursor = query(TABLE_CHAP_VOTE, null, BOOK_ID + "=? and " + CHAP_INDEX + "=?", new String[]{bookId, chapIndex}, null, null, null);
            if (cursor.moveToFirst()){
                if(cursor.getInt(cursor.getColumnIndex(IS_VOTED)) == 1){
                    flag = true;
                }
            }
        } catch (Exception e) {
            LOG.E("DB", e.toString());
        }finally {
            Util.close(cursor);
        }

        return flag;
    }


    /**
     * Reopens this object's database if needed, then returns this object's mDB.
     */
    public SQLiteDatabase openDatabase() {
        // If opening fails and no database was open before, mDB is still null and null is
        // returned.
        reopen();
        return mDB;
    }

    /**
     * Removes the single row for this (bookId, chapter) key; errors are ignored.
     */
    public void removeFailVote(String bookId,String chapter){
            try {
                mDB.delete(TABLE_FAIL_VOTE,  BOOK_ID+"=? and "+ COLUMN_CHAPTER+"=?", new String[]{bookId, chapter});
            }catch (Exception e){

            }
    }

    /**
     * Removes every chapVote row for the book. The inherited delete already catches its own
     * exceptions and returns 0.
     */
    public void deleteChapVotes(String bookId){
        try{
            delete(TABLE_CHAP_VOTE,BOOK_ID + "=? ",new String[]{bookId});

        }catch (Exception e){
            LOG.E("DB", e.toString());
        }
    }

    /**
     * Both bounds are inclusive: index1 3 and index2 5 return chapters 3, 4 and 5. The bounds are
     * bound as text and compared against the integer column after SQLite applies its numeric
     * affinity.
     */
    public Cursor getChapVotesInRange(String bookId,int index1,int index2){
        Cursor cursor = null;
        try{
            cursor = query(TABLE_CHAP_VOTE,null,BOOK_ID + "=? and " + CHAP_INDEX + " >= ? and " + CHAP_INDEX + " <= ?",
                    new String[]{bookId,String.valueOf(index1),String.valueOf(index2)},null,null,null);

        }catch (Exception e){

        }
        return cursor;
    }

    /**
     * Returns a one-row cursor whose column 0 holds the count. The integer bounds are written into
     * the SQL, while bookId is bound.
     */
    public Cursor countChapVotesInRange(String bookId,int index1,int index2){
        final String sql = "select count(*) from " + TABLE_CHAP_VOTE + " where " + BOOK_ID +
                " = ? and " + CHAP_INDEX + " >= " + index1 +" and " + CHAP_INDEX + " <= "+ index2;
        Cursor cursor = null;
        try{
            cursor = rawQuery(sql,new String[]{String.valueOf(bookId)});
        }catch (Exception e){

        }
        return cursor;
    }

    /**
     * Adds one placeholder per canceled chapter. For example, two entries give "delete from
     * failvote where bookId = ? and chapter in (?, ?)" with args bookId followed by the two
     * chapters.
     */
    public void deleteFailVotes(String bookId,List<String> canceled){
        StringBuilder sb = new StringBuilder();
        // bind values instead of concatenating them into the statement
        List<Object> args = new ArrayList<>();
        args.add(bookId);
        sb.append("(");
        for(int i=0;i<canceled.size();i++){
            if(i!=0)
                sb.append(", ");
            sb.append("?");
            args.add(canceled.get(i));
        }
        sb.append(")");
        final String sql = "delete from " + TABLE_FAIL_VOTE + " where " + BOOK_ID +
                " = ? and " + COLUMN_CHAPTER + " in " + sb.toString();
        try{
            mDB.execSQL(sql, args.toArray());
        }catch (Exception e){

        }
    }
    /**
     * Unlike the other readers, this has no try/catch and no null check, so a missing database
     * throws to the caller.
     */
    public Cursor getFailVotesByBook(String bookId) {
        return mDB. query(TABLE_FAIL_VOTE,
                null,BOOK_ID+"=?", new String[]{bookId}, null, null, null);
    }

    /**
     * Overrides the synchronized base version and drops its lock and logging, so anything init()
     * throws reaches the caller.
     */
    @Override
    public void open() {
        if (!isOpen()) {
            init();
        }
    }
}
