/*
 * Data-access object for the audio recordings, written by hand in the form greenDAO 3.3.0 expects of a generated
 * DAO: DaoConfig reflects on TABLENAME and on the Properties class, whose ordinals are the column
 * positions. The key column is INTEGER PRIMARY KEY, so SQLite assigns the row id when an entity
 * with a null primaryId is inserted, and updateKeyAfterInsert puts it back on the entity; every
 * other column is nullable TEXT.
 */
package greenDao.db;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.sollario.hgpen.db.AudioTable;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.database.StandardDatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * Maps AudioTable entities to rows of the AudioTable table and back for greenDAO's AbstractDao.
 * Writes go through bindValues, which fills a prepared statement from the entity's sixteen
 * getters. Reads go through readKey and readEntity, which take the same sixteen columns from a
 * cursor starting at a given offset. createTable, Properties, bindValues and readEntity all depend
 * on one column order, PRIMARY_ID first and UPDATE_TIME last, so a column that is added or moved
 * must change in all four together.
 */
public class AudioTableDao extends AbstractDao<AudioTable, Long> {

    public static final String TABLENAME = "AudioTable";

    /**
     * Each Property's first argument is its ordinal, which must equal the column's position in
     * createTable and the offset added in readEntity; bindValues uses ordinal plus one, so MP3Path
     * at ordinal 5 is bound at parameter 6.
     */
    public static class Properties {
        public final static Property PrimaryId = new Property(0, Long.class, "primaryId", true, "PRIMARY_ID");
        public final static Property UserID = new Property(1, String.class, "userID", false, "USER_ID");
        public final static Property BookID = new Property(2, String.class, "bookID", false, "BOOK_ID");
        public final static Property PageID = new Property(3, String.class, "pageID", false, "PAGE_ID");
        public final static Property Name = new Property(4, String.class, "name", false, "NAME");
        public final static Property MP3Path = new Property(5, String.class, "mp3Path", false, "MP3_PATH");
        public final static Property Phonew = new Property(6, String.class, "phonew", false, "PHONEW");
        public final static Property Phoneh = new Property(7, String.class, "phoneh", false, "PHONEH");
        public final static Property Content = new Property(8, String.class, "content", false, "CONTENT");
        public final static Property IsDelete = new Property(9, String.class, "isDelete", false, "IS_DELETE");
        public final static Property Message = new Property(10, String.class, "message", false, "MESSAGE");
        public final static Property Remark = new Property(11, String.class, "remark", false, "REMARK");
        public final static Property Start = new Property(12, String.class, "start", false, "START");
        public final static Property End = new Property(13, String.class, "end", false, "END");
        public final static Property CreateTime = new Property(14, String.class, "createTime", false, "CREATE_TIME");
        public final static Property UpdateTime = new Property(15, String.class, "updateTime", false, "UPDATE_TIME");
    }

    public AudioTableDao(DaoConfig config) {
        super(config);
    }

