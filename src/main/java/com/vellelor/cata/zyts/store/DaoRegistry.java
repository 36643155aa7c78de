/*
 * Creates one shared registry holding the database object and the DAOs for books and shelves. Each
 * DAO is kept both in a list in registration order and in a map keyed by entity class, so callers
 * can iterate all DAOs or fetch one by type.
 */
package com.vellelor.cata.zyts.store;

import com.vellelor.cata.zyts.entity.BookEntity;
import com.vellelor.cata.zyts.entity.ShelfEntity;
import com.vellelor.cata.zyts.db.SqlDatabase;
import com.vellelor.cata.zyts.dao.BookDao;
import com.vellelor.cata.zyts.dao.EntityDao;
import com.vellelor.cata.zyts.dao.ShelfDao;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class DaoRegistry {

    public List<EntityDao<? extends BookEntity>> daos;
    /**
     * Maps BookEntity.class and ShelfEntity.class to the same DAO objects held in the daos list.
     */
    public Map<Class<?>, EntityDao<? extends BookEntity>> daosByType;
    public SqlDatabase database;

    public BookDao bookDao;
    public ShelfDao shelfDao;

    public DaoRegistry() {
        this.daos = new LinkedList<>();
        this.daosByType = new HashMap<>();
        this.database = new SqlDatabase();

        // Each DAO is added to the list and the map together, so both views stay in step.
        bookDao = new BookDao();
        daos.add(bookDao);
        daosByType.put(BookEntity.class, bookDao);

        shelfDao = new ShelfDao();
        daos.add(shelfDao);
        daosByType.put(ShelfEntity.class, shelfDao);
    }

    /**
     * The instance is built on first access to this holder, which getInstance triggers, under the
     * JVM's class-initialisation locking.
     */
    public static class InstanceHolder {
        public static final DaoRegistry instance = new DaoRegistry();
    }

    public static DaoRegistry getInstance() {
        return InstanceHolder.instance;
    }

    public List<EntityDao<? extends BookEntity>> getDaos() {
        return daos;
    }

    public SqlDatabase getDatabase() {
        return database;
    }
}
