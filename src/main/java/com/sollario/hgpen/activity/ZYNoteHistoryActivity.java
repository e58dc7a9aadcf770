/*
 * Shows the user's locally stored note pages in a vertical list and opens a page in the note
 * screen when tapped. The rows are not filled directly: initData asks PageLocalModel to load notes
 * for the current uid, and the list is replaced whenever a "refresh_local_pages" event arrives on
 * LiveEventBus. A second event, "DELETE_LOCAL_AUDIOS", deletes the local audio files named in its
 * payload. Both observers are bound to this activity's lifecycle, so they stop receiving events
 * once it is destroyed.
 */
package com.sollario.hgpen.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;

import androidx.core.content.ContextCompat;
import androidx.lifecycle.Observer;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.jeremyliao.liveeventbus.LiveEventBus;
import com.kongzue.dialog.interfaces.OnMenuItemClickListener;
import com.kongzue.dialog.util.DialogSettings;
import com.kongzue.dialog.util.TextInfo;
import com.kongzue.dialog.v3.BottomMenu;
import com.sollario.hgpen.R;
import com.sollario.hgpen.adapter.ZYNoteCalendarAdapter;
import com.sollario.hgpen.api.Api;
import com.sollario.hgpen.api.ApiCallback;
import com.sollario.hgpen.app.Constants;
import com.sollario.hgpen.base.BaseActivity;
import com.sollario.hgpen.bean.GetAudioListResp;
import com.sollario.hgpen.bean.NormalResponse;
import com.sollario.hgpen.bean.SearchContentResponse;
import com.sollario.hgpen.bean.UserInfoResponse;
import com.sollario.hgpen.listener.OnAdapterClickListener;
import com.sollario.hgpen.model.AudioLocalModel;
import com.sollario.hgpen.model.PageLocalModel;
import com.sollario.hgpen.util.FileUtils;
import com.sollario.hgpen.util.SharePreferencesUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * description: 笔记记录
 */
public class ZYNoteHistoryActivity extends BaseActivity {
    private RecyclerView mRecyclerView;

    private ZYNoteCalendarAdapter mAdapter;
    private List<SearchContentResponse.SearchContentEntity> mDatas = new ArrayList<>();