    public AudioTableDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /**
     * With ifNotExists true, running this on a database that already holds the table does nothing;
     * with false, SQLite rejects the statement and execSQL throws.
     */
    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        db.execSQL("CREATE TABLE " + constraint + "\"AudioTable\" (" +
                "\"PRIMARY_ID\" INTEGER PRIMARY KEY ," + // 0: primaryId
                "\"USER_ID\" TEXT ," + // 1: userID
                "\"BOOK_ID\" TEXT ," + // 2: bookID
                "\"PAGE_ID\" TEXT ," + // 3: pageID
                "\"NAME\" TEXT ," + // 4: name
                "\"MP3_PATH\" TEXT ," + // 5: mp3Path
                "\"PHONEW\" TEXT ," + // 6: phonew
                "\"PHONEH\" TEXT ," + // 7: phoneh
                "\"CONTENT\" TEXT ," + // 8: content
                "\"IS_DELETE\" TEXT ," + // 9: isDelete
                "\"MESSAGE\" TEXT ," + // 10: message
                "\"REMARK\" TEXT ," + // 11: remark
                "\"START\" TEXT ," + // 12: start
                "\"END\" TEXT ," + // 13: end
                "\"CREATE_TIME\" TEXT ," + // 14: createTime
                "\"UPDATE_TIME\" TEXT" + // 15: updateTime
                ");");
    }

    /**
     * With ifExists false, dropping a table that is absent makes SQLite report an error; with true
     * that case is a no-op.
     */
    public static void dropTable(Database db, boolean ifExists) {
        db.execSQL("DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"AudioTable\"");
    }

    /**
     * Fills the statement AbstractDao prepares for inserts and updates; parameter n holds the
     * column at ordinal n minus one, in createTable's order.
     */
    @Override
    protected void bindValues(DatabaseStatement stmt, AudioTable entity) {
        // Statements are reused, so without this a null field would keep the value bound for the
        // previous entity instead of becoming SQL NULL.
        stmt.clearBindings();
        Long primaryId = entity.getPrimaryId();
        // A null primaryId is left unbound, so the insert writes NULL into the INTEGER PRIMARY KEY
        // column and SQLite chooses the row id itself.
        if (primaryId != null) {
            stmt.bindLong(1, primaryId);
        }
        String userID = entity.getUserID();
        if (userID != null) {
            stmt.bindString(2, userID);
        }
        String bookID = entity.getBookID();
        if (bookID != null) {
            stmt.bindString(3, bookID);
        }
        String pageID = entity.getPageID();
        if (pageID != null) {
            stmt.bindString(4, pageID);
        }
        String name = entity.getName();
        if (name != null) {
            stmt.bindString(5, name);
        }
        String mp3Path = entity.getMP3Path();
        if (mp3Path != null) {
            stmt.bindString(6, mp3Path);
        }
        String phonew = entity.getPhonew();
        if (phonew != null) {
            stmt.bindString(7, phonew);
        }
        String phoneh = entity.getPhoneh();
        if (phoneh != null) {
            stmt.bindString(8, phoneh);
        }
        String content = entity.getContent();
        if (content != null) {
            stmt.bindString(9, content);
        }
        String isDelete = entity.getIsDelete();
        if (isDelete != null) {
            stmt.bindString(10, isDelete);
        }
        String message = entity.getMessage();
        if (message != null) {
            stmt.bindString(11, message);
        }
        String remark = entity.getRemark();
        if (remark != null) {
            stmt.bindString(12, remark);
        }
        String start = entity.getStart();
        if (start != null) {
            stmt.bindString(13, start);
        }
        String end = entity.getEnd();
        if (end != null) {
            stmt.bindString(14, end);
        }
        String createTime = entity.getCreateTime();
        if (createTime != null) {
            stmt.bindString(15, createTime);
        }
        String updateTime = entity.getUpdateTime();
        if (updateTime != null) {
            stmt.bindString(16, updateTime);
        }
    }

    /**
     * Wraps the Android statement so both overloads share the one binding routine above.
     */
    @Override
    protected void bindValues(SQLiteStatement stmt, AudioTable entity) {
        bindValues(new StandardDatabaseStatement(stmt), entity);
    }

    /**
     * A NULL key column gives null, so a missing key stays distinct from a real id.
     */
    @Override
    protected Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset) ? null : cursor.getLong(offset);
    }

    /**
     * Builds a fresh entity and fills it through the three-argument readEntity, so the column
     * mapping lives in one place.
     */
    @Override
    protected AudioTable readEntity(Cursor cursor, int offset) {
        AudioTable entity = new AudioTable();
        readEntity(cursor, entity, offset);
        return entity;
    }

    /**
     * Field k is read from cursor column offset + k, so the mapping still works when other columns
     * come first; with offset 3, PAGE_ID is read at index 6. Each NULL column becomes a null
     * field, not an empty string.
     */
    @Override
    protected void readEntity(Cursor cursor, AudioTable entity, int offset) {
        entity.setPrimaryId(cursor.isNull(offset) ? null : cursor.getLong(offset));
        entity.setUserID(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setBookID(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setPageID(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setName(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setMP3Path(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setPhonew(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setPhoneh(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
        entity.setContent(cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8));
        entity.setIsDelete(cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9));
        entity.setMessage(cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10));
        entity.setRemark(cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11));
        entity.setStart(cursor.isNull(offset + 12) ? null : cursor.getString(offset + 12));
        entity.setEnd(cursor.isNull(offset + 13) ? null : cursor.getString(offset + 13));
        entity.setCreateTime(cursor.isNull(offset + 14) ? null : cursor.getString(offset + 14));
        entity.setUpdateTime(cursor.isNull(offset + 15) ? null : cursor.getString(offset + 15));
    }

    /**
     * For an INTEGER PRIMARY KEY column the SQLite row id is the PRIMARY_ID value itself, so
     * writing it back lets a later update or delete of the same object find its row.
     */
    @Override
    protected Long updateKeyAfterInsert(AudioTable entity, long rowId) {
        entity.setPrimaryId(rowId);
        return rowId;
    }

    /**
     * Returns null both for a null entity and for one that has not been inserted.
     */
    @Override
    protected Long getKey(AudioTable entity) {
        return entity != null ? entity.getPrimaryId() : null;
    }

    /**
     * Unlike getKey, this has no null check, so the entity must not be null; false means no row
     * has been written for it yet.
     */
    @Override
    protected boolean hasKey(AudioTable entity) {
        return entity.getPrimaryId() != null;
    }

    /**
     * true lets AbstractDao fill an existing entity in place through readEntity(cursor, entity,
     * offset), not only create new ones.
     */
    @Override
    protected boolean isEntityUpdateable() {
        return true;
    }
}
