/*
 * Keeps a user's notebook records in the local store behind App.greenDaoManager and tells
 * listeners which local book id to use. Loading and syncing run on ThreadPoolManager's normal
 * pool. loadBooks and addDefultBook both announce their result on the "LOCAL_BOOK_ID_RESULT"
 * LiveEventBus channel, where "0" means the user has no local book. updateLocalBooks converts
 * server book entities with DaoUtil and inserts or replaces rows in a separate task for each book,
 * so the order in which books finish is not fixed.
 */
package com.sollario.hgpen.model;

import android.util.Log;

import com.jeremyliao.liveeventbus.LiveEventBus;
import com.sollario.hgpen.app.App;
import com.sollario.hgpen.bean.GetBooksResponse;
import com.sollario.hgpen.db.BookTable;
import com.sollario.hgpen.db.DaoUtil;
import com.sollario.hgpen.util.ThreadPoolManager;

import java.util.ArrayList;
import java.util.List;

public class BookLocalModel {

    /**
     * Last book id announced, as a string, or "0" when the user has none. It is shared by the pool
     * task in loadBooks and by addDefultBook.
     */
    private String mBookId;

    /**
     * a、加载全部本地数据
     */
    public void loadBooks(final String uid) {
        // Reset on the caller's thread before the query, so an earlier id is not kept if the task
        // later exits.
        mBookId = "0";

        ThreadPoolManager.getNormalPool().execute(new Runnable() {
            @Override
            public void run() {
                // A null uid ends the task without posting.
                if (uid == null) {
                    Log.i("save", "加载失败！uid为空");
                    return;
                }

                List<BookTable> bookTables = new ArrayList<>();
                List<BookTable> bookTables1 = null;
                // A missing manager or a null result is treated as an empty list, which posts "0".
                if (App.greenDaoManager != null) {
                    bookTables1 = App.greenDaoManager.selectBookByUserId(uid);
                }
                if (bookTables1 != null) {
                    bookTables.addAll(bookTables1);
                }

                if (bookTables.size() < 1) {
                    Log.i("save", "加载失败！没有数据");
                    mBookId = "0";
                } else {
                    for (int i = 0; i < bookTables.size(); i++) {
                        Log.i("save", "本地数据 book id " + bookTables.get(i).getPrimaryId());
                    }
                    // The first row from selectBookByUserId is taken as the current book. For
                    // example, rows with primary ids 7 and 9 in that order post "7".
                    mBookId = bookTables.get(0).getPrimaryId()+"";

                }


                LiveEventBus
                        .get("LOCAL_BOOK_ID_RESULT")
                        .post(mBookId);
            }
        });
    }

    /**
     * 1、插入新笔记本本地数据
     */
    public void updateLocalBooks(List<GetBooksResponse.GetBooksEntity> datas, final String uid) {
        long startTime = System.currentTimeMillis();
        // Each book gets its own pool task, and the method returns before any of them finish, so
        // the timing log below measures only scheduling.
        for (int i = 0; i < datas.size(); i++) {
            final GetBooksResponse.GetBooksEntity bookEntity = datas.get(i);
            ThreadPoolManager.getNormalPool().execute(new Runnable() {
                @Override
                public void run() {
                    BookTable bookTable = App.greenDaoManager.selectBookById(bookEntity.getBook_id());
                    if (bookTable != null) {
                        Log.i("save", "等待保存 本地已有该数据");
                    }

                    // The user id is set on the incoming entity in place before conversion, so
                    // the objects in the caller's list change too.
                    bookEntity.setUser_id(uid);
                    BookTable bookTable1 = DaoUtil.book2BookTable(bookEntity);

                    // The row is matched by book_id. It is inserted when none exists. Otherwise it
                    // is replaced at the stored primary id only when the incoming time, parsed
                    // with Long.parseLong, is strictly greater.
                    if (bookTable == null) {
                        //新增
                        App.greenDaoManager.addOneBookTable(bookTable1);
                        Log.i("save", "新增成功！-- 时间：" + Long.parseLong(bookEntity.getUpdateTime()));
                    } else if (Long.parseLong(bookTable.getUpdateTime())
                            < Long.parseLong(bookEntity.getUpdateTime())) {
                        //更新
                        App.greenDaoManager.updateOneBook(bookTable1, bookTable.getPrimaryId());
                        Log.i("save", "更新成功！本地时间：" + Long.parseLong(bookTable.getUpdateTime())
                                + " -- 线上时间：" + Long.parseLong(bookEntity.getUpdateTime()));
                    } else {
                        Log.i("save", "无变化 无需更新 本地时间：" + Long.parseLong(bookTable.getUpdateTime())
                                + " -- 线上时间：" + Long.parseLong(bookEntity.getUpdateTime()));
                    }
                }
            });
        }
        long endTime = System.currentTimeMillis();
        Log.i("save", "存储耗时：" + (endTime - startTime) + " ms");
    }

    /**
     * 添加一条默认 笔记本 数据，并发送 本地 创建 笔记本 后的 bookId
     */
    public void addDefultBook(String uid) {
        // Runs entirely on the caller's thread, unlike loadBooks.
        if (uid == null) {
            Log.i("save", "book添加失败！uid为空");
            return;
        }

        BookTable bookTable = new BookTable();
        // The new row's id is not read back from this object. It is found afterwards by querying
        // the user's books again.
        bookTable.setPrimaryId(null);
        bookTable.setUserID(uid);
        bookTable.setIsDelete("0");
        bookTable.setName("book name(" + uid + ")");
        bookTable.setRemark("");
        bookTable.setCover("");
        bookTable.setCreateTime(System.currentTimeMillis() + "");
        bookTable.setUpdateTime(System.currentTimeMillis() + "");

        App.greenDaoManager.addOneBookTable(bookTable);

        // Posts the first row's id from a fresh query. That id is the new book only if the new
        // book comes first in the query's order, and nothing is posted when no rows come back.
        List<BookTable> bookTables = App.greenDaoManager.selectBookByUserId(uid);
        if (bookTables.size() > 0) {
            mBookId = bookTables.get(0).getPrimaryId() + "";
            LiveEventBus
                    .get("LOCAL_BOOK_ID_RESULT")
                    .post(mBookId);
            Log.i("save", "成功新增 " + mBookId);
        }
    }

}
