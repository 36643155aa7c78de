/*
 * Stores download tasks in one SQLite table with one row per file path, whose FilePath column is
 * declared UNIQUE. The inner DbOperator owns the SQLiteDatabase and does every read and write, and
 * DatabaseHelper creates the table from createTableSql. loadAll is the only method here that opens
 * the database and rebuilds FileDownload objects into the caller's map, so save, updateStatus and
 * delete do nothing until it has run. Writes go through upsert, which inserts a full row for a new
 * path and otherwise updates only the changing columns. updateStatus also keeps the last status
 * written for each path in memory, so it can skip repeated writes.
 */
package com.torbedor.iReader.fileDownload;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;

import com.torbedor.iReader.app.IreaderApplication;
import com.torbedor.iReader.core.download.DOWNLOAD_INFO;
import com.torbedor.iReader.tools.StringUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;

import org.json.JSONObject;

/**
 * 数据库操作类
 */
public class FileDownloadDatabase {

    /**
     * Passed to DatabaseHelper. Raising it calls onUpgrade, which does nothing, so an existing
     * table keeps its old columns.
     */
    protected static final int TABLE_VERSION = 1;
    /**
     * The same name is used for the database file as well as the table.
     */
    protected static final String TABLE_NAME = "TBFileDownload";
    // 一般ID字段，自增
    private static final String COLUMN_ID = "id";
    // rowID
    private static final String COLUMN_ROW_ID = "_id";
    //  文件存储路径
    private static final String COLUMN_FILE_PATH = "FilePath";
    //  基础属性
    private static final String COLUMN_BASE = "Base";
    //  扩展属性
    private static final String COLUMN_EXT = "Ext";
    //   {@link DOWNLOAD_INFO}的 downloadStatus
    private static final String COLUMN_DOWNLOAD_STATUS = "DownloadStatus";
    //   下载文件名称
    private static final String COLUMN_DOWNLOAD_FILE_NAME = "DownloadFileName";
    //   下载文件的大小
    private static final String COLUMN_DOWNLOAD_FILE_SIZE = "DownloadFileSize";
    //  下载链接
    private static final String COLUMN_DOWNLOAD_URL = "DownloadURL";
    //  是否是自动下载
    private static final String COLUMN_AUTO_STATUS = "AutoStatus";
    //  下载任务添加时间
    private static final String COLUMN_EXT2 = "Ext2";
    // 是否是需要购买的
    private static final String COLUMN_EXT3 = "Ext3";
    private static final String COLUMN_EXT4 = "Ext4";
    private static final String COLUMN_EXT5 = "Ext5";
    private static final String COLUMN_EXT6 = "Ext6";
    private DbOperator operator;

    /**
     * Maps a file path to the download status last written through updateStatus. save leaves it
     * unchanged.
     */
    private LinkedHashMap<String, Integer> cacheStateLog = new LinkedHashMap<String, Integer>();

    protected FileDownloadDatabase() {
        operator = new DbOperator();
    }

    /**
     * Produces one statement, for example "create table if not exists TBFileDownload (id integer
     * primary key autoincrement,FilePath text UNIQUE,...,Ext6 text);". Because of "if not exists",
     * running it again on an existing table has no effect.
     */
    public static final String createTableSql() {
        ArrayList<ColumnDef> list_ = new ArrayList<ColumnDef>();
        list_.add(new ColumnDef(COLUMN_ID, "integer primary key autoincrement"));//主键
        list_.add(new ColumnDef(COLUMN_FILE_PATH, "text UNIQUE"));// 保存路径
        list_.add(new ColumnDef(COLUMN_BASE, "text"));//基本描述
        list_.add(new ColumnDef(COLUMN_EXT, "text"));//扩展信息
        list_.add(new ColumnDef(COLUMN_DOWNLOAD_STATUS, "integer"));//下载状态值
        list_.add(new ColumnDef(COLUMN_DOWNLOAD_FILE_NAME, "text"));//下载文件名称
        list_.add(new ColumnDef(COLUMN_DOWNLOAD_FILE_SIZE, "integer"));//下载文件总大小
        list_.add(new ColumnDef(COLUMN_DOWNLOAD_URL, "text"));//下载链接
        list_.add(new ColumnDef(COLUMN_AUTO_STATUS, "integer"));//是否属于自动下载
        list_.add(new ColumnDef(COLUMN_EXT2, "text"));//预留,任务创建时间
        list_.add(new ColumnDef(COLUMN_EXT3, "text"));//预留，是否需要购买才能下载,默认0标识不需要购买
        list_.add(new ColumnDef(COLUMN_EXT4, "text"));//预留
        list_.add(new ColumnDef(COLUMN_EXT5, "text"));//预留
        list_.add(new ColumnDef(COLUMN_EXT6, "text"));//预留

        StringBuilder builder = new StringBuilder();
        builder.append("create table if not exists ");
        builder.append(TABLE_NAME);
        builder.append(" (");
        int size = list_.size();
        for (int i = 0; i < size; i++) {
            ColumnDef col = list_.get(i);
            if (col == null) continue;
            builder.append(col.name);
            builder.append(" ");
            builder.append(col.type);
            // A comma goes after each column except the last one in the list.
            if (i != size - 1) {
                builder.append(",");
            }
        }
        builder.append(");");
        return builder.toString();
    }

