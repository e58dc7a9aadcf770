/*
 * Lists, searches, adds, renames and deletes the current user's book tags, all stored locally
 * through MarkLocalModel. Every read goes through getTagListData, which asks the model either for
 * all of the user's tags or for those whose title matches the search box, and ignores any return
 * value. The list on screen changes only when the "REFRESH_LOCAL_ALL_BOOK_TAG" LiveEventBus event,
 * observed in initData, delivers a list that replaces mDatas and is pushed to the adapter. Add,
 * rename and delete each write through the model and, on success, call getTagListData again so the
 * reload arrives through that same event.
 */
package com.sollario.hgpen.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import androidx.core.content.ContextCompat;
import androidx.lifecycle.Observer;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.jeremyliao.liveeventbus.LiveEventBus;
import com.sollario.hgpen.R;
import com.sollario.hgpen.adapter.ZYTabListAdapter;
import com.sollario.hgpen.app.Constants;
import com.sollario.hgpen.base.BaseActivity;
import com.sollario.hgpen.bean.GetTagListResponse;
import com.sollario.hgpen.bean.UserInfoResponse;
import com.sollario.hgpen.listener.NotDoubleClickListener;
import com.sollario.hgpen.listener.OnAdapterClickListener;
import com.sollario.hgpen.model.MarkLocalModel;
import com.sollario.hgpen.util.SharePreferencesUtils;
import com.sollario.hgpen.view.CenterDialog;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ZYTagActivity extends BaseActivity {

    private RecyclerView recyclerView;
    private Button btn_confirm;
    private EditText edit_content;
    private ZYTabListAdapter adapter;
    /**
     * Shared by reference with the adapter and cleared and refilled in place by the event
     * observer; row positions reported by the adapter index into this list.
     */
    private List<GetTagListResponse.TagEntity> mDatas = new ArrayList<>();
    private int bookID = 100;
    private int pageID = -1;

    /**
     * Book the screen was opened for, read from the intent in initView with a default of 1; it is
     * written onto every newly added tag.
     */
    private int gCurBookID = 1;

    /**
     * Null until initView creates it, and every query and write below goes through it.
     */
    public MarkLocalModel markLocalModel;

    /**
     * Trimmed search box text; empty means list all of the user's tags instead of filtering by
     * title.
     */
    private String searchText = "";
    /**
     * Set by the rename dialog and read by rename, which takes only the row position as an
     * argument.
     */
    private String renameStr = "";
    /**
     * Read once when the activity object is constructed; its uid scopes the unfiltered query and
     * is stamped on new tags.
     */
    private UserInfoResponse.UserInfoEntity user = SharePreferencesUtils.getInstance().getUserInfo();

    @Override
    protected void saveState(Bundle savedInstanceState) {

    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_zy_tag;
    }

    @Override
    protected void initView() {
        markLocalModel = new MarkLocalModel();

        edit_content = findViewById(R.id.edit_content);
        recyclerView = findViewById(R.id.recyclerview_page_tab);
        btn_confirm = findViewById(R.id.btn_confirm);

        gCurBookID = getIntent().getIntExtra(Constants.EXTRA_KEY_BOOK_ID, 1);
        btn_confirm.setOnClickListener(new NotDoubleClickListener() {
            @Override
            public void onNotDoubleClick(View v) {
                showAddTagDialog();
            }
        });

        edit_content.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Runs after every edit, including clearing the box, so typing "ab" queries for
                // "a" and then for "ab", and clearing the box lists everything again.
                searchText = edit_content.getText().toString().trim();
                getTagListData();
            }
        });

        LinearLayoutManager layoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
        DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(this, DividerItemDecoration.VERTICAL);
        dividerItemDecoration.setDrawable(ContextCompat.getDrawable(this,R.drawable.shape_item_gray_line));
        recyclerView.addItemDecoration(dividerItemDecoration);
        adapter = new ZYTabListAdapter(this, mDatas);
        adapter.setListener(new OnAdapterClickListener() {
            @Override
            public void onItemViewClicked(View view, int position) {
                // Tapping the row body opens ZYPageTabHistoryActivity with that tag's page IDs,
                // name and id; tapping the iv_deal icon opens the rename/delete menu for the same
                // position.
                if (view.getId() == R.id.item_all) {
                    Intent intent = new Intent(ZYTagActivity.this, ZYPageTabHistoryActivity.class);
                    intent.putExtra(Constants.EXTRA_DATA,mDatas.get(position).getHavePageIDs());
                    intent.putExtra(Constants.EXTRA_TITLE,mDatas.get(position).getSpanName());
                    intent.putExtra(Constants.EXTRA_BOOK_MARK_ID,mDatas.get(position).getBook_span_id());
                    startActivity(intent);
                } else if (view.getId() == R.id.iv_deal) {
                    showEditDialog(position);
                }
            }

            @Override
            public void onItemLongClick(int position) {

            }
        });
        recyclerView.setAdapter(adapter);
    }

    @Override
    protected void initData() {
        // Registered with this activity as lifecycle owner. The payload is cast unchecked to a tag
        // list, and a null payload leaves targetList empty, so the screen's list is cleared.
        LiveEventBus.get("REFRESH_LOCAL_ALL_BOOK_TAG", Serializable.class).observe(this, new Observer<Serializable>() {
            @Override
            public void onChanged(Serializable serializable) {
                List<GetTagListResponse.TagEntity> targetList = new ArrayList<>();
                if(serializable!=null){
                    targetList = (List<GetTagListResponse.TagEntity>) serializable;
                }
                mDatas.clear();
                // An empty or null list leaves mDatas empty, so the adapter shows no rows.
                if ((targetList != null) && (targetList.size() > 0)){
                    mDatas.addAll(targetList);
                }
                // Hands the same mDatas instance back to the adapter, which holds it from
                // construction.
                adapter.setDatas(mDatas);
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloads each time the screen becomes visible, including the first time, so writes made
        // while another screen was on top appear.
        getTagListData();
    }

    private void getTagListData() {

        HashMap<String, String> param = new HashMap<>();
        if (!searchText.isEmpty()) {
            param.put("spanName", searchText);
            markLocalModel.selectAllBookTagByTitle(searchText);
        } else {
            // The uid is turned into a string by concatenation, e.g. uid 42 becomes "42".
            markLocalModel.selectAllBookTag(""+user.getUid());
        }
    }

    private void showEditDialog(int position) {

        // Three-button menu: the title button renames, the centre button deletes, and the last one
        // only closes the menu.
        CenterDialog centerDialog = new CenterDialog(ZYTagActivity.this, R.style.customDialog);
        centerDialog.setOnTitleOnclickListener(getResources().getString(R.string.rename), new CenterDialog.onTitleOnclickListener() {

            //第一个点击按钮
            @Override
            public void onTitleClick() {
                showRenameDialog(position);
                centerDialog.dismiss();
            }
        });

        centerDialog.setOnCenterOnclickListener(getResources().getString(R.string.delete), new CenterDialog.onCenterOnclickListener() {
            @Override
            public void onCenterClick() {
                deleteTag(position);
                centerDialog.dismiss();
            }
        });
        centerDialog.setOnNoOnclickListener(getResources().getString(R.string.cancel), new CenterDialog.onNoOnclickListener() {
            @Override
            public void onNoClick() {
                centerDialog.dismiss();
            }
        });
        centerDialog.show();
        centerDialog.setDialogMode("CHECK");
    }

    private void showRenameDialog(int position) {
        CenterDialog inputDialog = new CenterDialog(ZYTagActivity.this, R.style.customDialog);
        inputDialog.setCenterStr1(getResources().getString(R.string.rename));

        inputDialog.setEditTextHint(getString(R.string.please_enter_new_tag_name));

        inputDialog.setOnNoOnclickListener(getResources().getString(R.string.cancel),
                new CenterDialog.onNoOnclickListener() {
                    @Override
                    public void onNoClick() {
                        inputDialog.dismiss();
                    }
                });
        inputDialog.setOnSureOnclickListener(getResources().getString(R.string.confirm),
                new CenterDialog.onSureOnclickListener() {
                    @Override
                    public void onSureClick(String text) {
                        // A null or empty result closes the dialog without renaming; a non-empty
                        // one is stored first because rename reads renameStr.
                        renameStr = text;
                        if ((renameStr != null) && (!renameStr.isEmpty()) ){
                            rename(position);
                        }
                        inputDialog.dismiss();
                    }
                });
        inputDialog.show();
        inputDialog.setDialogMode("INPUT");
    }

    private void showAddTagDialog() {
        CenterDialog inputDialog = new CenterDialog(ZYTagActivity.this, R.style.customDialog);
        inputDialog.setCenterStr1(getResources().getString(R.string.add_new_tag));

        inputDialog.setEditTextHint(getString(R.string.please_enter_new_tag_name));

        inputDialog.setOnNoOnclickListener(getResources().getString(R.string.cancel),
                new CenterDialog.onNoOnclickListener() {
                    @Override
                    public void onNoClick() {
                        inputDialog.dismiss();
                    }
                });
        inputDialog.setOnSureOnclickListener(getResources().getString(R.string.confirm),
                new CenterDialog.onSureOnclickListener() {
                    @Override
                    public void onSureClick(String text) {
                        // Null or empty input closes the dialog without adding anything; text made
                        // only of spaces passes this check.
                        if ((text != null) && (!text.isEmpty()) ){
                            addTag(text);
                        }
                        inputDialog.dismiss();
                    }
                });
        inputDialog.show();
        inputDialog.setDialogMode("INPUT");
    }

    private void addTag(String newTag) {

        HashMap<String, String> param = new HashMap<>();
        param.put("spanName", newTag);

        // New tag starts with no pages (empty havePageIDs), isDelete "0", and creation and update
        // times taken from System.currentTimeMillis as strings.
        GetTagListResponse.TagEntity tagEntity = new GetTagListResponse.TagEntity();

        tagEntity.setSpanName(newTag);
        tagEntity.setBookID(""+gCurBookID);
        tagEntity.setUser_id(user.getUid());

        tagEntity.setHavePageIDs("");

        tagEntity.setIsDelete("0");
        tagEntity.setCreateTime(""+System.currentTimeMillis());
        tagEntity.setUpdateTime(""+System.currentTimeMillis());

        // On success the list is reloaded through getTagListData and the event; on failure a toast
        // is shown and the list stays as it is.
        if(markLocalModel.addBookTag(tagEntity) == true) {
            Log.e("add", "添加成功 " + tagEntity.toString());
            getTagListData();
        } else{
            showToastSync(getString(R.string.fail));
        }
    }

    private void rename(int position) {
        GetTagListResponse.TagEntity map = mDatas.get(position);
        HashMap<String, String> param = new HashMap<>();
        param.put("book_span_id", map.getBook_span_id());
        param.put("spanName", renameStr);

        // The row object in mDatas is renamed before the store is written, and its old name is
        // put back if the update fails.
        String oldName = map.getSpanName();
        map.setSpanName(renameStr);

        if(markLocalModel.updateBookTag(map) == true){
            getTagListData();
        }else{
            map.setSpanName(oldName);
            showToastSync(getString(R.string.fail));
        }
    }

    private void deleteTag(int position) {
        GetTagListResponse.TagEntity map = mDatas.get(position);
        HashMap<String, String> param = new HashMap<>();
        param.put("book_span_id", map.getBook_span_id());

        // Nothing happens, not even a toast, when the tag has no id; otherwise the id is parsed as
        // a long, e.g. "12" becomes 12L, and Long.parseLong throws NumberFormatException if it is
        // not numeric.
        if( (map.getBook_span_id() != null) && (map.getBook_span_id().length() > 0) ) {
            long bookid = Long.parseLong(map.getBook_span_id());
            if (markLocalModel.deleteBookmarkTableNull(bookid) == true) {
                getTagListData();
            } else {
                showToastSync(getString(R.string.fail));
            }
        }
    }
}
