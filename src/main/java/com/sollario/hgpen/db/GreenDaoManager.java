/*
 * Wraps the greenDAO data-access objects for books, pages, audio clips and bookmarks behind one
 * set of insert, query, update and delete calls. The constructor takes all four DAOs from the
 * shared session held by App, so every instance works on the same database, and that session must
 * exist before an instance is built. Most page and bookmark queries hide rows whose IsDelete
 * column is "1", while the book and audio loads apply no such filter. Two bookmark queries and one
 * page query use raw SQL and turn the returned Cursor into entity objects through the private
 * mapping helpers at the end of the class.
 */
package com.sollario.hgpen.db;

import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;

import com.sollario.hgpen.app.App;

import greenDao.db.AudioTableDao;
import greenDao.db.BookTableDao;
import greenDao.db.BookmarkTableDao;
import greenDao.db.PageTableDao;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.greendao.query.LazyList;
import org.greenrobot.greendao.query.QueryBuilder;

public class GreenDaoManager {

    private Context mContext;
    private PageTableDao pageTableDao;
    private AudioTableDao audioTableDao;
    private BookTableDao bookTableDao;
    private BookmarkTableDao bookmarkTableDao;

    /**
     * Each DAO is fetched once here and kept in a field, so later calls reuse these references
     * instead of asking App for the session again.
     */
    public GreenDaoManager(Context context) {
        this.mContext = context;
        bookTableDao = App.getDaoSession().getBookTableDao();
        pageTableDao = App.getDaoSession().getPageTableDao();
        audioTableDao = App.getDaoSession().getAudioTableDao();
        bookmarkTableDao = App.getDaoSession().getBookmarkTableDao();
    }

    public BookTableDao getBookTableDao() {
        return bookTableDao;
    }

    /**
     * Replaces the page DAO that every later page insert, query, update and delete on this
     * instance goes through; it assigns and returns nothing.
     */
    public void getPageTableDao(PageTableDao dao) {
        pageTableDao = dao;
    }

    public void addOneBookTable(BookTable bookTable) {
        bookTableDao.insert(bookTable);
    }
    public void addOnBookmarkTable(BookmarkTable bookmarkTable) {
        bookmarkTableDao.insert(bookmarkTable);
    }


    /**
     * insertInTx writes the whole list inside one transaction, so if one insert fails the
     * transaction is rolled back and none of the rows are kept.
     */
    public void addBookTableList(List<BookTable> bookTableList) {
        bookTableDao.insertInTx(bookTableList);
    }

    public void addOnePageTable(PageTable pageTable) {
        pageTableDao.insert(pageTable);
    }

    /**
     * Same single-transaction behaviour as addBookTableList, for pages.
     */
    public void addPageTableList(List<PageTable> pageTableList) {
        pageTableDao.insertInTx(pageTableList);
    }

    public void addOneAudioTable(AudioTable audioTable) {
        audioTableDao.insert(audioTable);
    }



    /**
     * Returns the books whose UserID matches, sorted by ascending PrimaryId; callers get an empty
     * ArrayList rather than null when nothing is found.
     */
    public List selectBookByUserId(String userId) {
        QueryBuilder query = bookTableDao.queryBuilder().where(
                BookTableDao.Properties.UserID.eq(userId)).orderAsc(BookTableDao.Properties.PrimaryId);
        if(query != null && query.list()!= null)
        return query.list();
        else
            return new ArrayList();
    }

    /**
     * unique() returns null when no book has this id and throws a DaoException if more than one
     * row matches.
     */
    public BookTable selectBookById(String bookId) {
        BookTable bookTable = bookTableDao.queryBuilder().where(
                BookTableDao.Properties.PrimaryId.eq(bookId)).unique();
        return bookTable;
    }

    /**
     * Loads every book row with no UserID or IsDelete filter.
     */
    public List selectAllBook() {
        return bookTableDao.loadAll();

    }

