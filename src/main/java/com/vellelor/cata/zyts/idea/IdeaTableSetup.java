package com.vellelor.cata.zyts.idea;

import com.torbedor.iReader.DB.DBAdapter;

/**
 * Table paragrahIdea of the shelf database: the paragraph ideas that highlights carry, one row per
 * highlight (highlightId = highlight2.id). DBAdapter.queryHighLightMap reads it with the
 * highlights.
 */
public class IdeaTableSetup {

    public static final String TABLE_NAME = "paragrahIdea";

    private static final IdeaTableSetup instance = new IdeaTableSetup();

    private IdeaTableSetup() {
    }

    public static IdeaTableSetup getInstance() {
        return instance;
    }

    public String getTableName() {
        return TABLE_NAME;
    }

    public String getCreateTableSql() {
        return "create table if not exists " + TABLE_NAME + " ("
                + "id integer primary key autoincrement,"
                + "highlightId integer,"
                + "chapterId integer,"
                + "paragraphId real,"
                + "noteType integer,"
                + "isPrivate integer)";
    }

    public boolean createTable() {
        return DBAdapter.getInstance().createTB(getCreateTableSql());
    }
}
