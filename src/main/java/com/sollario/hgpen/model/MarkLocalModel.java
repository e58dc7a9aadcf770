/*
 * Loads bookmark rows and the pages tied to them from the local database, turns them into the tag
 * and search entities used elsewhere, and hands the results to subscribers through LiveEventBus
 * keys. The list queries put a fresh list in a shared field on the caller's thread, then fill it on a pool
 * thread and post that same list object as the event payload. The single-tag lookup and the add,
 * update and delete calls run synchronously on the caller's thread, and the last three report
 * success as a boolean.
 */
package com.sollario.hgpen.model;

import com.jeremyliao.liveeventbus.LiveEventBus;
import com.sollario.hgpen.app.App;
import com.sollario.hgpen.bean.GetTagListResponse;
import com.sollario.hgpen.bean.SearchContentResponse;
import com.sollario.hgpen.db.BookmarkTable;
import com.sollario.hgpen.db.DaoUtil;
import com.sollario.hgpen.db.PageTable;
import com.sollario.hgpen.util.ThreadPoolManager;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class MarkLocalModel {

    /**
     * Shared by all four tag queries, so whichever query ran last decides its contents. The posted
     * payload is the list this field held when the query started, and a later query replaces that
     * list instead of emptying one an observer has already received.
     */
    List<GetTagListResponse.TagEntity> tagEntityList = new ArrayList<GetTagListResponse.TagEntity>();
    /**
     * Result buffer for selectPageTableByBookMark, posted as it is under
     * REFRESH_LOCAL_PAGE_BY_BOOK_TAG.
     */
    List<SearchContentResponse.SearchContentEntity> searchContentEntityList = new ArrayList<SearchContentResponse.SearchContentEntity>();

    //根据bookMarkTable主键情况加载页列表
    public void selectPageTableByBookMark(final String   pageIds) {

        // Replaced before the task is queued, so rows from an earlier call are dropped even when
        // the new query finds nothing.
        final List<SearchContentResponse.SearchContentEntity> searchContentEntityList = new ArrayList<SearchContentResponse.SearchContentEntity>();
        this.searchContentEntityList = searchContentEntityList;

        ThreadPoolManager.getNormalPool().execute(new Runnable() {
            @Override
            public void run() {

                List<PageTable> pageTableList = App.greenDaoManager.selectPageTableByBookMark(pageIds);
                // A null or empty query result skips conversion, and the event still fires with an
                // empty list.
                if (pageTableList != null && pageTableList.size() > 0) {
                    for (PageTable pageTable : pageTableList) {
                        SearchContentResponse.SearchContentEntity searchContentEntity = DaoUtil.pageTable2Search(pageTable);
                        searchContentEntityList.add(searchContentEntity);
                    }
                }
                LiveEventBus.get("REFRESH_LOCAL_PAGE_BY_BOOK_TAG").post((Serializable) searchContentEntityList);
            }
        });
    }

    //查询一个页的所有书签
    public void selectContainBookTagByPageId(final String pageId) {

        final List<GetTagListResponse.TagEntity> tagEntityList = new ArrayList<GetTagListResponse.TagEntity>();
        this.tagEntityList = tagEntityList;

        ThreadPoolManager.getNormalPool().execute(new Runnable() {
            @Override
            public void run() {


                // Rows come back for the given page id, and each becomes a TagEntity in the order
                // the query returned them.
                List<BookmarkTable> containBookmarkTableList = App.greenDaoManager.selectBookMarkTabByPageId(pageId);
                if (containBookmarkTableList != null && containBookmarkTableList.size() > 0) {
                    for (BookmarkTable bookmarkTable : containBookmarkTableList) {
                        GetTagListResponse.TagEntity tagEntity = DaoUtil.bookmarkTable2TagEntity(bookmarkTable);
                        tagEntityList.add(tagEntity);
                    }
                }
                LiveEventBus.get("REFRESH_LOCAL_CONTAIN_BOOK_TAG").post((Serializable) tagEntityList);
            }
        });

    }

    //查询一个页以外的所有书签
    public void selectNotContainBookTag(final String pageId) {

        final List<GetTagListResponse.TagEntity> tagEntityList = new ArrayList<GetTagListResponse.TagEntity>();
        this.tagEntityList = tagEntityList;

        ThreadPoolManager.getNormalPool().execute(new Runnable() {
            @Override
            public void run() {


                // Same conversion as the page-specific query, but for bookmarks whose page differs
                // from pageId, and the result is posted under its own key.
                List<BookmarkTable> notContainBookmarkTableList =  App.greenDaoManager.selectBookMarkTabByNotPageId(pageId);

                if (notContainBookmarkTableList != null && notContainBookmarkTableList.size() > 0) {
                    for (BookmarkTable bookmarkTable : notContainBookmarkTableList) {
                        GetTagListResponse.TagEntity tagEntity = DaoUtil.bookmarkTable2TagEntity(bookmarkTable);
                        tagEntityList.add(tagEntity);
                    }
                }
                LiveEventBus.get("REFRESH_LOCAL_NOT_CONTAIN_BOOK_TAG").post((Serializable) tagEntityList);
            }
        });

    }

    //查询所有书签
    public void selectAllBookTag(final String uid) {

        final List<GetTagListResponse.TagEntity> tagEntityList = new ArrayList<GetTagListResponse.TagEntity>();
        this.tagEntityList = tagEntityList;

        ThreadPoolManager.getNormalPool().execute(new Runnable() {
            @Override
            public void run() {


                // Filtered only by uid. The result is posted under REFRESH_LOCAL_ALL_BOOK_TAG, the
                // same key the title search uses.
                List<BookmarkTable> notContainBookmarkTableList =  App.greenDaoManager.selectAllBookMarkTable(uid);

                if (notContainBookmarkTableList != null && notContainBookmarkTableList.size() > 0) {
                    for (BookmarkTable bookmarkTable : notContainBookmarkTableList) {
                        GetTagListResponse.TagEntity tagEntity = DaoUtil.bookmarkTable2TagEntity(bookmarkTable);
                        tagEntityList.add(tagEntity);
                    }
                }
                LiveEventBus.get("REFRESH_LOCAL_ALL_BOOK_TAG").post((Serializable) tagEntityList);
            }
        });

    }

    //查询所有符合查询条件的书签
    public void selectAllBookTagByTitle(final String content) {

        final List<GetTagListResponse.TagEntity> tagEntityList = new ArrayList<GetTagListResponse.TagEntity>();
        this.tagEntityList = tagEntityList;

        ThreadPoolManager.getNormalPool().execute(new Runnable() {
            @Override
            public void run() {

                List<BookmarkTable> notContainBookmarkTableList =  App.greenDaoManager.selectAllBookMarkTableByTitle(content);

                if (notContainBookmarkTableList != null && notContainBookmarkTableList.size() > 0) {
                    for (BookmarkTable bookmarkTable : notContainBookmarkTableList) {
                        GetTagListResponse.TagEntity tagEntity = DaoUtil.bookmarkTable2TagEntity(bookmarkTable);
                        tagEntityList.add(tagEntity);
                    }
                }
                // Shares its key with selectAllBookTag, so the event alone does not tell an
                // observer whether it holds a title search result or a full listing.
                LiveEventBus.get("REFRESH_LOCAL_ALL_BOOK_TAG").post((Serializable) tagEntityList);
            }
        });

    }

    //按标题查询书签
    public GetTagListResponse.TagEntity selectBookTagByTitle(String title) {

        // Runs on the caller's thread, unlike the list queries, and returns whatever DaoUtil makes
        // of the single row found.
        BookmarkTable notContainBookmarkTable =  App.greenDaoManager.selectBookMarkTableByTitle(title);

        GetTagListResponse.TagEntity tagEntity = DaoUtil.bookmarkTable2TagEntity(notContainBookmarkTable);

        return tagEntity;
    }


    //添加书签
    public boolean addBookTag(GetTagListResponse.TagEntity tagEntity) {
        // Any exception from conversion or insertion is swallowed and reported as false, and
        // nothing is logged.
        try {
            BookmarkTable bookmarkTable = DaoUtil.tagEntity2BookmarkTable(tagEntity);

            App.greenDaoManager.addOneBookMarkTable(bookmarkTable);

            return true;

        } catch (Exception e) {
            return false;
        }
    }

    //修改书签
    public boolean updateBookTag(GetTagListResponse.TagEntity tagEntity) {

        // Same contract as addBookTag: true when the update call returns, false on any exception.
        try {
            BookmarkTable bookmarkTable = DaoUtil.tagEntity2BookmarkTable(tagEntity);
            App.greenDaoManager.updateOneBookMarkTable(bookmarkTable);
            return true;

        } catch (Exception e) {
            return false;
        }
    }

    //删除书签
    public boolean deleteBookmarkTableNull(long primaryId) {

        try {
            // Only the primary key is passed on, and the row change itself is left to
            // updateBookmarkTableNull. The method returns true unless that call throws.
            App.greenDaoManager.updateBookmarkTableNull(primaryId);
            return true;
        } catch (Exception e) {
            return false;
        }


    }
}