    /**
     * Pages of one book in ascending PrimaryId order; unlike the other page queries, this one also
     * returns rows marked deleted.
     */
    public List selectPageTableByBookId(String BookId) {
        return pageTableDao.queryBuilder().where(
                PageTableDao.Properties.BookID.eq(BookId)).orderAsc(PageTableDao.Properties.PrimaryId).list();
    }
    /**
     * CreateTime is held as text, so between compares strings and includes both bounds; the bounds
     * must use the same fixed-width format as the stored values, since an unpadded "9" sorts after
     * "10".
     */
    public List selectTimePage(String userId,String mStartDate,String mEndDate) {
        return pageTableDao.queryBuilder().where(
                PageTableDao.Properties.UserID.eq(userId),
                PageTableDao.Properties.IsDelete.notEq("1"),
                PageTableDao.Properties.CreateTime.between(mStartDate,mEndDate)).orderAsc(PageTableDao.Properties.PrimaryId).list();
    }

    /**
     * collect is matched as text against IsCollect, so callers must pass the same string form that
     * is stored in that column.
     */
    public List selectCollectPage(String userId,String collect) {
        return pageTableDao.queryBuilder().where(
                PageTableDao.Properties.UserID.eq(userId),
                PageTableDao.Properties.IsDelete.notEq("1"),
                PageTableDao.Properties.IsCollect.eq(collect)).orderAsc(PageTableDao.Properties.PrimaryId).list();
    }
    /**
     * All live pages of the user, in ascending PrimaryId order.
     */
    public List selectPageTableByUserId(String userId) {
        return pageTableDao.queryBuilder().where(
                PageTableDao.Properties.UserID.eq(userId),
                PageTableDao.Properties.IsDelete.notEq("1")).orderAsc(PageTableDao.Properties.PrimaryId).list();
    }

    /**
     * Matches on the primary key but also requires the row to be live, so a soft-deleted page
     * gives null.
     */
    public PageTable selectPageById(String pageId) {
        PageTable pageTable = pageTableDao.queryBuilder().where(
                PageTableDao.Properties.PrimaryId.eq(pageId),PageTableDao.Properties.IsDelete.notEq("1")).unique();
        return pageTable;
    }
    /**
     * pageId is compared with PageNum, not with PrimaryId; all four conditions are ANDed, and
     * unique() throws if two live pages of the same user and book share one number.
     */
    public PageTable selectPageByPageNum(String userID,String bookId, String pageId) {
        PageTable pageTable = pageTableDao.queryBuilder().where(
                PageTableDao.Properties.UserID.eq(userID),
                PageTableDao.Properties.IsDelete.notEq("1"),
                PageTableDao.Properties.BookID.eq(bookId),
                PageTableDao.Properties.PageNum.eq(pageId)).unique();
        return pageTable;
    }

    /**
     * Matches on PageNum alone across every book and user, so unique() throws as soon as two live
     * pages anywhere share the number.
     */
    public PageTable selectPageByPageOnlyNum(String pageNum) {
        PageTable pageTable = pageTableDao.queryBuilder().where(
                PageTableDao.Properties.IsDelete.notEq("1"),
                PageTableDao.Properties.PageNum.eq(pageNum)).unique();
        return pageTable;
    }
    /**
     *
     * 每本书的页码是唯一的，按 BookId 和 PageNum 查询
     */
    public PageTable selectByPageNum(String bookId, String phonePageNum ) {
        PageTable pageTable = pageTableDao.queryBuilder().where(
                PageTableDao.Properties.IsDelete.notEq("1"),
                PageTableDao.Properties.BookID.eq(bookId),
                PageTableDao.Properties.PageNum.eq(phonePageNum)).unique();
        return pageTable;
    }

    /**
     * All live pages, with no ordering applied.
     */
    public List selectAllPage() {
        return pageTableDao.queryBuilder().where(PageTableDao.Properties.IsDelete.notEq("1")).list();
    }

    /**
     * Returns the audio rows whose PageID equals the argument, in ascending PrimaryId order.
     */
    public List selectAudioTableByPageNum(String PageId) {
        return audioTableDao.queryBuilder().where(AudioTableDao.Properties.PageID.eq(PageId)).orderAsc(AudioTableDao.Properties.PrimaryId).list();
    }

    public List selectAllAudioTable() {
        return audioTableDao.loadAll();
    }


