/*
 * Moves audio records between the local store behind App.greenDaoManager and the rest of the app,
 * converting AudioTable rows to and from GetAudioListResp.AudioEntity objects with DaoUtil. Page
 * loads and saves run on ThreadPoolManager's normal pool and report through LiveEventBus channels
 * instead of return values: "LOCAL_AUDIO_PAGE_NUM" carries a loaded page and
 * "REFRESH_LOCAL_AUDIO_RESULT" carries a save outcome. Rename, delete and the newest-audio query
 * run on the caller's thread and return their results directly. The page list and result flag are
 * instance fields shared between the caller and the background tasks.
 */
package com.sollario.hgpen.model;

import android.util.Log;

import com.jeremyliao.liveeventbus.LiveEventBus;
import com.sollario.hgpen.app.App;
import com.sollario.hgpen.bean.GetAudioListResp;
import com.sollario.hgpen.db.AudioTable;
import com.sollario.hgpen.db.DaoUtil;
import com.sollario.hgpen.util.ThreadPoolManager;

import java.util.ArrayList;
import java.util.List;

public class AudioLocalModel {

    /**
     * Filled by loadAudiosByPageNum on a pool thread and posted as is, so observers receive this
     * same list object, and a later call replaces it.
     */
    List<GetAudioListResp.AudioEntity> mAudioTable = new ArrayList<>();
    /**
     * Outcome code of the last updateLocalAudio task: 1 inserted, 2 updated, 3 unchanged. It
     * starts at 0 and is written on a pool thread.
     */
    Integer resultFlag = 0;

    /**
     * 根据页码，加载整页本地音频数据
     *
     * @param pageNum 页码
     */
    public void loadAudiosByPageNum(final String pageNum) {
        // Reset on the calling thread before the task is queued, so a page that fails to load
        // leaves the list empty and posts nothing.
        mAudioTable = new ArrayList<>();

        ThreadPoolManager.getNormalPool().execute(new Runnable() {
            @Override
            public void run() {

                // A null or empty page number ends the task before any event is posted, so
                // listeners hear nothing in that case.
                if (pageNum == null || pageNum.equals("")) {
                    Log.i("save", "加载失败！pageNum为空");
                    return;
                }

                Log.i("save", "加载数据 " + pageNum);
                List<AudioTable> audioTables = App.greenDaoManager.selectAudioTableByPageNum(pageNum);
                if (audioTables == null || audioTables.size() < 1) {
                    Log.i("save", "加载失败！没有数据");
                    return;
                }
                List<GetAudioListResp.AudioEntity> page = new ArrayList<>();
                for (AudioTable audSp : audioTables) {
                    page.add(DaoUtil.audioTable2AudioEntity(audSp));
                }
                mAudioTable = page;

                LiveEventBus
                        .get("LOCAL_AUDIO_PAGE_NUM")
                        .post(page);
            }
        });
    }

    /**
     * 展示所有音频数据
     */
    public void loadAllAudio() {
        // Runs on the caller's thread. The local list below shadows the field, so the field is not
        // changed by this method.
        List<AudioTable> audioTables = App.greenDaoManager.selectAllAudioTable();
        List<GetAudioListResp.AudioEntity> mAudioTable = new ArrayList<>();
        for (AudioTable audSp : audioTables) {
            GetAudioListResp.AudioEntity audioEntity = DaoUtil.audioTable2AudioEntity(audSp);
            mAudioTable.add(audioEntity);
            Log.e("save", "mAudioEntity " + audioEntity.toString());
        }
    }

