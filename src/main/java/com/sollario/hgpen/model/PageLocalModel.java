/*
 * Keeps locally stored note pages in step with incoming page data and reads them back for the UI.
 * Almost every database access goes through App.greenDaoManager on a pool thread, and results
 * leave through LiveEventBus keys or a callback rather than through return values. Incoming pages
 * are matched to stored ones either by note id or by the user, book and page-number triple.
 * updateLocalNote chooses between insert, overwrite and no change by comparing update times, and
 * reports that choice as an integer code. Deletion marks the page and clears its audio rows in two
 * separate tasks.
 */
package com.sollario.hgpen.model;

import android.app.Activity;
import android.util.Log;

import com.jeremyliao.liveeventbus.LiveEventBus;
import com.sollario.hgpen.app.App;
import com.sollario.hgpen.bean.SearchContentResponse;
import com.sollario.hgpen.db.AudioTable;
import com.sollario.hgpen.db.DaoUtil;
import com.sollario.hgpen.db.PageTable;
import com.sollario.hgpen.manager.CallbackManage;
import com.sollario.hgpen.util.LoadingDialogUtil;
import com.sollario.hgpen.util.ThreadPoolManager;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class PageLocalModel {

    /**
     * Status code last set by the three-argument updateLocalNote: 1 for a new page, 2 for a page
     * overwritten with newer data, 3 for no change. With isPreAdd true, 5 and 6 take the place of
     * 1 and 2.
     */
    Integer resultFlag = 0;

    /**
     * Working flags for checkPageIsNull. They are reset at the start of each check and combined
     * into isNullPage.
     */
    boolean isNullPageContent = true;
    boolean isNullPageAudio = true;
    boolean isNullPage;

    /**
     * Buffer filled by loadLocalNote and posted as the refresh_local_pages payload.
     */
    List<SearchContentResponse.SearchContentEntity> searchContentEntities = new ArrayList<SearchContentResponse.SearchContentEntity>();
    /**
     * Last page found by loadingSearchContent or localLocalNoteByPageNum, or null after a miss.
     */
    SearchContentResponse.SearchContentEntity searchEntity = new SearchContentResponse.SearchContentEntity();

    public void updateLocalOfflineNote(final SearchContentResponse.SearchContentEntity searchContentEntity, final String uid) {

        // Captured on the caller's thread, so the logged duration includes the time spent waiting
        // in the pool queue.
        long startTime = System.currentTimeMillis();

        ThreadPoolManager.getNormalPool().execute(new Runnable() {
            @Override
            public void run() {

                PageTable pageTable;
                if (searchContentEntity != null) {
                    pageTable = App.greenDaoManager.selectPageByPageNum(uid, searchContentEntity.getBook_id(), searchContentEntity.getPageNum());

                } else {
                    pageTable = null;
                }

                searchContentEntity.setUserId(uid);

                // No page is stored for this user, book and page number, so the incoming entity is
                // inserted with its primary id cleared.
                if (pageTable == null) {
                    PageTable onPageTable = DaoUtil.search2PageTable(searchContentEntity);

                    onPageTable.setPrimaryId(null);
                    App.greenDaoManager.addOnePageTable(onPageTable);

                    Log.e("offline", "\u63a5\u6536\u5230\u79bb\u7ebf\u6570\u636e \u65b0\u589e\u9875");
                } else {
                    // A page already exists, so its stored content is kept and the incoming
                    // content is appended after it; repeated deliveries accumulate rather than
                    // replace. For example, 3 stored items plus 2 incoming ones give 5, written
                    // back under the stored primary id.
                    SearchContentResponse.SearchContentEntity localSearchContentEntity = DaoUtil.pageTable2Search(pageTable);

                    //修改页
                    List<com.sollario.hgpen.bean.PostDot> content = localSearchContentEntity.getContent();

                    content.addAll(searchContentEntity.getContent());

                    localSearchContentEntity.setContent(content);

                    PageTable updatePageTable = DaoUtil.search2PageTable(localSearchContentEntity);

                    App.greenDaoManager.updateOnePage(updatePageTable, updatePageTable.getPrimaryId());
                    Log.e("offline", "\u63a5\u6536\u5230\u79bb\u7ebf\u6570\u636e \u4fee\u6539\u9875");
                }

                Log.i("888", "\u5b58\u50a8\u8017\u65f6\uff1a" + (System.currentTimeMillis() - startTime) + " ms");
            }
        });
    }

    //更新本地页 并发送状态 resultFlag
    public void updateLocalNote(final SearchContentResponse.SearchContentEntity searchContentEntity, final String uid, boolean isPreAdd) {

        long startTime = System.currentTimeMillis();

        ThreadPoolManager.getNormalPool().execute(new Runnable() {
            @Override
            public void run() {

                PageTable pageTable;
                if (searchContentEntity != null) {

                    // A known note id takes priority, and only without one does the lookup fall
                    // back to user, book and page number.
                    if (searchContentEntity.getNote_id() != null) {

                        pageTable = App.greenDaoManager.selectPageById(searchContentEntity.getNote_id());

                    } else {

                        Log.e("offline", "\u63a5\u6536\u5230\u79bb\u7ebf\u6570\u636e \u67e5\u8be2\u9875" + uid + " -- " + searchContentEntity.getBook_id() + " -- " + searchContentEntity.getPageNum() );
                        pageTable = App.greenDaoManager.selectPageByPageNum(uid, searchContentEntity.getBook_id(), searchContentEntity.getPageNum());

                    }
                } else {
                    pageTable = null;
                }

                if (pageTable != null) {
                    Log.i("866", "\u7b49\u5f85\u66f4\u65b0\u4fdd\u5b58 \u672c\u5730\u5df2\u6709\u8be5 \u9875 \u6570\u636e");
                }

                searchContentEntity.setUserId(uid);

                // Converted before the branch because the insert and the overwrite both write this
                // same object.
                PageTable onPageTable = DaoUtil.search2PageTable(searchContentEntity);

                if (pageTable == null) {
                    onPageTable.setPrimaryId(null);
                    App.greenDaoManager.addOnePageTable(onPageTable);
                    //设置新增状态码resultFlag
                    if (isPreAdd) {
                        resultFlag = 5;
                    } else {
                        resultFlag = 1;
                    }
                    // Long.parseLong throws here for a null or non-numeric updatetime. By then the
                    // row is already inserted, but no event is posted.
                    Log.i("888", "\u65b0\u589e\u6210\u529f\uff01-- resultFlag:" + resultFlag + "   \u65f6\u95f4\uff1a" + Long.parseLong(searchContentEntity.getUpdatetime()));
                } else {

                    //设置更新/无变化状态码  resultFlag

                    if (Long.parseLong(pageTable.getUpdateTime()) < Long.parseLong(searchContentEntity.getUpdatetime())) {
                        // Reached only when the stored time is strictly less than the incoming
                        // one, both parsed as numbers. For example, stored 1000 against incoming
                        // 2000 overwrites the row and gives 2, or 6 with isPreAdd.
                        if (isPreAdd) {
                            resultFlag = 6;
                        } else {
                            resultFlag = 2;
                        }
                        // The incoming data replaces the stored row wholesale at the stored
                        // primary id; unlike updateLocalOfflineNote, no content is merged.
                        App.greenDaoManager.updateOnePage(onPageTable, pageTable.getPrimaryId());
                        Log.i("888", "\u66f4\u65b0\u6210\u529f\uff01\u672c\u5730\u65f6\u95f4\uff1a" + Long.parseLong(pageTable.getUpdateTime()) + " -- \u7ebf\u4e0a\u65f6\u95f4\uff1a" + Long.parseLong(onPageTable.getUpdateTime()));
                    } else {

                        // An equal or greater stored time lands here, for example 2000 against
                        // 2000. Nothing is written, and the code is 3 whether or not isPreAdd is
                        // set.
                        resultFlag = 3;
                        Log.i("888", "\u65e0\u53d8\u5316 \u65e0\u9700\u66f4\u65b0 \u672c\u5730\u65f6\u95f4\uff1a" + Long.parseLong(pageTable.getUpdateTime()) + " -- \u7ebf\u4e0a\u65f6\u95f4\uff1a" + Long.parseLong(onPageTable.getUpdateTime()));
                    }

                }
                //发送状态码resultFlag
                LiveEventBus.get("refresh_local_pages_result").post(resultFlag);

                Log.i("888", "\u5b58\u50a8\u8017\u65f6\uff1a" + (System.currentTimeMillis() - startTime) + " ms");
            }
        });
    }


    //加载 本地 所有 页
    public void loadLocalNote(final Activity activity, final String uid) {

        // Replaced on the caller's thread before the query runs, so a call that returns early
        // leaves the buffer empty.
        searchContentEntities = new ArrayList<SearchContentResponse.SearchContentEntity>();
        final List<SearchContentResponse.SearchContentEntity> entities = searchContentEntities;

        long startTime = System.currentTimeMillis();

        ThreadPoolManager.getNormalPool().execute(new Runnable() {
            @Override
            public void run() {


                // With no uid, the loading dialog is hidden and no event is posted for this call.
                if (uid == null) {
                    Log.i("save", "\u52a0\u8f7d\u5931\u8d25\uff01uid\u4e3a\u7a7a");
                    LoadingDialogUtil.getInstance().hideLoadingDialog();

                    return;
                }

                List<PageTable> pageTables = App.greenDaoManager.selectPageTableByUserId(uid);

                // A null or empty result skips the post entirely, so no event is sent.
                if (pageTables != null && pageTables.size() > 0) {

                    for (int i = 0; i < pageTables.size(); i++) {
                        PageTable pageTable = pageTables.get(i);

                        Log.i("save", "\u6570\u636e\u5e93 pageTable getPrimaryId: " + pageTable.getPrimaryId() + "  PageNum: " + pageTable.getPageNum()+ "  Content: " + pageTable.getContent().length());

                        SearchContentResponse.SearchContentEntity searchEntity = DaoUtil.pageTable2Search(pageTable);
                        if (searchEntity != null) {
                            // Entities with an empty note id are left out of the posted list.
                            if (!searchEntity.getNote_id().equals("")) {
                                entities.add(searchEntity);
                            }
                        }

                    }

                    LiveEventBus.get("refresh_local_pages").post((Serializable) entities);
                }

                Log.i("save", "\u9875--\u52a0\u8f7d\u8017\u65f6\uff1a" + (System.currentTimeMillis() - startTime) + " ms");
            }
        });
    }


    //查询本地页 的 搜索page
    public void loadingSearchContent(final String uid, String bookId, String pageNum) {

        ThreadPoolManager.getNormalPool().execute(new Runnable() {
            @Override
            public void run() {

                // A null uid, or a bookId or pageNum equal to "-1", ends the task without posting,
                // so observers of UPDATE_SEARCH_ENTITY get no event rather than a null one.
                if (uid == null || bookId.equals("-1") || pageNum.equals("-1")) {
                    Log.i("866", "localLocalNoteByPageNum \u52a0\u8f7d\u5931\u8d25\uff01uid\u4e3a\u7a7a");
                    return;
                }


                Log.e("888", "\u84dd\u7259\u7b14\u7ed8 -- localLocalNoteByPageNum  bookId " + bookId + " -- newPageNum " + pageNum);

                PageTable pageTable=App.greenDaoManager.selectPageByPageNum(uid, bookId, pageNum);

                if (pageTable != null) {
                    Log.i("888", "\u67e5\u8be2\u6210\u529f\uff01 \u7528\u6237id " + pageTable.getPrimaryId());
                    // The result is stored in the shared searchEntity field and also posted; a
                    // miss posts null and clears the field.
                    searchEntity = DaoUtil.pageTable2Search(pageTable);
                    LiveEventBus.get("UPDATE_SEARCH_ENTITY").post((SearchContentResponse.SearchContentEntity) searchEntity);

                } else {
                    LiveEventBus.get("UPDATE_SEARCH_ENTITY").post((SearchContentResponse.SearchContentEntity) null);
                    searchEntity = null;
                    Log.e("866", "\u84dd\u7259\u7b14\u7ed8 --\u67e5\u8be2\u5931\u8d25 \u672c\u5730\u6ca1\u6709\u8be5\u9875");
                }
            }
        });

    }


    //查询本地页 的 搜索page
    public void localLocalNoteByPageNum(final String uid, String bookId, String pageNum) {

        long startTime = System.currentTimeMillis();

        ThreadPoolManager.getNormalPool().execute(new Runnable() {
            @Override
            public void run() {

                if (uid == null || bookId.equals("-1") || pageNum.equals("-1")) {
                    Log.i("866", "localLocalNoteByPageNum \u52a0\u8f7d\u5931\u8d25\uff01uid\u4e3a\u7a7a");
                    return;
                }


                Log.e("888", "\u84dd\u7259\u7b14\u7ed8 -- localLocalNoteByPageNum  bookId " + bookId + " -- newPageNum " + pageNum);
                PageTable pageTable;
                // Unlike loadingSearchContent, this path accepts a null App.greenDaoManager and
                // treats it as a miss.
                if (App.greenDaoManager != null) {

                    pageTable = App.greenDaoManager.selectPageByPageNum(uid, bookId, pageNum);
                } else {
                    pageTable = null;
                }
                if (pageTable != null) {
                    Log.i("888", "\u67e5\u8be2\u6210\u529f\uff01 \u7528\u6237id " + pageTable.getPrimaryId());
                    searchEntity = DaoUtil.pageTable2Search(pageTable);
                    // Same lookup as loadingSearchContent, but the result is posted under
                    // FIND_LOCAL_PAGES_BY_PAGE_NUM.
                    LiveEventBus.get("FIND_LOCAL_PAGES_BY_PAGE_NUM").post((SearchContentResponse.SearchContentEntity) searchEntity);

                } else {
                    LiveEventBus.get("FIND_LOCAL_PAGES_BY_PAGE_NUM").post((SearchContentResponse.SearchContentEntity) null);
                    searchEntity = null;
                    Log.e("866", "\u84dd\u7259\u7b14\u7ed8 --\u67e5\u8be2\u5931\u8d25 \u672c\u5730\u6ca1\u6709\u8be5\u9875");
                }
            }
        });

        // The query runs on a pool thread, so the logged time covers only submitting the task, and
        // the page found arrives through the event.
        Log.i("866", "\u9875--\u52a0\u8f7d\u8017\u65f6\uff1a" + (System.currentTimeMillis() - startTime) + " ms");
    }


    //更新本地页
    public void updateLocalNote(final SearchContentResponse.SearchContentEntity searchContent) {

        if (searchContent != null) {

            // An empty note id returns without queuing anything.
            if (searchContent.getNote_id().equals("")) {
                return;
            }
            // Parsed on the caller's thread, so a non-numeric note id throws here, to the caller,
            // before any task is queued.
            final long pageId = Long.parseLong(searchContent.getNote_id());
            ThreadPoolManager.getNormalPool().execute(new Runnable() {
                @Override
                public void run() {

                    PageTable updatePageTable = DaoUtil.search2PageTable(searchContent);

                    // The whole converted entity is written over the row whose primary id equals
                    // the note id.
                    App.greenDaoManager.updateOnePage(updatePageTable, pageId);
                }
            });
        }
    }

    //删除本地页
    public void deleteLocalNoteById(final SearchContentResponse.SearchContentEntity searchContent) {

        long startTime = System.currentTimeMillis();

        if (searchContent != null) {

            if (searchContent.getNote_id().equals("")) {
                return;
            }
            // Parsed once here and captured by both tasks below as the page's primary id.
            final long pageId = Long.parseLong(searchContent.getNote_id());

            //删除 页
            ThreadPoolManager.getNormalPool().execute(new Runnable() {
                @Override
                public void run() {
                    // Only the primary id and the isDelete value "1" are set on this PageTable
                    // before it goes to updatePageNull.
                    PageTable updatePageTable = new PageTable();
                    updatePageTable.setPrimaryId(pageId);
                    updatePageTable.setIsDelete("1");

                    App.greenDaoManager.updatePageNull(updatePageTable);
                    Log.e("delete", "deleteLocalNoteById \u8f6f\u5220\u9664 page \uff1a"+updatePageTable.getPrimaryId());
                }
            });

            //删除 页关联的音频
            ThreadPoolManager.getNormalPool().execute(new Runnable() {
                @Override
                public void run() {

                    // Runs as a separate pool task, so nothing in this method orders it against
                    // the page update above. Audio rows are looked up by the page id as a string.
                    List<AudioTable> audioTableList = App.greenDaoManager.selectAudioTableByPageNum(pageId+"");

                    Log.e("delete", "audioTableList size \uff1a"+audioTableList.size()+"   "+searchContent.getNote_id());

                    List audioEntityList = new ArrayList<>();

                    if (audioTableList != null && audioTableList.size()>0) {
                        for (AudioTable audioTable : audioTableList) {

                            // Each row is converted to an entity before updateAudioNull is called
                            // with its primary id.
                            audioEntityList.add(DaoUtil.audioTable2AudioEntity(audioTable));

                            App.greenDaoManager.updateAudioNull(audioTable.getPrimaryId());
                        }

                        // Observers of DELETE_LOCAL_AUDIOS get the converted list when audio rows
                        // existed, and null otherwise.
                        LiveEventBus.get("DELETE_LOCAL_AUDIOS").post((Serializable) audioEntityList);
                    }else {
                        LiveEventBus.get("DELETE_LOCAL_AUDIOS").post((Serializable)null);
                    }
                }
            });
        }
    }


    //检测一个页里是否有内容
    public void checkPageIsNull(final int mPageID, CallbackManage.Callback callback) {


        ThreadPoolManager.getNormalPool().execute(new Runnable() {
            @Override
            public void run() {

                // The page id is looked up as a string. A missing page counts as empty, and the
                // callback fires at once with true.
                PageTable currentPageTable = App.greenDaoManager.selectPageById(mPageID + "");
                if (currentPageTable == null) {
                    callback.onFinish(true);
                    return;
                }

                // 每次检测前重置，避免沿用上一页的结果
                isNullPageContent = true;
                isNullPageAudio = true;

                if (currentPageTable != null) {
                    // A page has content when either its content string or its hand-content string
                    // is longer than four characters. For example, lengths 4 and 2 with no audio
                    // rows leave the page reported empty, while a content length of 5 does not.
                    if (currentPageTable.getContent().length() > 4 || currentPageTable.getHandContent().length() > 4) {
                        isNullPageContent = false;
                    }
                }

                // Any audio row for the page makes it non-empty, whatever its content.
                List<AudioTable>  audioTableList = App.greenDaoManager.selectAudioTableByPageNum(mPageID + "");
                if (audioTableList != null) {
                    if (audioTableList.size() > 0) {
                        isNullPageAudio = false;
                    }
                }


                if (isNullPageContent && isNullPageAudio) {
                    isNullPage = true;

                } else {
                    isNullPage = false;
                }



                // The callback is always invoked on the pool thread, never on the caller's thread.
                callback.onFinish(isNullPage);
            }
        });





    }
}