    /**
     * 删除指定的filePath的下载任务
     */
    protected final synchronized boolean delete(String filePath) {
        // An empty path returns false without touching the database. Otherwise the result is true
        // only if a row was actually removed.
        if (StringUtil.isEmptyNull(filePath)) {
            return false;
        }
        if (operator != null) {
            return operator.delete(filePath);
        }
        return false;
    }

    /**
     * 更新任务的状态
     */
    public synchronized void updateStatus(FileDownload task) {
        // If the cached status for this path equals the task's current status, the method returns
        // without a write. For example, with "/a" cached as 2, a call at status 2 is skipped,
        // while a call at status 4 updates the cache to 4 and writes the row.
        if (task != null) {
            String path = task.mFileProperty.mDownload_INFO.filePathName;
            if (cacheStateLog.containsKey(path)) {
                int logStatus = cacheStateLog.get(path);
                if (logStatus == task.mFileProperty.mDownload_INFO.downloadStatus) {
                    return;
                }
            }
            // The cache is updated only while the database is open. A status seen while it is
            // closed is not recorded, so the next call with that status tries the write again.
            if (operator.isDatabaseOpen()) {
                cacheStateLog.put(path, task.mFileProperty.mDownload_INFO.downloadStatus);
            }
            // The whole row goes through upsert, not just the status column.
            operator.upsert(task);
        }
    }


    /**
     * 保存数据的下载状态
     */
    protected synchronized void save(FileDownload task) {
        // Unlike updateStatus, this method writes every time and does not check or update
        // cacheStateLog.
        if (task == null || operator == null) {
            return;
        }
        operator.upsert(task);
    }

    /**
     * 关闭数据库连接
     */
    public synchronized void close() {
        if (operator != null && operator.isDatabaseOpen()) {
            operator.close();
        }
    }

    /**
     * 加载所有下载任务
     */
    protected synchronized void loadAll(LinkedHashMap<String, FileDownload> cache) {
        Cursor c = null;
        try {
            // open catches its own failures. If it fails, queryAll returns null and the caller's
            // map is left unchanged.
            operator.open();
            c = operator.queryAll();
            if (c != null) {
                while (c.moveToNext()) {
                    FileDownload property = cursorToFileDownload(c);
                    // Rows that fail to convert come back as null and are skipped. The rest are
                    // keyed by their file path.
                    if (property != null) {
                        cache.put(property.mFileProperty.getFilePath(), property);
                    }
                }
            }
        } catch (Throwable tr) {
            tr.printStackTrace();
        } finally {
            // The cursor is closed in finally, even if conversion throws.
            if (c != null && !c.isClosed()) {
                c.close();
            }
        }

    }

