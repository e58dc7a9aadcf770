/*
 * Data-access object for the pages, written by hand in the form greenDAO 3.3.0 expects of a generated
 * DAO: DaoConfig reflects on TABLENAME and on the Properties class, whose ordinals are the column
 * positions. The key column is INTEGER PRIMARY KEY, so SQLite assigns the row id when an entity
 * with a null primaryId is inserted, and updateKeyAfterInsert puts it back on the entity; every
 * other column is nullable TEXT.
 */
package greenDao.db;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.sollario.hgpen.db.PageTable;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.database.StandardDatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * Maps PageTable entities to rows of an eighteen-column table through the hooks greenDAO's
 * AbstractDao calls. bindValues fills insert and update statements from the entity, readKey and
 * readEntity rebuild entities from cursor rows, and getKey, hasKey and updateKeyAfterInsert manage
 * the Long key. A column's position is written in four places that must agree: its Properties
 * ordinal, its place in createTable, its bind index and its cursor offset in readEntity. The bind
 * index is the ordinal plus one, since SQLite parameters start at 1. createTable and dropTable are
 * static so DaoMaster can run them with no DAO instance.
 */
public class PageTableDao extends AbstractDao<PageTable, Long> {

    /**
     * The table name quoted in createTable and dropTable must equal this constant, which greenDAO
     * uses when it builds its own statements.
     */
    public static final String TABLENAME = "PageTable";

    public static class Properties {
        /**
         * Arguments are ordinal, Java type, entity field name, key flag and column name; only
         * PrimaryId is flagged as key.
         */
        public final static Property PrimaryId = new Property(0, Long.class, "primaryId", true, "PRIMARY_ID");
        public final static Property BookID = new Property(1, String.class, "bookID", false, "BOOK_ID");
        public final static Property HandContent = new Property(2, String.class, "handContent", false, "HAND_CONTENT");
        public final static Property UserID = new Property(3, String.class, "userID", false, "USER_ID");
        public final static Property Message = new Property(4, String.class, "message", false, "MESSAGE");
        public final static Property PageNum = new Property(5, String.class, "pageNum", false, "PAGE_NUM");
        public final static Property UpdateTime = new Property(6, String.class, "updateTime", false, "UPDATE_TIME");
        public final static Property Screenshot = new Property(7, String.class, "screenshot", false, "SCREENSHOT");
        public final static Property Phoneh = new Property(8, String.class, "phoneh", false, "PHONEH");
        public final static Property Title = new Property(9, String.class, "title", false, "TITLE");
        public final static Property IsCollect = new Property(10, String.class, "isCollect", false, "IS_COLLECT");
        public final static Property CreateTime = new Property(11, String.class, "createTime", false, "CREATE_TIME");
        public final static Property Remark = new Property(12, String.class, "remark", false, "REMARK");
        /**
         * Column names such as this one must match createTable exactly, since greenDAO's own SQL
         * uses the names given here.
         */
        public final static Property AudioIDs = new Property(13, String.class, "audioIDs", false, "AUDIO_I_DS");
        public final static Property Phonew = new Property(14, String.class, "phonew", false, "PHONEW");
        public final static Property IsDelete = new Property(15, String.class, "isDelete", false, "IS_DELETE");
        public final static Property BookmarkIDs = new Property(16, String.class, "bookmarkIDs", false, "BOOKMARK_I_DS");
        /**
         * Content is the last column: ordinal 17, bound at index 18 and read at offset + 17; a new
         * column would take ordinal 18 in all four places.
         */
        public final static Property Content = new Property(17, String.class, "content", false, "CONTENT");
    }

    /**
     * Constructor without a session; DaoSession uses the one below, which ties the DAO to its
     * session.
     */
    public PageTableDao(DaoConfig config) {
        super(config);
    }

