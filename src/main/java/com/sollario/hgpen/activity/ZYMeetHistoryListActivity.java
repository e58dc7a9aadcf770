/*
 * Shows the user's meeting records in a vertical list loaded from the server, and lets each row be
 * opened, shared as an image, renamed or deleted. initView wires the adapter to the shared mDatas
 * list, and initData starts the first fetch. Every row action indexes mDatas by the adapter
 * position the user picked. Adapter updates from network callbacks are posted through
 * runOnUiThread. A rename reloads the whole list, while a delete removes only that row locally
 * once the server confirms it.
 */
package com.sollario.hgpen.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.kongzue.dialog.interfaces.OnInputDialogButtonClickListener;
import com.kongzue.dialog.util.BaseDialog;
import com.kongzue.dialog.util.DialogSettings;
import com.kongzue.dialog.v3.InputDialog;
import com.sollario.hgpen.R;
import com.sollario.hgpen.adapter.ZYShareMeetHistoryAdapter;
import com.sollario.hgpen.api.Api;
import com.sollario.hgpen.api.ApiCallback;
import com.sollario.hgpen.app.App;
import com.sollario.hgpen.app.Constants;
import com.sollario.hgpen.base.BaseActivity;
import com.sollario.hgpen.bean.GetMeetHistoryListBean;
import com.sollario.hgpen.bean.NormalResponse;
import com.sollario.hgpen.listener.OnAdapterClickListener;
import com.sollario.hgpen.util.PicSaveUtil;
import com.sollario.hgpen.util.ShareUtils;
import com.sollario.hgpen.view.CenterDialog;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * description: 会议记录列表
 */
public class ZYMeetHistoryListActivity extends BaseActivity {
    private RecyclerView mRecyclerView;

    private ZYShareMeetHistoryAdapter mAdapter;
    /**
     * Backing list shared with the adapter. getDataList may replace it with the server's list
     * object, so other methods must read this field rather than keep an earlier reference.
     */
    private List<GetMeetHistoryListBean.MeetEntity> mDatas = new ArrayList<>();

    @Override
    protected int getLayoutId() {
        return R.layout.activity_zymeet_history_list;
    }

    @Override
    protected void initView() {
        mRecyclerView = findViewById(R.id.recyclerView);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        DividerItemDecoration mDividerItemDecoration =
                new DividerItemDecoration(this, DividerItemDecoration.VERTICAL);
        // Draws a custom gray line drawable between rows instead of the default divider.
        mDividerItemDecoration.setDrawable(ContextCompat.getDrawable(this, R.drawable.shape_item_gray_line));
        mRecyclerView.addItemDecoration(mDividerItemDecoration);
        mAdapter = new ZYShareMeetHistoryAdapter(this, mDatas);
        mRecyclerView.setAdapter(mAdapter);
        mAdapter.setListener(new OnAdapterClickListener() {
            @Override
            public void onItemViewClicked(View view, int position) {
                // Only a tap on the whole-row view opens the detail screen; clicks on other child
                // views reported by the adapter are ignored.
                if (view.getId() == R.id.item_all) {
                    Intent intent = new Intent(ZYMeetHistoryListActivity.this, ZYMeetHistoryActivity.class);
                    // The selected record is passed whole as a Serializable extra, so MeetEntity
                    // must implement Serializable for this cast to succeed.
                    intent.putExtra(Constants.EXTRA_DATA, (Serializable) mDatas.get(position));
                    startActivity(intent);
                }
            }

            @Override
            public void onItemLongClick(int position) {
                // A long press opens the action menu for that row instead of navigating.
                showDialogSetting(position);
            }
        });
    }

    /**
     * Builds a dialog with share, rename, delete and cancel buttons. Each action button runs its
     * action first and then dismisses the dialog, and every action reuses the position captured
     * when the menu was opened.
     */
    private void showDialogSetting(final int position) {
        final CenterDialog dialog =
                new CenterDialog(this, R.style.customDialog);
        dialog.setOnTitleOnclickListener(getResources().getString(R.string.share), new CenterDialog.onTitleOnclickListener() {
            @Override
            public void onTitleClick() {
                shareImage(position);
                dialog.dismiss();
            }
        });
        dialog.setOnMoreOnclickListener(getResources().getString(R.string.rename), new CenterDialog.onMoreOnclickListener() {
            @Override
            public void onMoreClick() {
                renameDialog(position);
                dialog.dismiss();
            }
        });
        dialog.setOnCenterOnclickListener(getResources().getString(R.string.delete), new CenterDialog.onCenterOnclickListener() {
            @Override
            public void onCenterClick() {
                delRoomLog(position);
                dialog.dismiss();
            }
        });
        dialog.setOnNoOnclickListener(getResources().getString(R.string.cancel), new CenterDialog.onNoOnclickListener() {
            @Override
            public void onNoClick() {
                dialog.dismiss();
            }
        });
        dialog.show();
        // The mode is applied after show(), on the dialog that is already displayed.
        dialog.setDialogMode("MORE_CHECK");
    }

