/*
 * Looks up one book record by row id in the shared database taken from DaoRegistry, holding that
 * database's monitor for the whole query.
 */
package com.vellelor.cata.zyts.store;

import com.vellelor.cata.zyts.util.ListUtils;
import com.vellelor.cata.zyts.entity.BookRecord;
import com.vellelor.cata.zyts.db.SqlDatabase;

import java.util.List;

public class RecordDao {

    public SqlDatabase database;

    public BookRecord bookRecord;

    public RecordDao() {
        this.database = DaoRegistry.getInstance().getDatabase();
    }

    public static class InstanceHolder {
        public static final RecordDao instance = new RecordDao();
    }

    /**
     * Binds the id as a string, orders by _id descending with LIMIT 1, and returns null when
     * ListUtils reports the results empty, else the first row.
     */
    public BookRecord findById(long id) {
        synchronized (database) {
            List<BookRecord> results = database.query(" _id = ?", new String[]{String.valueOf(id)}, "_id DESC" + " LIMIT 1", database);
            if (ListUtils.isEmpty(results)) {
                return null;
            } else {
                return results.get(0);
            }
        }
    }
}
