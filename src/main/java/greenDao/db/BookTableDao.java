/*
 * Data-access object for the notebooks, written by hand in the form greenDAO 3.3.0 expects of a generated
 * DAO: DaoConfig reflects on TABLENAME and on the Properties class, whose ordinals are the column
 * positions. The key column is INTEGER PRIMARY KEY, so SQLite assigns the row id when an entity
 * with a null primaryId is inserted, and updateKeyAfterInsert puts it back on the entity; every
 * other column is nullable TEXT.
 */
package greenDao.db;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.sollario.hgpen.db.BookTable;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.database.StandardDatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * Maps BookTable entities to rows of the BookTable table for greenDAO's AbstractDao. bindValues
 * turns an entity's nine fields into statement parameters for inserts and updates, and readEntity
 * turns a cursor row back into an entity. Properties, createTable, bindValues and readEntity share
 * one column order from PRIMARY_ID to IS_DELETE, with UPDATE_TIME placed before CREATE_TIME, so
 * any column change has to be made in all four.
 */
public class BookTableDao extends AbstractDao<BookTable, Long> {

    public static final String TABLENAME = "BookTable";

    /**
     * Ordinal n is column n in createTable, cursor column offset + n in readEntity and parameter n
     * + 1 in bindValues; Cover, at ordinal 5, is bound at parameter 6.
     */
    public static class Properties {
        public final static Property PrimaryId = new Property(0, Long.class, "primaryId", true, "PRIMARY_ID");
        public final static Property UserID = new Property(1, String.class, "userID", false, "USER_ID");
        public final static Property HavePages = new Property(2, String.class, "havePages", false, "HAVE_PAGES");
        public final static Property Name = new Property(3, String.class, "name", false, "NAME");
        public final static Property Remark = new Property(4, String.class, "remark", false, "REMARK");
        public final static Property Cover = new Property(5, String.class, "cover", false, "COVER");
        public final static Property UpdateTime = new Property(6, String.class, "updateTime", false, "UPDATE_TIME");
        public final static Property CreateTime = new Property(7, String.class, "createTime", false, "CREATE_TIME");
        public final static Property IsDelete = new Property(8, String.class, "isDelete", false, "IS_DELETE");
    }

    public BookTableDao(DaoConfig config) {
        super(config);
    }

    public BookTableDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /**
     * With ifNotExists false, SQLite rejects the statement when the table already exists.
     */
    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        db.execSQL("CREATE TABLE " + constraint + "\"BookTable\" (" +
                "\"PRIMARY_ID\" INTEGER PRIMARY KEY ," + // 0: primaryId
                "\"USER_ID\" TEXT ," + // 1: userID
                "\"HAVE_PAGES\" TEXT ," + // 2: havePages
                "\"NAME\" TEXT ," + // 3: name
                "\"REMARK\" TEXT ," + // 4: remark
                "\"COVER\" TEXT ," + // 5: cover
                "\"UPDATE_TIME\" TEXT ," + // 6: updateTime
                "\"CREATE_TIME\" TEXT ," + // 7: createTime
                "\"IS_DELETE\" TEXT" + // 8: isDelete
                ");");
    }

    /**
     * ifExists true turns dropping an absent table into a no-op instead of an SQLite error.
     */
    public static void dropTable(Database db, boolean ifExists) {
        db.execSQL("DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"BookTable\"");
    }

    @Override
    protected void bindValues(DatabaseStatement stmt, BookTable entity) {
        // Without this, a field that is now null would keep the value bound for the previous
        // entity on the reused statement.
        stmt.clearBindings();
        Long primaryId = entity.getPrimaryId();
        // A null key stays unbound, so NULL is inserted into PRIMARY_ID and SQLite replaces it
        // with a fresh row id.
        if (primaryId != null) {
            stmt.bindLong(1, primaryId);
        }
        String userID = entity.getUserID();
        if (userID != null) {
            stmt.bindString(2, userID);
        }
        String havePages = entity.getHavePages();
        if (havePages != null) {
            stmt.bindString(3, havePages);
        }
        String name = entity.getName();
        if (name != null) {
            stmt.bindString(4, name);
        }
        String remark = entity.getRemark();
        if (remark != null) {
            stmt.bindString(5, remark);
        }
        String cover = entity.getCover();
        if (cover != null) {
            stmt.bindString(6, cover);
        }
        String updateTime = entity.getUpdateTime();
        if (updateTime != null) {
            stmt.bindString(7, updateTime);
        }
        String createTime = entity.getCreateTime();
        if (createTime != null) {
            stmt.bindString(8, createTime);
        }
        String isDelete = entity.getIsDelete();
        if (isDelete != null) {
            stmt.bindString(9, isDelete);
        }
    }

    @Override
    protected void bindValues(SQLiteStatement stmt, BookTable entity) {
        bindValues(new StandardDatabaseStatement(stmt), entity);
    }

    @Override
    protected Long readKey(Cursor cursor, int offset) {
        // A NULL key column gives null, keeping it distinct from id 0.
        return cursor.isNull(offset) ? null : cursor.getLong(offset);
    }

    @Override
    protected BookTable readEntity(Cursor cursor, int offset) {
        BookTable entity = new BookTable();
        readEntity(cursor, entity, offset);
        return entity;
    }

    /**
     * Field n comes from cursor column offset + n; with offset 0, COVER is index 5 and IS_DELETE
     * is index 8. NULL columns give null fields.
     */
    @Override
    protected void readEntity(Cursor cursor, BookTable entity, int offset) {
        entity.setPrimaryId(cursor.isNull(offset) ? null : cursor.getLong(offset));
        entity.setUserID(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setHavePages(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setName(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setRemark(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setCover(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setUpdateTime(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setCreateTime(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
        entity.setIsDelete(cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8));
    }

    @Override
    protected Long updateKeyAfterInsert(BookTable entity, long rowId) {
        // For an INTEGER PRIMARY KEY column the SQLite row id is the key, so storing it ties the
        // entity to its new row.
        entity.setPrimaryId(rowId);
        return rowId;
    }

    @Override
    protected Long getKey(BookTable entity) {
        return entity != null ? entity.getPrimaryId() : null;
    }

    @Override
    protected boolean hasKey(BookTable entity) {
        // Needs a non-null entity; a null primaryId means no row has been written for it.
        return entity.getPrimaryId() != null;
    }

    @Override
    protected boolean isEntityUpdateable() {
        // true lets AbstractDao refill an existing BookTable in place through readEntity(cursor,
        // entity, offset).
        return true;
    }
}