    /**
     * Looks up one audio row by primary key; deleted rows are included because no IsDelete
     * condition is applied.
     */
    public AudioTable selectAudioTableByVid(String VoiceId) {
        AudioTable audioTable = null;
        audioTable = audioTableDao.queryBuilder().where(
                AudioTableDao.Properties.PrimaryId.eq(VoiceId)).unique();
        return audioTable;
    }
    public List selectLazyAllPage() {
        LazyList<PageTable> lazyList = pageTableDao.queryBuilder().listLazy();
        lazyList.loadRemaining();
        lazyList.close();
        return lazyList;
    }
    /**
     * The id is set on the entity first because greenDAO's update finds the row by primary key and
     * then writes every column from the entity.
     */
    public void updateOneBook(BookTable bookTable,Long id) {
        bookTable.setPrimaryId(id);
        bookTableDao.update(bookTable);
    }
    public void updateOnePage(PageTable pageTable,Long id) {
        pageTable.setPrimaryId(id);
        pageTableDao.update(pageTable);
    }
    /**
     * Uses the key already on the entity, so its PrimaryId must be set before the call.
     */
    public void updatePageNull(PageTable pageTable) {
        pageTableDao.update(pageTable);
    }
    /**
     * Same key-then-update pattern as updateOneBook, for audio rows.
     */
    public void updateOneAudio(AudioTable audioTable,Long id) {
        audioTable.setPrimaryId(id);
        audioTableDao.update(audioTable);
    }
    public void updateAudioNull(long audioId) {
        AudioTable audioTable = new AudioTable();
        audioTable.setPrimaryId(audioId);
        audioTable.setIsDelete("1");
        audioTableDao.update(audioTable);
    }
    /**
     * Updates every page in one transaction; each entity must already carry its PrimaryId.
     */
    public void updatePages(List<PageTable> pageTable) {
        pageTableDao.updateInTx(pageTable);
    }

    /**
     * Hard delete: the row is removed, unlike the IsDelete flag that the queries filter on.
     */
    public void deleteBook(BookTable bookTable) {
        bookTableDao.delete(bookTable);
    }

    public void deletePage(PageTable pageTable) {
        pageTableDao.delete(pageTable);
    }
    /**
     * Removes the page row with this primary key outright.
     */
    public void deletePageByPageId(long pageId) {
        pageTableDao.deleteByKey(pageId);
    }
    /**
     * Removes the audio row with this primary key outright.
     */
    public void deleteAudioById(long audioId) {
        audioTableDao.deleteByKey(audioId);
    }

    /**
     * Returns the PrimaryId, as a string, of the audio row that has both this page id and this MP3
     * path, or an empty string when there is none; unique() throws if two rows share both values.
     */
    public String selectNewAudioLocal(String pageId, String local) {
        AudioTable audioTable = null;
        audioTable = audioTableDao.queryBuilder().where(
                AudioTableDao.Properties.PageID.eq(pageId),
                AudioTableDao.Properties.MP3Path.eq(local)).unique();
        if(audioTable != null&& audioTable.getPrimaryId()!= null)
        return String.valueOf(audioTable.getPrimaryId());
        else
            return "";
    }

    /**
     * The pageId is wrapped in commas and % and bound as a query argument instead of being pasted
     * into the SQL text; the result is the bookmarks with IsDelete 0 whose comma-separated
     * HavePageIDs list does not hold it (page 3 is not held by a list of 13).
     */
    public List<BookmarkTable> selectBookMarkTabByNotPageId(String pageId) {
        List<BookmarkTable> bookmarkTables = new ArrayList<>();
        String sql = "SELECT * FROM BookmarkTable pt WHERE ',' || " + BookmarkTableDao.Properties.HavePageIDs.columnName + " || ',' NOT  Like ? "
                + " AND " + BookmarkTableDao.Properties.IsDelete.columnName + " = 0 ";
        bookmarkTables = getBookBeanList(bookmarkTables,
                bookmarkTableDao.getDatabase().rawQuery(sql, new String[]{"%," + pageId + ",%"}));
        return bookmarkTables;
    }

