/*
 * Holds one DAO per table, each with its own copy of the DaoConfig and an identity scope of the
 * requested type, so entities loaded in one session are cached per key until clear() is called.
 */
package greenDao.db;

import com.sollario.hgpen.db.AudioTable;
import com.sollario.hgpen.db.BookTable;
import com.sollario.hgpen.db.BookmarkTable;
import com.sollario.hgpen.db.PageTable;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.AbstractDaoSession;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.identityscope.IdentityScopeType;
import org.greenrobot.greendao.internal.DaoConfig;

import java.util.Map;

/**
 * Builds the four table DAOs for one session from the master's config map and registers each under
 * its entity class, so AbstractDaoSession's entity-typed calls such as insert or load reach the
 * right DAO. The constructor works in a fixed order: clone a config, give it its scope, then build
 * the DAO on it. Cloning leaves the shared configs in the map unchanged, so sessions never see one
 * another's cached entities.
 */
public class DaoSession extends AbstractDaoSession {

    private final DaoConfig bookTableDaoConfig;
    private final DaoConfig pageTableDaoConfig;
    private final DaoConfig audioTableDaoConfig;
    private final DaoConfig bookmarkTableDaoConfig;

    private final BookTableDao bookTableDao;
    private final PageTableDao pageTableDao;
    private final AudioTableDao audioTableDao;
    private final BookmarkTableDao bookmarkTableDao;

    public DaoSession(Database db, IdentityScopeType type,
                      Map<Class<? extends AbstractDao<?, ?>>, DaoConfig> daoConfigMap) {
        super(db);

        // With IdentityScopeType.Session each DAO caches entities by key, so two loads of the same
        // row return one object; with None nothing is cached.
        bookTableDaoConfig = daoConfigMap.get(BookTableDao.class).clone();
        bookTableDaoConfig.initIdentityScope(type);
        pageTableDaoConfig = daoConfigMap.get(PageTableDao.class).clone();
        pageTableDaoConfig.initIdentityScope(type);
        audioTableDaoConfig = daoConfigMap.get(AudioTableDao.class).clone();
        audioTableDaoConfig.initIdentityScope(type);
        bookmarkTableDaoConfig = daoConfigMap.get(BookmarkTableDao.class).clone();
        bookmarkTableDaoConfig.initIdentityScope(type);

        bookTableDao = new BookTableDao(bookTableDaoConfig, this);
        pageTableDao = new PageTableDao(pageTableDaoConfig, this);
        audioTableDao = new AudioTableDao(audioTableDaoConfig, this);
        bookmarkTableDao = new BookmarkTableDao(bookmarkTableDaoConfig, this);

        registerDao(BookTable.class, bookTableDao);
        registerDao(PageTable.class, pageTableDao);
        registerDao(AudioTable.class, audioTableDao);
        registerDao(BookmarkTable.class, bookmarkTableDao);
    }

    /**
     * Only the caches are emptied; rows in the database and entity objects already handed out are
     * untouched, and the next load builds fresh objects.
     */
    public void clear() {
        bookTableDaoConfig.clearIdentityScope();
        pageTableDaoConfig.clearIdentityScope();
        audioTableDaoConfig.clearIdentityScope();
        bookmarkTableDaoConfig.clearIdentityScope();
    }

    public BookTableDao getBookTableDao() {
        return bookTableDao;
    }

    public PageTableDao getPageTableDao() {
        return pageTableDao;
    }

    public AudioTableDao getAudioTableDao() {
        return audioTableDao;
    }

    public BookmarkTableDao getBookmarkTableDao() {
        return bookmarkTableDao;
    }
}