    private void renameDialog(int position) {
        // Sets the dialog library's global style, so later dialogs from this library in the app
        // also use it.
        DialogSettings.style = DialogSettings.STYLE.STYLE_IOS;
        InputDialog.show(this, getString(R.string.rename), "",
                getString(R.string.confirm), getString(R.string.cancel))
                .setOnOkButtonClickListener(new OnInputDialogButtonClickListener() {
                    @Override
                    public boolean onClick(BaseDialog baseDialog, View v, String inputStr) {
                        // Empty input is ignored: no request is sent and the title stays as it
                        // was.
                        if (!TextUtils.isEmpty(inputStr)) {
                            renameRoomLog(position, inputStr);
                        }
                        return false;
                    }
                })
                .setCancelButton(new OnInputDialogButtonClickListener() {
                    @Override
                    public boolean onClick(BaseDialog baseDialog, View v, String inputStr) {
                        return false;
                    }
                })
                .show();
    }

    @Override
    protected void initData() {
        getDataList();
    }

    /**
     * Posts an empty form to the list endpoint. On a "200" code the result replaces mDatas, and a
     * null or empty data array clears the list so stale rows do not remain. Any other code, or a
     * failure, leaves the current rows untouched.
     */
    private void getDataList() {
        Map<String, String> map = new HashMap<>();
        Api.configForm("/api/index/roomLoglist", map).postFormRequest(new ApiCallback() {
            @Override
            public void onSuccess(String res) {
                GetMeetHistoryListBean response = new Gson().fromJson(res, GetMeetHistoryListBean.class);
                // Gson returns null for an empty body, which the null check covers. The code is
                // compared as a string, so the server must send exactly "200".
                if (response != null && "200".equals(response.getCode())) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (response.getData() != null && response.getData().size() > 0) {
                                mDatas = response.getData();
                            } else {
                                mDatas.clear();
                            }
                            // Hands the adapter the current mDatas, which may be a new list object
                            // after the reassignment above.
                            mAdapter.setDatas(mDatas);
                        }
                    });
                }
            }

            @Override
            public void onFailure(Exception e) {
            }
        });
    }

    /**
     * Sends the row's log_id to the delete endpoint. Only when the server answers "200" is the
     * same position removed locally, so the list matches the server without a reload.
     */
    private void delRoomLog(final int position) {
        Map<String, String> map = new HashMap<>();
        map.put("log_id", mDatas.get(position).getLog_id());
        Api.configForm("/api/index/delRoomLog", map).postFormRequest(new ApiCallback() {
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
                            // A parsed response with a non-200 code shows the server's message; an
                            // unparseable body falls back to the generic failure text.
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
                showToastSync(getString(R.string.fail));
            }
        });
    }

    /**
     * Sends the row's log_id together with the new title. On success the full list is fetched
     * again instead of editing the entry in place, so the displayed title always comes from the
     * server.
     */
    private void renameRoomLog(int position, String inputStr) {
        Map<String, String> map = new HashMap<>();
        map.put("log_id", mDatas.get(position).getLog_id());
        map.put("title", inputStr);
        Api.configForm("/api/index/modRoomName", map).postFormRequest(new ApiCallback() {
            @Override
            public void onSuccess(String res) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        NormalResponse response = new Gson().fromJson(res, NormalResponse.class);
                        if (response != null && "200".equals(response.getCode())) {
                            getDataList();
                        } else if (response != null) {
                            showToast(response.getMsg());
                        } else {
                            showToast(getString(R.string.fail));
                        }
                    }
                });
            }

            @Override
            public void onFailure(Exception e) {
                showToastSync(getString(R.string.fail));
            }
        });
    }


    @Override
    protected void saveState(Bundle bundle) {

    }

    /**
     * Saves the row's image under a fixed file name, then shares the file at App.APP_FILE_PATH
     * plus that same name, so both name strings must stay identical. A record without an image URL,
     * or whose image cannot be saved, only shows a toast.
     */
    private void shareImage(int position) {
        String url = mDatas.get(position).getImg_url();
        if (!TextUtils.isEmpty(url)) {
            if (PicSaveUtil.savePic(url, mContext, 1002, "NoteImage.png")) {
                ShareUtils.shareImage(this, "Share Image",
                        App.APP_FILE_PATH + "NoteImage.png");
            } else {
                showToast(getString(R.string.fail));
            }
        } else {
            Toast.makeText(mContext, mContext.getString(R.string.no_image_tips), Toast.LENGTH_SHORT).show();
        }
    }
}