    public PageTableDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // With ifNotExists false, calling this on a database that already has PageTable makes
        // execSQL throw; DaoMaster.OpenHelper passes false from onCreate, which runs for a new
        // file.
        db.execSQL("CREATE TABLE " + constraint + "\"PageTable\" (" +
                "\"PRIMARY_ID\" INTEGER PRIMARY KEY ," + // 0: primaryId
                "\"BOOK_ID\" TEXT ," + // 1: bookID
                "\"HAND_CONTENT\" TEXT ," + // 2: handContent
                "\"USER_ID\" TEXT ," + // 3: userID
                "\"MESSAGE\" TEXT ," + // 4: message
                "\"PAGE_NUM\" TEXT ," + // 5: pageNum
                "\"UPDATE_TIME\" TEXT ," + // 6: updateTime
                "\"SCREENSHOT\" TEXT ," + // 7: screenshot
                "\"PHONEH\" TEXT ," + // 8: phoneh
                "\"TITLE\" TEXT ," + // 9: title
                "\"IS_COLLECT\" TEXT ," + // 10: isCollect
                "\"CREATE_TIME\" TEXT ," + // 11: createTime
                "\"REMARK\" TEXT ," + // 12: remark
                "\"AUDIO_I_DS\" TEXT ," + // 13: audioIDs
                "\"PHONEW\" TEXT ," + // 14: phonew
                "\"IS_DELETE\" TEXT ," + // 15: isDelete
                "\"BOOKMARK_I_DS\" TEXT ," + // 16: bookmarkIDs
                "\"CONTENT\" TEXT" + // 17: content
                ");");
    }

    /**
     * ifExists adds IF EXISTS so dropping a missing table does nothing; DevOpenHelper passes true.
     */
    public static void dropTable(Database db, boolean ifExists) {
        db.execSQL("DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"PageTable\"");
    }

    @Override
    protected void bindValues(DatabaseStatement stmt, PageTable entity) {
        // The statement is reused from row to row and null fields are not bound, so clearing first
        // is what makes a skipped index SQL NULL; without it, a page saved with a null title after
        // one titled "p1" would store "p1".
        stmt.clearBindings();
        Long primaryId = entity.getPrimaryId();
        if (primaryId != null) {
            stmt.bindLong(1, primaryId);
        }
        String bookID = entity.getBookID();
        if (bookID != null) {
            stmt.bindString(2, bookID);
        }
        String handContent = entity.getHandContent();
        if (handContent != null) {
            stmt.bindString(3, handContent);
        }
        String userID = entity.getUserID();
        if (userID != null) {
            stmt.bindString(4, userID);
        }
        String message = entity.getMessage();
        if (message != null) {
            stmt.bindString(5, message);
        }
        String pageNum = entity.getPageNum();
        if (pageNum != null) {
            stmt.bindString(6, pageNum);
        }
        String updateTime = entity.getUpdateTime();
        if (updateTime != null) {
            stmt.bindString(7, updateTime);
        }
        String screenshot = entity.getScreenshot();
        if (screenshot != null) {
            stmt.bindString(8, screenshot);
        }
        String phoneh = entity.getPhoneh();
        if (phoneh != null) {
            stmt.bindString(9, phoneh);
        }
        String title = entity.getTitle();
        if (title != null) {
            stmt.bindString(10, title);
        }
        String isCollect = entity.getIsCollect();
        if (isCollect != null) {
            stmt.bindString(11, isCollect);
        }
        String createTime = entity.getCreateTime();
        if (createTime != null) {
            stmt.bindString(12, createTime);
        }
        String remark = entity.getRemark();
        if (remark != null) {
            stmt.bindString(13, remark);
        }
        String audioIDs = entity.getAudioIDs();
        if (audioIDs != null) {
            stmt.bindString(14, audioIDs);
        }
        String phonew = entity.getPhonew();
        if (phonew != null) {
            stmt.bindString(15, phonew);
        }
        String isDelete = entity.getIsDelete();
        if (isDelete != null) {
            stmt.bindString(16, isDelete);
        }
        String bookmarkIDs = entity.getBookmarkIDs();
        if (bookmarkIDs != null) {
            stmt.bindString(17, bookmarkIDs);
        }
        String content = entity.getContent();
        if (content != null) {
            stmt.bindString(18, content);
        }
    }

    @Override
    protected void bindValues(SQLiteStatement stmt, PageTable entity) {
        // Wraps the Android statement so both overloads go through the one binding routine above.
        bindValues(new StandardDatabaseStatement(stmt), entity);
    }

    @Override
    protected Long readKey(Cursor cursor, int offset) {
        // Reads only the key column at offset, so greenDAO can look a row up in the identity scope
        // before building a whole entity.
        return cursor.isNull(offset) ? null : cursor.getLong(offset);
    }

    @Override
    protected PageTable readEntity(Cursor cursor, int offset) {
        // Creates an empty PageTable and fills it through the three-argument readEntity, so both
        // share one column mapping.
        PageTable entity = new PageTable();
        readEntity(cursor, entity, offset);
        return entity;
    }

    @Override
    protected void readEntity(Cursor cursor, PageTable entity, int offset) {
        // offset is the cursor index of PRIMARY_ID, and the page occupies offset through offset +
        // 17, so a nonzero offset lets the entity start after other columns in the same row; each
        // isNull check keeps SQL NULL as Java null.
        entity.setPrimaryId(cursor.isNull(offset) ? null : cursor.getLong(offset));
        entity.setBookID(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setHandContent(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setUserID(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setMessage(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setPageNum(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setUpdateTime(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setScreenshot(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
        entity.setPhoneh(cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8));
        entity.setTitle(cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9));
        entity.setIsCollect(cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10));
        entity.setCreateTime(cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11));
        entity.setRemark(cursor.isNull(offset + 12) ? null : cursor.getString(offset + 12));
        entity.setAudioIDs(cursor.isNull(offset + 13) ? null : cursor.getString(offset + 13));
        entity.setPhonew(cursor.isNull(offset + 14) ? null : cursor.getString(offset + 14));
        entity.setIsDelete(cursor.isNull(offset + 15) ? null : cursor.getString(offset + 15));
        entity.setBookmarkIDs(cursor.isNull(offset + 16) ? null : cursor.getString(offset + 16));
        entity.setContent(cursor.isNull(offset + 17) ? null : cursor.getString(offset + 17));
    }

    @Override
    protected Long updateKeyAfterInsert(PageTable entity, long rowId) {
        // Stores the row id SQLite assigned and returns it as the entity's key, so a later update
        // or delete of this object targets that row.
        entity.setPrimaryId(rowId);
        return rowId;
    }

    @Override
    protected Long getKey(PageTable entity) {
        // A null entity gives a null key instead of an exception.
        return entity != null ? entity.getPrimaryId() : null;
    }

    @Override
    protected boolean hasKey(PageTable entity) {
        // Only a non-null primaryId counts as having a key; a value of 0 counts too.
        return entity.getPrimaryId() != null;
    }

    @Override
    protected boolean isEntityUpdateable() {
        // true tells greenDAO it may write to the entity's fields, which is what allows
        // updateKeyAfterInsert to run after an insert.
        return true;
    }
}