    /**
     * 2、插入新音频本地数据
     */
    public void updateLocalAudio(GetAudioListResp.AudioEntity audioEntity, String uid, String content) {
        // The timing covers only conversion and queuing, because the database work runs later on a
        // pool thread.
        long startTime = System.currentTimeMillis();
        Log.e("add", "新增音频 addAudioLocal uid " + audioEntity.getPageId() + " audioEntity " + audioEntity);
        // The owner id is set on the entity before conversion so that the AudioTable row carries
        // it.
        audioEntity.setUserID(uid);
        AudioTable audioTable = DaoUtil.audioEntity2AudioTable(audioEntity);
        if (audioEntity == null) return;

        final AudioTable audioTable1 = audioTable;
        ThreadPoolManager.getNormalPool().execute(new Runnable() {
            @Override
            public void run() {
                // Content is set on the converted row inside the task, not on the entity.
                audioTable1.setContent(content);
                Log.e("bug", "audioEntity 4-- " + audioTable1.getContent());

                AudioTable audioTable2 = null;
                int flag;
                // Rows are matched by vid. With no vid there is no lookup, and the audio always
                // takes the insert path.
                if (audioEntity.getVid() != null) {
                    audioTable2 = App.greenDaoManager.selectAudioTableByVid(audioEntity.getVid());
                }
                if (audioTable2 != null) {
                    Log.i("save", "等待保存 本地已有该 页 数据");
                }

                if (audioTable2 == null) {
                    //新增
                    App.greenDaoManager.addOneAudioTable(audioTable1);
                    flag = 1;
                    Log.i("save", "新增成功！-- 时间：" + Long.parseLong(audioEntity.getUpdateTime()));
                } else if (Long.parseLong(audioTable2.getUpdateTime())
                        < Long.parseLong(audioEntity.getUpdateTime())) {
                    //有数据，并需要更新
                    flag = 2;
                    // Updates only when the incoming updateTime is strictly newer, with both
                    // parsed by Long.parseLong. For example, stored "1000" against incoming "2000"
                    // gives flag 2 and overwrites the row at the stored primary id, while equal
                    // times give flag 3.
                    App.greenDaoManager.updateOneAudio(audioTable1, audioTable2.getPrimaryId());
                    Log.i("save", "更新成功！本地时间：" + Long.parseLong(audioTable2.getUpdateTime())
                            + " -- 线上时间：" + Long.parseLong(audioTable1.getUpdateTime()));
                } else {
                    //有数据，无需更新
                    flag = 3;
                    Log.i("save", "无变化 无需更新 本地时间：" + Long.parseLong(audioTable2.getUpdateTime())
                            + " -- 线上时间：" + Long.parseLong(audioTable1.getUpdateTime()));
                }

                // Posted from the pool thread after the database call returns, carrying this run's
                // flag.
                resultFlag = flag;
                LiveEventBus
                        .get("REFRESH_LOCAL_AUDIO_RESULT")
                        .post(flag);
            }
        });

        long endTime = System.currentTimeMillis();
        Log.i("save", "存储耗时：" + (endTime - startTime) + " ms");
    }

    //根据 vid 更新 路径
    public void updatePathById(String vid, String path) {
        // A null vid or an empty path returns early. The path must be non-null because equals is
        // called on it.
        if (vid == null || vid.equals("") || path.equals("")) {
            return;
        }
        ThreadPoolManager.getNormalPool().execute(new Runnable() {
            @Override
            public void run() {
                AudioTable audioTable2 = App.greenDaoManager.selectAudioTableByVid(vid);
                if (audioTable2 == null) {
                    return;
                }
                audioTable2.setMP3Path(path);
                // The row is rewritten at the primary id obtained by parsing vid as a long.
                App.greenDaoManager.updateOneAudio(audioTable2, Long.parseLong(vid));
            }
        });
    }

    /**
     * 重命名 音频
     */
    public boolean renameLocalAudio(Long vid, AudioTable audioTable) {
        // The row is stamped with the current time before the update, so it compares as newer in
        // updateLocalAudio's time check. Any exception from the update is caught and reported as
        // false.
        boolean param = true;
        try {
            audioTable.setUpdateTime(System.currentTimeMillis() + "");
            App.greenDaoManager.updateOneAudio(audioTable, vid);
        } catch (Exception e) {
            e.printStackTrace();
            param = false;
        }
        return param;
    }

    /**
     * 删除 音频
     */
    public boolean deleteLocalAudio(long vid) {
        boolean param = true;
        try {
            // A true result means only that updateAudioNull threw no exception.
            App.greenDaoManager.updateAudioNull(vid);
        } catch (Exception e) {
            e.printStackTrace();
            param = false;
        }
        return param;
    }

    public String selectNewAudioLocal(String pageId, String uid) {
        return App.greenDaoManager.selectNewAudioLocal(pageId, uid);
    }
}
