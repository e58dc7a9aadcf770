/*
 * Entry point of the hand-written greenDAO 3.3.0 schema (greenDAO's generator is a Gradle plugin,
 * so these classes are written in the form it would produce). It registers the four DAOs, creates
 * and drops their tables and opens sessions. SCHEMA_VERSION stays 1: App resets the stored version
 * of an existing file to 1 before opening it, and DevOpenHelper drops every table on an upgrade.
 */
package greenDao.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import org.greenrobot.greendao.AbstractDaoMaster;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseOpenHelper;
import org.greenrobot.greendao.database.StandardDatabase;
import org.greenrobot.greendao.identityscope.IdentityScopeType;

public class DaoMaster extends AbstractDaoMaster {
    public static final int SCHEMA_VERSION = 1;

    public static void createAllTables(Database db, boolean ifNotExists) {
        BookTableDao.createTable(db, ifNotExists);
        PageTableDao.createTable(db, ifNotExists);
        AudioTableDao.createTable(db, ifNotExists);
        BookmarkTableDao.createTable(db, ifNotExists);
    }

    public static void dropAllTables(Database db, boolean ifExists) {
        BookTableDao.dropTable(db, ifExists);
        PageTableDao.dropTable(db, ifExists);
        AudioTableDao.dropTable(db, ifExists);
        BookmarkTableDao.dropTable(db, ifExists);
    }

    public DaoMaster(SQLiteDatabase db) {
        this(new StandardDatabase(db));
    }

    public DaoMaster(Database db) {
        super(db, SCHEMA_VERSION);
        registerDaoClass(BookTableDao.class);
        registerDaoClass(PageTableDao.class);
        registerDaoClass(AudioTableDao.class);
        registerDaoClass(BookmarkTableDao.class);
    }

    @Override
    public DaoSession newSession() {
        return new DaoSession(db, IdentityScopeType.Session, daoConfigMap);
    }

    @Override
    public DaoSession newSession(IdentityScopeType type) {
        return new DaoSession(db, type, daoConfigMap);
    }

    /**
     * Creates all tables when the database file is new (version 0).
     */
    public static abstract class OpenHelper extends DatabaseOpenHelper {
        public OpenHelper(Context context, String name) {
            super(context, name, SCHEMA_VERSION);
        }

        @Override
        public void onCreate(Database db) {
            createAllTables(db, false);
        }
    }

    /**
     * Drops and recreates all tables on an upgrade, so every stored row is lost then.
     */
    public static class DevOpenHelper extends OpenHelper {
        public DevOpenHelper(Context context, String name) {
            super(context, name);
        }

        @Override
        public void onUpgrade(Database db, int oldVersion, int newVersion) {
            dropAllTables(db, true);
            onCreate(db);
        }
    }
}