    /**
     * 将游标当前行转换为下载任务，失败时返回null
     */
    private final FileDownload cursorToFileDownload(Cursor c) {
        // Any exception while reading or parsing the row makes this return null, so one bad row
        // drops only that task.
        FileDownload fileProperty = null;
        try {
            // The Base column holds JSON text, parsed below by FileDownloadInfor.toBaseProperty.
            final String base64 = c.getString(c.getColumnIndex(COLUMN_BASE));
            final String json = c.getString(c.getColumnIndex(COLUMN_EXT));
            final int autoStatus = c.getInt(c.getColumnIndex(COLUMN_AUTO_STATUS));
            // Only the stored value 1 counts as true. Any other number, including 0, means false.
            final boolean autoDownloadFlag = (autoStatus == 1);
            final int needBuy = c.getInt(c.getColumnIndex(COLUMN_EXT3));
            final boolean isNeedBuy = (needBuy == 1);
            final String startDownloadTime = c.getString(c.getColumnIndex(COLUMN_EXT2));

            FileDownloadInfor fileInfor = FileDownloadInfor.toBaseProperty(new JSONObject(base64));
            fileInfor.mAutoDownload = autoDownloadFlag;
            fileInfor.mNeedBuy = isNeedBuy;
            // An empty Ext column becomes an empty JSON object, so ExtraInfo.fromJson fills in its
            // defaults.
            JSONObject jsonObj = StringUtil.isEmpty(json) ? new JSONObject() : new JSONObject(json);
            fileInfor.mFileName = c.getString(c.getColumnIndex(COLUMN_DOWNLOAD_FILE_NAME));
            fileInfor.mDownloadURL = c.getString(c.getColumnIndex(COLUMN_DOWNLOAD_URL));
            int fileSize = c.getInt(c.getColumnIndex(COLUMN_DOWNLOAD_FILE_SIZE));
            int downloadStatus = c.getInt(c.getColumnIndex(COLUMN_DOWNLOAD_STATUS));
            String destFilePath = c.getString(c.getColumnIndex(COLUMN_FILE_PATH));
            // An empty stored path is rebuilt from the file name through FileDownloadConfig.
            if (StringUtil.isEmpty(destFilePath)) {
                destFilePath = FileDownloadConfig.getDownloadFullPath(fileInfor.mFileName);
            } else {
                boolean isValidFilePath = true;
                // Paths that contain this fixed string skip the readability check. For any other
                // path, an unreadable file resets the status to 0.
                if (!destFilePath.contains("com.vellelor.cata.zyts")) {
                    File verifyFile = new File(destFilePath);
                    isValidFilePath = verifyFile.canRead();
                }
                if (!isValidFilePath) {
                    downloadStatus = 0;
                }
            }

            ExtraInfo fileInforExt = ExtraInfo.fromJson(jsonObj);
            DOWNLOAD_INFO downloadInfo = new DOWNLOAD_INFO(destFilePath,
                    fileInfor.mDownloadURL, fileSize, fileInfor.isRange, true);

            // 状态1的任务恢复为状态2
            downloadInfo.downloadStatus = downloadStatus == 1
                    ? 2 : downloadStatus;
            fileInfor.mDownload_INFO = downloadInfo;
            fileInfor.mFileInforExt = fileInforExt;

            long now = System.currentTimeMillis();
            // Ext2 holds the start time as a long written by upsert. A null or empty value falls
            // back to the current time, and text that is not a number throws, which drops the row.
            fileInfor.mStartDownloadTime = (startDownloadTime == null || startDownloadTime
                    .equals("")) ? now : Long.parseLong(startDownloadTime);

            fileProperty = new FileDownload(fileInfor);
        } catch (Exception e) {
        }
        return fileProperty;
    }

    /**
     * Holds one column's name and SQL type, which createTableSql joins into the create statement.
     */
    private static final class ColumnDef {
        public String name, type;

        public ColumnDef(String name, String type) {
            this.name = name;
            this.type = type;
        }
    }

    /**
     * Each operation checks isDatabaseOpen first and then swallows SQL errors. Callers therefore
     * see false, null or no effect rather than an exception.
     */
    private class DbOperator {
        private SQLiteDatabase database;
        private DatabaseHelper helper;

        private boolean delete(String filePathName) {
            boolean deleteSuccess = false;
            try {
                if (database != null
                        && database.isOpen()
                        && database.delete(TABLE_NAME, COLUMN_FILE_PATH + " =?",
                        new String[]{filePathName}) > 0) {
                    deleteSuccess = true;
                }
            } catch (SQLiteException e) {
            }
            return deleteSuccess;
        }

        /**
         * Returns null while the database is closed. The caller owns the returned cursor and must
         * close it.
         */
        private Cursor queryAll() {
            return isDatabaseOpen() ? database.rawQuery("select * from " + TABLE_NAME,
                    null) : null;
        }