    /**
     * Taken from shared preferences when the activity is constructed; initData reads its uid.
     */
    private UserInfoResponse.UserInfoEntity userInfoEntity = SharePreferencesUtils.getInstance().getUserInfo();
    /**
     * Keeps a reference to this activity to pass to PageLocalModel.loadLocalNote.
     */
    Activity activity;
    PageLocalModel pageLocalModel;
    AudioLocalModel audioLocalModel;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_zynote_history;
    }

    @Override
    protected void saveState(Bundle bundle) {
    }

    @Override
    protected void initView() {
        activity = this;
        // initData relies on pageLocalModel being created here.
        pageLocalModel = new PageLocalModel();
        audioLocalModel = new AudioLocalModel();
        mRecyclerView = findViewById(R.id.recyclerView);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        DividerItemDecoration mDividerItemDecoration =
                new DividerItemDecoration(this, DividerItemDecoration.VERTICAL);
        mDividerItemDecoration.setDrawable(ContextCompat.getDrawable(this, R.drawable.shape_item_gray_line));
        mRecyclerView.addItemDecoration(mDividerItemDecoration);

        mAdapter = new ZYNoteCalendarAdapter(this, mDatas);
        mRecyclerView.setAdapter(mAdapter);
        mAdapter.setListener(new OnAdapterClickListener() {
            @Override
            public void onItemViewClicked(View view, int position) {
                if (view.getId() == R.id.item_all) {
                    Intent intent = new Intent(ZYNoteHistoryActivity.this, ZYMainNoteActivity.class);
                    // Rows without a page number are not opened. The number is parsed as an int
                    // and passed as EXTRA_KEY_PAGE_ID, so a non-numeric value throws
                    // NumberFormatException.
                    if (mDatas.get(position).getPageNum() != null) {
                        int pageId = Integer.parseInt(mDatas.get(position).getPageNum());
                        intent.putExtra(Constants.EXTRA_KEY_PAGE_ID, pageId);
                        startActivity(intent);
                    }
                }
            }

            @Override
            public void onItemLongClick(int position) {
            }
        });

        // The payload is cast unchecked to a list of SearchContentEntity. mDatas is cleared and
        // refilled in place, so the adapter keeps the same list object and only needs
        // notifyDataSetChanged.
        LiveEventBus.get("refresh_local_pages", Serializable.class).observe(this, new Observer<Serializable>() {
            @Override
            public void onChanged(Serializable serializable) {
                List<SearchContentResponse.SearchContentEntity> list = (List<SearchContentResponse.SearchContentEntity>) serializable;
                Log.e("save", " 刷新 REFRESH_LOCAL_PAGES-- " + list.size());
                mDatas.clear();
                mDatas.addAll(list);
                mAdapter.notifyDataSetChanged();
            }
        });

        LiveEventBus.get("DELETE_LOCAL_AUDIOS", Serializable.class).observe(this, new Observer<Serializable>() {
            @Override
            public void onChanged(Serializable serializable) {
                    // Each entry's video_url is treated as a local file path and deleted; a null
                    // payload is skipped.
                    List<GetAudioListResp.AudioEntity> list = (List<GetAudioListResp.AudioEntity>) serializable;
                if (list != null) {
                    for (GetAudioListResp.AudioEntity item : list) {
                        FileUtils.deleteFile(item.getVideo_url());
                        Log.e("delete", "删除本地文件  " + item.getVideo_url());
                    }

                }
            }
        });
    }

    /**
     * The menu has one entry, so any selection means delete and the index is ignored. The note is
     * removed from local storage through PageLocalModel before its row is dropped from mDatas.
     */
    private void showDeleteDialong(int position) {
        String delete = getResources().getString(R.string.delete);
        DialogSettings.style = DialogSettings.STYLE.STYLE_IOS;
        BottomMenu menu = BottomMenu.show(this, new String[]{delete}, new OnMenuItemClickListener() {
            @Override
            public void onClick(String text, int index) {
                SearchContentResponse.SearchContentEntity pageTable = mDatas.get(position);
                pageLocalModel.deleteLocalNoteById(pageTable);
                mDatas.remove(position);
                mAdapter.setDatas(mDatas);
                mAdapter.notifyDataSetChanged();
            }
        });
        menu.setMenuTextInfo(new TextInfo().setFontColor(getResources().getColor(R.color.color_F34440)));
        menu.setCancelButtonTextInfo(new TextInfo().setFontColor(getResources().getColor(R.color.color_4189EF))).setCancelButtonText(getResources().getString(R.string.cancel));
    }

    @Override
    protected void initData() {
        // The list itself is filled by the refresh_local_pages observer registered in initView.
        pageLocalModel.loadLocalNote(activity, userInfoEntity.getUid());
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    private void searchContent() {
        Map<String, String> map = new HashMap<>();
        map.put("book_id", Constants.BACKSTAGE_BOOK_ID);
        map.put("is_simple", Constants.BACKSTAGE_IS_SIMPLE);
    }

    /**
     * Deletes a note on the server by note_id and removes the row at the same position only on a
     * "200" code. Otherwise it shows the server's message, or the generic failure text when the
     * body cannot be parsed.
     */
    private void delContent(final int position) {
        Map<String, String> map = new HashMap<>();
        map.put("note_id", mDatas.get(position).getNote_id());
        Api.configForm("/api/index/delContent", map).postFormRequest(new ApiCallback() {
            @Override
            public void onSuccess(String res) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        NormalResponse response = new Gson().fromJson(res, NormalResponse.class);
                        if (response != null && "200".equals(response.getCode())) {
                            mDatas.remove(position);
                            mAdapter.setDatas(mDatas);
                        } else {
                            if (response != null) {
                                showToast(response.getMsg());
                            } else {
                                showToast(getString(R.string.fail));
                            }
                        }
                    }
                });
            }

            @Override
            public void onFailure(Exception e) {

            }
        });
    }
}
