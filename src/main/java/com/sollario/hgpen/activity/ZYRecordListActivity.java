/*
 * Shows a list of recorded audio entries handed in through the launching Intent and lets the user
 * pick, rename or delete one. initView reads the list, binds it to a vertical RecyclerView and
 * routes item clicks. The options icon opens a choice dialog that leads to showRenameDialog or
 * deleteLocalAudio. A tap on the row closes the screen and posts the chosen index on the
 * "chose_audio" bus channel. Rename and delete update the local record through AudioLocalModel
 * first, and change the shared audioList and adapter only when that call reports success. They
 * then post on "refresh_audio_list" so other listeners can reload.
 */
package com.sollario.hgpen.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.jeremyliao.liveeventbus.LiveEventBus;
import com.sollario.hgpen.R;
import com.sollario.hgpen.adapter.ZYRecordListAdapter;
import com.sollario.hgpen.api.Api;
import com.sollario.hgpen.api.ApiCallback;
import com.sollario.hgpen.app.Constants;
import com.sollario.hgpen.base.BaseActivity;
import com.sollario.hgpen.bean.GetAudioListResp;
import com.sollario.hgpen.bean.HttpNormalResponse;
import com.sollario.hgpen.db.AudioTable;
import com.sollario.hgpen.db.DaoUtil;
import com.sollario.hgpen.listener.OnAdapterClickListener;
import com.sollario.hgpen.model.AudioLocalModel;
import com.sollario.hgpen.util.FileUtils;
import com.sollario.hgpen.util.Timeutils;
import com.sollario.hgpen.view.CenterDialog;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ZYRecordListActivity extends BaseActivity {

    /**
     * Backing list shared with the adapter. It starts empty and is replaced by the Intent extra
     * when one is present, so positions reported by the adapter index straight into it. Rename and
     * delete change it in place and then pass it back through setDatas.
     */
    List<GetAudioListResp.AudioEntity> audioList = new ArrayList<>();
    private RecyclerView recyclerView;
    private ZYRecordListAdapter adapter;
    private AudioLocalModel audioLocalModel;

    @Override
    protected void initView() {
        audioLocalModel = new AudioLocalModel();
        // The extra is cast unchecked to a list of AudioEntity; if it is missing, the empty list
        // stays and the screen shows no rows.
        Serializable extra = getIntent().getSerializableExtra(Constants.EXTRA_DATA);
        if (extra != null) {
            audioList = (List<GetAudioListResp.AudioEntity>) extra;
        }

        recyclerView = (RecyclerView) findViewById(R.id.recyclerview_audio_list);
        //设置布局管理器
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this, RecyclerView.VERTICAL, false);
        recyclerView.setLayoutManager(linearLayoutManager);
        //设置分隔线
        DividerItemDecoration itemDecoration = new DividerItemDecoration(this, DividerItemDecoration.VERTICAL);
        itemDecoration.setDrawable(ContextCompat.getDrawable(this, R.drawable.shape_item_gray_line));
        recyclerView.addItemDecoration(itemDecoration);

        adapter = new ZYRecordListAdapter(this, audioList);
        // Both branches go through Timeutils.isNotDoubleClick, so a rapid second tap is dropped
        // instead of opening a second dialog or posting the choice twice.
        adapter.setListener(new OnAdapterClickListener() {
            @Override
            public void onItemViewClicked(View view, int position) {
                if (view.getId() == R.id.iv_deal) {
                    if (Timeutils.isNotDoubleClick()) {
                        showDealPopup(position);
                    }
                } else if (view.getId() == R.id.item_all) {
                    if (Timeutils.isNotDoubleClick()) {
                        // The posted position is an index into the list this screen received, so
                        // the receiver must hold the list in the same order for it to name the
                        // same recording.
                        ZYRecordListActivity.this.finish();
                        LiveEventBus.get("chose_audio").post(position);
                    }
                }
            }

            @Override
            public void onItemLongClick(int position) {

            }
        });
        recyclerView.setAdapter(adapter);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_record_list;
    }

    @Override
    protected void initData() {

    }

    @Override
    protected void saveState(Bundle outState) {

    }

    /**
     * Offers rename, delete or cancel for one row. Each action closes the dialog after starting
     * its work, and the chosen action uses the position captured here unchanged.
     */
    private void showDealPopup(int position) {
        CenterDialog dialog = new CenterDialog(mContext, R.style.customDialog);
        dialog.setOnTitleOnclickListener(getResources().getString(R.string.rename), () -> {
            showRenameDialog(position);
            dialog.dismiss();
        });
        dialog.setOnCenterOnclickListener(getResources().getString(R.string.delete), () -> {
            deleteLocalAudio(position);
            dialog.dismiss();
        });
        dialog.setOnNoOnclickListener(getResources().getString(R.string.cancel), () -> {
            dialog.dismiss();
        });
        dialog.show();
        dialog.setDialogMode("CHECK");
    }

    /**
     * Collects a new name. An empty entry is turned into null so that renameLocalAudio substitutes
     * a name built from the creation time instead of storing an empty title.
     */
    private void showRenameDialog(int position) {
        CenterDialog dialog = new CenterDialog(mContext, R.style.customDialog);
        dialog.setCenterStr1(getResources().getString(R.string.rename));
        dialog.setEditTextHint(getString(R.string.please_fill_in_the_content));
        dialog.setOnNoOnclickListener(getResources().getString(R.string.cancel), () -> {
            dialog.dismiss();
        });
        dialog.setOnSureOnclickListener(getResources().getString(R.string.confirm), new CenterDialog.onSureOnclickListener() {
            @Override
            public void onSureClick(String renameStr) {
                if (!TextUtils.isEmpty(renameStr)) {
                    renameLocalAudio(position, renameStr);
                } else {
                    //renameStr为空时，默认采用“yyyy.MM.dd HH:mm”格式的时间作为名称
                    renameLocalAudio(position, null);
                }
                dialog.dismiss();
            }
        });
        dialog.show();
        dialog.setDialogMode("INPUT");
    }

    /**
     * Renames one recording in the local database, keyed by its vid parsed as a long. Entries with
     * a null vid are left untouched and no message is shown. The vid and createTime strings must
     * hold decimal numbers, since Long.parseLong throws NumberFormatException otherwise.
     */
    private void renameLocalAudio(int position, String renameStr) {
        GetAudioListResp.AudioEntity audioEntity = audioList.get(position);
        String vid = audioEntity.getVid();
        // The table row is built from the current entity and only its name is replaced, so the
        // other stored fields are written back as they were.
        AudioTable table = DaoUtil.audioEntity2AudioTable(audioEntity);
        if (vid != null) {
            long l = Long.parseLong(vid);
            if (renameStr == null) {
                // renameStr为空时，默认采用“yyyy.MM.dd HH:mm”格式的时间作为名称
                renameStr = Timeutils.millSecondsFormatDate(Long.parseLong(audioEntity.getCreateTime()), "yyyy.MM.dd HH:mm");
            }
            table.setName(renameStr);
            boolean result = audioLocalModel.renameLocalAudio(l, table);
            // The in-memory title changes only after the database update succeeds, so the list and
            // storage do not drift apart when the update fails.
            if (result) {
                audioList.get(position).setTitle(renameStr);
                adapter.setDatas(audioList);
                LiveEventBus.get("refresh_audio_list").post("");
            }
        }
    }

    /**
     * Deletes the database row first and removes the audio file only after that succeeds. The file
     * path comes from FileUtils.getFileHead with the vid as the name part, the same way rename
     * builds the video_url it sends.
     */
    private void deleteLocalAudio(int position) {
        GetAudioListResp.AudioEntity audioEntity = audioList.get(position);
        String vid = audioEntity.getVid();
        if (vid != null) {
            long l = Long.parseLong(vid);
            boolean result = audioLocalModel.deleteLocalAudio(l);
            if (result) {
                String audioTitle = vid;
                String target_path = FileUtils.getFileHead(audioEntity.getVideo_url(), audioTitle);
                // The row is dropped from the list whatever the file deletion returns, because the
                // database record is already gone at this point.
                showToast(getString("success".equals(FileUtils.deleteFile(target_path)) ? R.string.success : R.string.fail));
                // Removing by index shifts later entries down by one, which is why the whole list
                // is handed back through setDatas rather than a single row being updated.
                audioList.remove(position);
                adapter.setDatas(audioList);
                LiveEventBus.get("refresh_audio_list").post("");
            }
        }
    }

    private void rename(int position, String renameStr) {
        //重命名音频
        HashMap<String, String> params = new HashMap<>();
        params.put("title", renameStr);                             //音频重命名的名字
        params.put("vid", audioList.get(position).getVid());               //音频ID
        params.put("book_id", audioList.get(position).getBook_id());       //书的id
        params.put("pageNum", audioList.get(position).getPageNum());       //第几页
        params.put("video_url", FileUtils.getFileHead(audioList.get(position).getVideo_url(), audioList.get(position).getVid())); //音频文件
        Api.configForm("/api/index/addVideo", params).postFormRequest(new ApiCallback() {
            @Override
            public void onSuccess(String res) {
                HttpNormalResponse response = new Gson().fromJson(res, HttpNormalResponse.class);
                if (response != null && "200".equals(response.getCode())) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            audioList.get(position).setTitle(renameStr);
                            adapter.setDatas(audioList);
                            LiveEventBus.get("refresh_audio_list").post("");
                        }
                    });
                } else {
                    showToastSync(getString(R.string.fail));
                }
            }

            @Override
            public void onFailure(Exception e) {

            }
        });
    }

    private void deleteAudio(int position) {
        //删除音频
        HashMap<String, String> params = new HashMap<>();
        params.put("vid", audioList.get(position).getVid());
        params.put("book_id", audioList.get(position).getBook_id());
        params.put("pageNum", audioList.get(position).getPageNum());
        Api.configForm("/api/index/delVideo", params).postFormRequest(new ApiCallback() {
            @Override
            public void onSuccess(String res) {
                HttpNormalResponse response = new Gson().fromJson(res, HttpNormalResponse.class);
                if (response != null && "200".equals(response.getCode())) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            audioList.remove(position);
                            adapter.setDatas(audioList);
                            LiveEventBus.get("refresh_audio_list").post("");
                        }
                    });
                }
            }

            @Override
            public void onFailure(Exception e) {

            }
        });
    }
}