        /**
         * The existence check decides between an insert and an update. An insert writes every
         * column. An update rewrites only Ext, AutoStatus, DownloadStatus, DownloadFileSize and
         * Ext3, so Base, DownloadFileName, DownloadURL and Ext2 keep their values from the first
         * insert.
         */
        private void upsert(FileDownload fileProperty) {
            try {
                if (!isDatabaseOpen()) {
                    return;
                }
                if (fileProperty != null) {
                    ContentValues values = new ContentValues();
                    // A null ExtraInfo is stored as an empty string, which cursorToFileDownload
                    // reads back as an empty JSON object.
                    final String jsonExt = fileProperty.mFileProperty.mFileInforExt == null ? "" : fileProperty.mFileProperty.mFileInforExt
                            .toJson().toString();
                    if (!exists(fileProperty.mDownloadInfo.filePathName)) {
                        values.put(COLUMN_FILE_PATH,
                                fileProperty.mDownloadInfo.filePathName);
                        values.put(COLUMN_BASE,
                                fileProperty.mFileProperty.toBaseStr());
                        values.put(COLUMN_EXT, jsonExt);
                        values.put(COLUMN_AUTO_STATUS,
                                fileProperty.mFileProperty.mAutoDownload ? 1 : 0);
                        values.put(COLUMN_EXT2,
                                fileProperty.mFileProperty.mStartDownloadTime);
                        values.put(COLUMN_DOWNLOAD_FILE_NAME,
                                fileProperty.mFileProperty.mFileName);
                        values.put(COLUMN_DOWNLOAD_STATUS,
                                fileProperty.mFileProperty.mDownload_INFO.downloadStatus);
                        values.put(COLUMN_DOWNLOAD_FILE_SIZE,
                                fileProperty.mFileProperty.mDownload_INFO.fileTotalSize);
                        values.put(COLUMN_DOWNLOAD_URL,
                                fileProperty.mFileProperty.mDownloadURL);
                        values.put(COLUMN_EXT3,
                                fileProperty.mFileProperty.mNeedBuy ? 1 : 0);
                        database.insert(TABLE_NAME, null, values);
                    } else {
                        values.put(COLUMN_EXT, jsonExt);
                        values.put(COLUMN_AUTO_STATUS,
                                fileProperty.mFileProperty.mAutoDownload ? 1 : 0);
                        values.put(COLUMN_DOWNLOAD_STATUS,
                                fileProperty.mFileProperty.mDownload_INFO.downloadStatus);
                        values.put(COLUMN_DOWNLOAD_FILE_SIZE,
                                fileProperty.mFileProperty.mDownload_INFO.fileTotalSize);
                        values.put(COLUMN_EXT3, fileProperty.mFileProperty.mNeedBuy ? 1 : 0);
                        database.update(TABLE_NAME,
                                values,
                                FileDownloadDatabase.COLUMN_FILE_PATH + "= ?",
                                new String[]{fileProperty.mDownloadInfo.filePathName});
                    }

                }
            } catch (Exception e) {
            }
        }

        /**
         * Checks only whether a row with this FilePath is stored, without converting the row.
         */
        private boolean exists(String filePathName) {
            // Only the id column is queried, so no row is converted just to check for it. A closed
            // database or an SQLException gives false.
            if (!isDatabaseOpen()) {
                return false;
            }
            Cursor c = null;
            try {
                c = database.query(TABLE_NAME, new String[]{COLUMN_ID}, FileDownloadDatabase.COLUMN_FILE_PATH
                        + "=?", new String[]{filePathName}, null, null, null);
                return c.moveToFirst();
            } catch (SQLException e) {
                return false;
            } finally {
                if (c != null) c.close();
            }
        }

        /**
         * These methods lock the DbOperator instance, which is a different lock from the one the
         * outer class's synchronized methods use.
         */
        public synchronized boolean isDatabaseOpen() {
            return (database != null && database.isOpen());
        }

        public synchronized void ensureOpen() {
            if (!isDatabaseOpen()) {
                open();
            }
        }

        /**
         * Creates the helper on first use. The first getWritableDatabase call on a new database
         * file runs onCreate, which creates the table. Any Throwable is printed and swallowed,
         * leaving the database closed.
         */
        public synchronized void open() {
            if (helper == null) {
                helper = new DatabaseHelper();
            }
            try {
                if (database == null || !database.isOpen()) {
                    database = helper.getWritableDatabase();
                }
                ensureOpen();
            } catch (Throwable tr) {
                tr.printStackTrace();
            }
        }

        public synchronized void close() {
            if (isDatabaseOpen()) {
                database.close();
            }
        }
    }

    /**
     * Uses the application instance as its Context, with TABLE_NAME as the database file name and
     * TABLE_VERSION as the schema version.
     */
    private class DatabaseHelper extends SQLiteOpenHelper {

        private DatabaseHelper() {
            super(IreaderApplication.getInstance(), TABLE_NAME, null,
                    TABLE_VERSION);
        }

        /**
         * SQLiteOpenHelper calls this only when the database file is first created.
         */
        @Override
        public void onCreate(SQLiteDatabase db) {
            db.execSQL(createTableSql());
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVer, int newVer) {
        }

        @Override
        public void onDowngrade(SQLiteDatabase db, int oldVer, int newVer) {
        }
    }

}