    /**
     * Counterpart of the method above: it keeps the bookmarks with IsDelete 0 whose HavePageIDs
     * list does hold the pageId.
     */
    public List<BookmarkTable> selectBookMarkTabByPageId(String pageId) {
        List<BookmarkTable> bookmarkTables = new ArrayList<>();
        String sql = "SELECT * FROM BookmarkTable pt WHERE ',' || " + BookmarkTableDao.Properties.HavePageIDs.columnName + " || ',' Like ? "
                + " AND " + BookmarkTableDao.Properties.IsDelete.columnName + " = 0 ";
        bookmarkTables = getBookBeanList(bookmarkTables,
                bookmarkTableDao.getDatabase().rawQuery(sql, new String[]{"%," + pageId + ",%"}));
        return bookmarkTables;
    }

    /**
     * Same plain insert as addOnBookmarkTable.
     */
    public void addOneBookMarkTable(BookmarkTable bookmarkTable) {
        bookmarkTableDao.insert(bookmarkTable);
    }
    /**
     * Writes all columns of the bookmark row whose key matches the entity's PrimaryId.
     */
    public void updateOneBookMarkTable(BookmarkTable bookmarkTable) {
        bookmarkTableDao.update(bookmarkTable);
    }

    /**
     * Bookmarks of the user, excluding those with IsDelete "1".
     */
    public List selectAllBookMarkTable(String UserID) {
        List<BookmarkTable> bookmarkTableList = bookmarkTableDao.queryBuilder()
                .where(BookmarkTableDao.Properties.UserID.eq(UserID),BookmarkTableDao.Properties.IsDelete.notEq("1")).list();
        return bookmarkTableList;
    }

    /**
     * Builds one ? placeholder for each non-blank id in a comma-separated string and binds the
     * trimmed ids as arguments. For " 3, ,7" the blank middle entry is skipped, giving "IN (?,?)"
     * with the arguments "3" and "7"; pages with IsDelete 1 are left out.
     */
    public List selectPageTableByBookMark(String ids) {
        List<PageTable> pageTableList = new ArrayList<>();
        List<String> idArgs = new ArrayList<>();
        StringBuilder placeholders = new StringBuilder();
        // A null ids leaves no placeholders, so the SQL becomes "IN ()" with no arguments, which
        // SQLite treats as an empty set, so no rows come back.
        if (ids != null) {
            for (String id : ids.split(",")) {
                String value = id.trim();
                if (TextUtils.isEmpty(value)) {
                    continue;
                }
                // Commas go only between placeholders, never before the first one.
                if (placeholders.length() > 0) {
                    placeholders.append(",");
                }
                placeholders.append("?");
                idArgs.add(value);
            }
        }
        String sql = "SELECT * FROM PageTable pt WHERE " + PageTableDao.Properties.PrimaryId.columnName + " IN (" + placeholders + ")"
                + "   AND " + PageTableDao.Properties.IsDelete.columnName + " != 1 ";
        pageTableList = getPageBeanList(pageTableList,
                pageTableDao.getDatabase().rawQuery(sql, idArgs.toArray(new String[0])));
        return pageTableList;
    }

    /**
     * The title is wrapped in %, so any live bookmark whose Name contains it matches.
     */
    public List selectAllBookMarkTableByTitle(String title) {
        List<BookmarkTable> bookmarkTableList = bookmarkTableDao.queryBuilder()
                .where(BookmarkTableDao.Properties.Name.like("%" + title + "%"),
                        BookmarkTableDao.Properties.IsDelete.notEq("1")).list();
        return bookmarkTableList;
    }

