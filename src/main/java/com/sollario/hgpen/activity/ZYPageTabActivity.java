/*
 * Manages which local tags a single notebook page belongs to, and lets the user create, rename and
 * detach tags. Two lists are shown: tags that already hold this page (mDatas, top list) and all
 * remaining tags (mTagList, bottom list with an add button). Loading is event driven.
 * getTagListData asks MarkLocalModel for the tags not containing the page, and the
 * REFRESH_LOCAL_NOT_CONTAIN_BOOK_TAG observer fills the bottom list and then calls getPageSpan.
 * Its REFRESH_LOCAL_CONTAIN_BOOK_TAG result fills the top list. Every edit rewrites a tag's
 * havePageIDs string through updateBookTag and then restarts this chain, so both lists reload
 * together.
 */
package com.sollario.hgpen.activity;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;

import androidx.core.content.ContextCompat;
import androidx.lifecycle.Observer;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.jeremyliao.liveeventbus.LiveEventBus;
import com.sollario.hgpen.R;
import com.sollario.hgpen.adapter.ZYPageTabContentsAdapter;
import com.sollario.hgpen.adapter.ZYTabListAdapter;
import com.sollario.hgpen.api.Api;
import com.sollario.hgpen.api.ApiCallback;
import com.sollario.hgpen.app.Constants;
import com.sollario.hgpen.base.BaseActivity;
import com.sollario.hgpen.bean.GetTagListResponse;
import com.sollario.hgpen.bean.HttpNormalResponse;
import com.sollario.hgpen.bean.UserInfoResponse;
import com.sollario.hgpen.db.DaoUtil;
import com.sollario.hgpen.listener.NotDoubleClickListener;
import com.sollario.hgpen.listener.OnAdapterClickListener;
import com.sollario.hgpen.model.MarkLocalModel;
import com.sollario.hgpen.util.SharePreferencesUtils;
import com.sollario.hgpen.view.CenterDialog;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ZYPageTabActivity extends BaseActivity{
    /**
     * Tags whose havePageIDs include this page. It is the same list instance given to the top
     * adapter, so row positions index straight into it.
     */
    private List<GetTagListResponse.TagEntity> mDatas = new ArrayList<>();

    private RecyclerView recyclerView;
    private RecyclerView recyclerview_tag_list;
    private Button btn_confirm;
    private ZYPageTabContentsAdapter adapter;
    private ZYTabListAdapter tagListAdapter;
    public MarkLocalModel markLocalModel;
    /**
     * Page number from EXTRA_KEY_PAGE_ID; stays -1 when the extra is absent.
     */
    private int gCurPageID = -1;
    private int gCurBookID = -1;
    /**
     * Page id from EXTRA_KEY_REAL_PAGE_ID; this is the value written into and searched for in
     * tags' havePageIDs. If the extra is missing it stays -1, and "-1" is what gets queried and
     * stored.
     */
    private int mPageID = -1;

    private String renameStr = "";
    private String spanName = "";
    /**
     * Read once when the activity object is constructed; addTag takes the user id from it.
     */
    private UserInfoResponse.UserInfoEntity userInfoEntity = SharePreferencesUtils.getInstance().getUserInfo();
    @Override
    protected int getLayoutId() {
        return R.layout.activity_zypage_tab;
    }

    @Override
    protected void saveState(Bundle outState) {

    }

    @Override
    protected void initView() {
        markLocalModel = new MarkLocalModel();
        btn_confirm = (Button) findViewById(R.id.btn_confirm);
        recyclerView = (RecyclerView) findViewById(R.id.recyclerview_page_tab);
        recyclerview_tag_list =(RecyclerView) findViewById(R.id.recyclerview_tag_list);

        btn_confirm.setOnClickListener(new NotDoubleClickListener() {
            @Override
            public void onNotDoubleClick(View v) {
                showAddTagDialog();
            }
        });
        LinearLayoutManager manager = new LinearLayoutManager(this, RecyclerView.VERTICAL, false);
        recyclerView.setLayoutManager(manager);

        // This same decoration object is later added to the bottom list too.
        DividerItemDecoration decoration = new DividerItemDecoration(this,
                DividerItemDecoration.VERTICAL);
        decoration.setDrawable(ContextCompat.getDrawable(this, R.drawable.shape_item_gray_line));
        recyclerView.addItemDecoration(decoration);
        adapter = new ZYPageTabContentsAdapter(this, mDatas);
        adapter.setIsShowIvDeal(true);
        // Tapping a row of the top list opens the rename/detach menu for that row's position.
        adapter.setListener(new OnAdapterClickListener() {
            @Override
            public void onItemViewClicked(View view, int position) {
                showPageTabDailog(position);
            }

            @Override
            public void onItemLongClick(int position) {

            }
        });
        recyclerView.setAdapter(adapter);

        //--------------------全部标签列表---------------------
        tagListAdapter = new ZYTabListAdapter(this, mTagList);
        tagListAdapter.setWhereFrom("ZYPageTabActivity");
        tagListAdapter.setListener(new OnAdapterClickListener() {
            @Override
            public void onItemViewClicked(View view, int position) {
                int i = view.getId();
                // Only the add button inside a row attaches the tag; taps elsewhere in the row do
                // nothing.
                if (i == R.id.tv_add) {
                    addSpanContent(mTagList.get(position));
                }
            }

            @Override
            public void onItemLongClick(int position) {

            }
        });
        recyclerview_tag_list.setLayoutManager(new LinearLayoutManager(this, RecyclerView.VERTICAL, false));

        recyclerview_tag_list.addItemDecoration(decoration);
        recyclerview_tag_list.setAdapter(tagListAdapter);
        // Bound to this activity as lifecycle owner. The payload is cast to a TagEntity list, and
        // the top list is cleared first, so a null or empty event empties it.
        LiveEventBus.get("REFRESH_LOCAL_CONTAIN_BOOK_TAG", java.io.Serializable.class).observe(this, new Observer<java.io.Serializable>() {
            @Override
            public void onChanged(java.io.Serializable datas) {
                mDatas.clear();
                List<GetTagListResponse.TagEntity> data = new ArrayList<>();
                if (datas != null) {
                    data = (List<GetTagListResponse.TagEntity>) datas;
                }
                if (data != null && data.size() > 0) {
                    mDatas.addAll(data);
                }
                adapter.setDatas(mDatas);
            }
        });
        // Bottom half of the refresh chain. After refilling mTagList it requests this page's own
        // tags, so the top list always reloads after the bottom one.
        LiveEventBus.get("REFRESH_LOCAL_NOT_CONTAIN_BOOK_TAG", java.io.Serializable.class).observe(this, new Observer<java.io.Serializable>() {
            @Override
            public void onChanged(java.io.Serializable datas) {
                List<GetTagListResponse.TagEntity> data = new ArrayList<>();
                if (datas != null) {
                    data = (List<GetTagListResponse.TagEntity>) datas;
                }
                mTagList.clear();
                if (data != null && data.size() > 0) {
                    mTagList.addAll(data);
                }
                tagListAdapter.setDatas(mTagList);
                getPageSpan();
            }
        });
    }

    /**
     * position indexes mDatas; rename and delete both act on that entry, and the menu closes after
     * either choice.
     */
    private void showPageTabDailog(int position) {
        final CenterDialog dialog = new CenterDialog(mContext, R.style.customDialog);
        dialog.setOnTitleOnclickListener(getResources().getString(R.string.rename), new CenterDialog.onTitleOnclickListener() {
            @Override
            public void onTitleClick() {
                showRenameDialog(position);
                dialog.dismiss();
            }
        });
        dialog.setOnCenterOnclickListener(getResources().getString(R.string.delete), new CenterDialog.onCenterOnclickListener() {
            @Override
            public void onCenterClick() {
                delSpanContent(position);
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
        dialog.setDialogMode("CHECK");
    }

    private void showAddTagDialog() {
        final CenterDialog dialog = new CenterDialog(this, R.style.customDialog);
        dialog.setCenterStr1(getResources().getString(R.string.add_new_tag));
        dialog.setEditTextHint(getString(R.string.please_enter_new_tag_name));
        dialog.setOnNoOnclickListener(getResources().getString(R.string.cancel), new CenterDialog.onNoOnclickListener() {
            @Override
            public void onNoClick() {
                dialog.dismiss();
            }
        });
        dialog.setOnSureOnclickListener(getResources().getString(R.string.confirm), new CenterDialog.onSureOnclickListener() {
            @Override
            public void onSureClick(String str) {
                // Null or empty input closes the dialog without creating a tag.
                if(str !=null && !"".equals(str)){
                    addTag(str);
                }
                dialog.dismiss();
            }
        });
        dialog.show();
        dialog.setDialogMode("INPUT");
    }

    @Override
    protected void initData() {
        // A missing extra leaves that id at -1.
        gCurBookID = getIntent().getIntExtra(Constants.EXTRA_KEY_BOOK_ID, -1);
        gCurPageID = getIntent().getIntExtra(Constants.EXTRA_KEY_PAGE_ID, -1);
        mPageID = getIntent().getIntExtra(Constants.EXTRA_KEY_REAL_PAGE_ID, -1);

        // Starts the two-step reload; nothing appears until the observers receive results.
        getTagListData();

    }

    /**
     * The query is keyed by mPageID, not gCurPageID. Its results come back only through the
     * REFRESH_LOCAL_CONTAIN_BOOK_TAG observer.
     */
    private void getPageSpan(){
        Map<String, String> maps = new HashMap<>();
        maps.put("book_id",Constants.BACKSTAGE_BOOK_ID);
        maps.put("page", gCurPageID + "");
        markLocalModel.selectContainBookTagByPageId(mPageID + "");
    }


    /**
     * Attaches this page to a tag. DaoUtil.getAddPageIds gets the tag's stored id string plus
     * mPageID, and its result replaces havePageIDs before the tag is saved.
     */
    private void addSpanContent(GetTagListResponse.TagEntity tagEntity) {
        Map<String, String> maps = new HashMap<>();
        maps.put("book_id", Constants.BACKSTAGE_BOOK_ID);
        maps.put("page", gCurPageID+"");
        maps.put("book_span_id", tagEntity.getBook_span_id());
        tagEntity.setHavePageIDs(DaoUtil.getAddPageIds(tagEntity.getHavePageIDs(),mPageID +""));
        markLocalModel.updateBookTag(tagEntity);
        // Both lists reload here whether or not updateBookTag succeeded.
        getTagListData();
    }

    /**
     * The typed text becomes the new name of mDatas at position; null or empty input is ignored.
     */
    private void showRenameDialog(int position) {
        final CenterDialog dialog = new CenterDialog(mContext, R.style.customDialog);
        dialog.setCenterStr1(getResources().getString(R.string.rename));
        dialog.setEditTextHint(getString(R.string.please_fill_in_the_content));
        dialog.setOnNoOnclickListener(getResources().getString(R.string.cancel), new CenterDialog.onNoOnclickListener() {
            @Override
            public void onNoClick() {
                dialog.dismiss();
            }
        });
        dialog.setOnSureOnclickListener(getResources().getString(R.string.confirm), new CenterDialog.onSureOnclickListener() {
            @Override
            public void onSureClick(String str) {
                renameStr = str;
                if (renameStr != null && !"".equals(renameStr)) {
                    renameTag(mDatas.get(position), renameStr);
                }
                dialog.dismiss();
            }
        });
        dialog.show();
        dialog.setDialogMode("INPUT");
    }

    /**
     * Detaches this page from the tag by storing the id string DaoUtil.getDeletePageIds returns
     * without mPageID. The tag itself remains. A failed save shows the fail toast and skips the
     * reload.
     */
    private void delSpanContent(int position) {
        GetTagListResponse.TagEntity tagEntity = mDatas.get(position);
        tagEntity.setHavePageIDs(DaoUtil.getDeletePageIds(tagEntity.getHavePageIDs(), mPageID + ""));
        if (markLocalModel.updateBookTag(tagEntity)) {
            getTagListData();
        } else {
            showToastSync(getString(R.string.fail));
        }
    }


    /**
     * Field initializers run at construction, so this list exists before initView gives it to the
     * tag adapter, even though it is declared further down.
     */
    private List<GetTagListResponse.TagEntity> mTagList = new ArrayList<>();

    /**
     * Asks only for the tags without this page; the page's own tags follow from the observer
     * chain, so this one call refreshes both lists.
     */
    private void getTagListData() {
        Map<String, String> map = new HashMap<>();
        markLocalModel.selectNotContainBookTag(mPageID+"");
    }


    /**
     * 增加标签
     *
     * @param spanName
     */
    private void addTag(String spanName) {
        Map<String, String> maps = new HashMap<>();
        maps.put("spanName", spanName);
        // A new tag starts with no pages, isDelete "0", book id from gCurBookID, and both
        // timestamps set to the current epoch milliseconds as strings.
        GetTagListResponse.TagEntity note = new GetTagListResponse.TagEntity();
        note.setSpanName(spanName);
        note.setBookID(gCurBookID +"");
        note.setUser_id(userInfoEntity.getUid());
        note.setHavePageIDs("");
        note.setIsDelete("0");
        note.setCreateTime(System.currentTimeMillis()+"");
        note.setUpdateTime(System.currentTimeMillis()+"");

        if (markLocalModel.addBookTag(note)) {
            Log.e("add","添加成功 " + note.toString());
            // The inserted tag is fetched again by its name to get the stored entity, which is
            // then attached to this page. If the lookup finds nothing, the lists are only
            // reloaded.
            GetTagListResponse.TagEntity tagEntity = markLocalModel.selectBookTagByTitle(spanName);
            if (tagEntity != null) {
                addSpanContent(tagEntity);
            }else {
                Log.e("add","添加成功 加入失败");
                getTagListData();
            }
        } else {
            showToastSync(getString(R.string.fail));
        }
    }


    /**
     * 标签重命名
     */
    private void renameTag(GetTagListResponse.TagEntity tagEntity, String spanName) {
        Map<String, String> maps = new HashMap<>();
        maps.put("book_span_id", tagEntity.getBook_span_id());
        maps.put("spanName", spanName);
        // The name changes on the in-memory entity before saving, so after a failed save that
        // entity shows the new name until the next reload replaces it.
        tagEntity.setSpanName(spanName);
        if (markLocalModel.updateBookTag(tagEntity)) {
            getTagListData();
        } else {
            showToastSync(getString(R.string.fail));
        }
    }


    /**
     * Posts the book_span_id of the bottom-list tag at position as a form to
     * /api/index/delSpanContent. A parsed response with code "200" reloads the lists, any other or
     * null response shows the fail toast, and transport failures are ignored.
     */
    private void deleteTag(int position) {
        String book_span_id = mTagList.get(position).getBook_span_id();
        Map<String, String> maps = new HashMap<>();
        maps.put("book_span_id", book_span_id);
        Api.configForm("/api/index/delSpanContent", maps).postFormRequest(new ApiCallback() {
            @Override
            public void onSuccess(String res) {
                HttpNormalResponse bookSpans = new Gson().fromJson(res, HttpNormalResponse.class);
                if (bookSpans != null && "200".equals(bookSpans.getCode())) {
                    getTagListData();
                } else {
                    showToastSync(getString(R.string.fail));
                }

            }

            @Override
            public void onFailure(Exception e) {
            }
        });
    }

}