    /**
     * Exact Name match among live bookmarks; unique() throws if two of them share the name.
     */
    public BookmarkTable selectBookMarkTableByTitle(String title) {
        BookmarkTable bookmarkTable = bookmarkTableDao.queryBuilder()
                .where(BookmarkTableDao.Properties.Name.eq(title),
                        BookmarkTableDao.Properties.IsDelete.notEq("1")).unique();
        return bookmarkTable;
    }
    public void updateBookmarkTableNull(long bookmarkId) {
        BookmarkTable bookmarkTable = new BookmarkTable();
        bookmarkTable.setPrimaryId(bookmarkId);
        bookmarkTable.setIsDelete("1");
        bookmarkTableDao.update(bookmarkTable);
    }
    /**
     * Unlike selectAllBookMarkTable, this one also returns bookmarks marked deleted.
     */
    public List selectAllBookmarkTable(String UserID) {
        List<BookmarkTable> bookmarkTableList = bookmarkTableDao.queryBuilder()
                .where(BookmarkTableDao.Properties.UserID.eq(UserID)).list();
        return bookmarkTableList;
    }
    /**
     * Reads the page's comma-separated BookmarkIDs and fetches one bookmark per id, in the listed
     * order; an id with no match adds a null entry. Returns null when the page is missing, is
     * deleted or has no bookmark ids.
     */
    public List selectBookMarkByPageId2(String pageId) {
        PageTable pageTable = null;
        List list = new ArrayList();
        pageTable = pageTableDao.queryBuilder().where(PageTableDao.Properties.PrimaryId.eq(pageId),
                PageTableDao.Properties.IsDelete.notEq("1")).unique();
        if (pageTable != null && !TextUtils.isEmpty(pageTable.getBookmarkIDs())) {
            String[] idsArr = pageTable.getBookmarkIDs().split(",");
            // A value made only of commas, such as ",", splits into an empty array and also ends
            // here with null.
            if (idsArr.length <= 0) {
                return null;
            }
            for (int i = 0; i < idsArr.length; i++) {
                String bookmarkId = idsArr[i];
                BookmarkTable bookmarkTable = bookmarkTableDao.queryBuilder()
                        .where(BookmarkTableDao.Properties.PrimaryId.eq(bookmarkId)).unique();
                list.add(bookmarkTable);
            }
            return list;
        }
        return null;
    }

    /**
     * Searches one book's live pages whose Message or Title contains the key; builder.or groups
     * the two LIKE terms, so they act as one condition ANDed with the book and delete checks.
     */
    public List selectAllPageTableByKey(String key,String bookId) {
        QueryBuilder builder = pageTableDao.queryBuilder();
        List pages = builder
                .where(PageTableDao.Properties.BookID.eq(bookId),
                        PageTableDao.Properties.IsDelete.notEq("1"),
                        builder.or(
                                PageTableDao.Properties.Message.like("%" + key + "%"),
                                PageTableDao.Properties.Title.like("%" + key + "%"))).list();
        return pages;
    }

    /**
     * Turns each cursor row into a new PageTable and appends it to timerList, which is also the
     * return value. Column indexes are looked up by name once, before the loop; the SELECT *
     * queries supply every column.
     */
    private List getPageBeanList(List<PageTable> timerList, Cursor cursor) {
        PageTable pageTable = null;
        int columnPrimaryId = cursor.getColumnIndex(PageTableDao.Properties.PrimaryId.columnName);
        int columnBookID = cursor.getColumnIndex(PageTableDao.Properties.BookID.columnName);
        int columnUserID = cursor.getColumnIndex(PageTableDao.Properties.UserID.columnName);
        int columnHandContent = cursor.getColumnIndex(PageTableDao.Properties.HandContent.columnName);
        int columnContent  = cursor.getColumnIndex(PageTableDao.Properties.Content .columnName);
        int columnPageNum = cursor.getColumnIndex(PageTableDao.Properties.PageNum.columnName);
        int columnPhonew = cursor.getColumnIndex(PageTableDao.Properties.Phonew.columnName);
        int columnPhoneh = cursor.getColumnIndex(PageTableDao.Properties.Phoneh.columnName);
        int columnTitle  = cursor.getColumnIndex(PageTableDao.Properties.Title.columnName);
        int columnMessage = cursor.getColumnIndex(PageTableDao.Properties.Message.columnName);
        int columnIsCollect  = cursor.getColumnIndex(PageTableDao.Properties.IsCollect.columnName);
        int columnAudioIDs = cursor.getColumnIndex(PageTableDao.Properties.AudioIDs.columnName);
        int columnBookmarkIDs = cursor.getColumnIndex(PageTableDao.Properties.BookmarkIDs.columnName);
        int columnScreenshot  = cursor.getColumnIndex(PageTableDao.Properties.Screenshot.columnName);
        int columnIsDelete  = cursor.getColumnIndex(PageTableDao.Properties.IsDelete.columnName);
        int columnRemark  = cursor.getColumnIndex(PageTableDao.Properties.Remark.columnName);
        int columnCreateTime  = cursor.getColumnIndex(PageTableDao.Properties.CreateTime.columnName);
        int columnUpdateTime  = cursor.getColumnIndex(PageTableDao.Properties.UpdateTime.columnName);


        // On a fresh cursor, moveToNext first lands on row one, and it returns false after the
        // last row, which ends the loop.
        while (cursor.moveToNext()) {
            pageTable = new PageTable();
            pageTable.setPrimaryId(cursor.getLong(columnPrimaryId));
            pageTable.setBookID(cursor.getString(columnBookID));
            pageTable.setUserID(cursor.getString(columnUserID));
            pageTable.setHandContent(cursor.getString(columnHandContent));
            pageTable.setContent(cursor.getString(columnContent));
            pageTable.setPageNum(cursor.getString(columnPageNum));
            pageTable.setPhonew(cursor.getString(columnPhonew));
            pageTable.setPhoneh(cursor.getString(columnPhoneh));
            pageTable.setTitle(cursor.getString(columnTitle));
            pageTable.setMessage(cursor.getString(columnMessage));
            pageTable.setIsCollect(cursor.getString(columnIsCollect));
            pageTable.setAudioIDs(cursor.getString(columnAudioIDs));
            pageTable.setBookmarkIDs(cursor.getString(columnBookmarkIDs));
            pageTable.setScreenshot(cursor.getString(columnScreenshot));
            pageTable.setIsDelete(cursor.getString(columnIsDelete));
            pageTable.setRemark(cursor.getString(columnRemark));
            pageTable.setCreateTime(cursor.getString(columnCreateTime));
            pageTable.setUpdateTime(cursor.getString(columnUpdateTime));
            timerList.add(pageTable);
        }
        cursor.close();
        return timerList;
    }

    /**
     * Same cursor-to-entity mapping as getPageBeanList, applied to bookmark rows.
     */
    private List<BookmarkTable> getBookBeanList(List<BookmarkTable> bookmarkTables, Cursor cursor) {
        BookmarkTable bookmarkTable = null;
        int columnPrimaryId = cursor.getColumnIndex(BookmarkTableDao.Properties.PrimaryId.columnName);
        int columnBookID = cursor.getColumnIndex(BookmarkTableDao.Properties.BookID.columnName);
        int columnUserID = cursor.getColumnIndex(BookmarkTableDao.Properties.UserID.columnName);
        int columnName  = cursor.getColumnIndex(BookmarkTableDao.Properties.Name.columnName);
        int columnHavePageIDs  = cursor.getColumnIndex(BookmarkTableDao.Properties.HavePageIDs.columnName);
        int columnIsDelete  = cursor.getColumnIndex(BookmarkTableDao.Properties.IsDelete.columnName);
        int columnRemark  = cursor.getColumnIndex(BookmarkTableDao.Properties.Remark.columnName);
        int columnCreateTime  = cursor.getColumnIndex(BookmarkTableDao.Properties.CreateTime.columnName);
        int columnUpdateTime  = cursor.getColumnIndex(BookmarkTableDao.Properties.UpdateTime.columnName);
        while (cursor.moveToNext()) {
            bookmarkTable = new BookmarkTable();
            bookmarkTable.setPrimaryId(cursor.getLong(columnPrimaryId));
            bookmarkTable.setBookID(cursor.getString(columnBookID));
            bookmarkTable.setUserID(cursor.getString(columnUserID));
            bookmarkTable.setName(cursor.getString(columnName));
            bookmarkTable.setHavePageIDs(cursor.getString(columnHavePageIDs));
            bookmarkTable.setIsDelete(cursor.getString(columnIsDelete));
            bookmarkTable.setRemark(cursor.getString(columnRemark));
            bookmarkTable.setCreateTime(cursor.getString(columnCreateTime));
            bookmarkTable.setUpdateTime(cursor.getString(columnUpdateTime));

            bookmarkTables.add(bookmarkTable);
        }
        cursor.close();
        return bookmarkTables;
    }

}
