/*
 * Lists the locally stored note pages that are not yet collected in a three-column grid and lets
 * the user tick pages to collect. getCollectList fills mDatas from greenDao for the current user.
 * The adapter's onChecked callback flips each entry's is_collect flag in memory only. The confirm
 * button's addCollect then writes every flagged entry to the local database as collected and
 * closes the screen.
 */
package com.sollario.hgpen.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.sollario.hgpen.R;
import com.sollario.hgpen.adapter.ZYCollectListAdapter;
import com.sollario.hgpen.app.App;
import com.sollario.hgpen.app.Constants;
import com.sollario.hgpen.base.BaseActivity;
import com.sollario.hgpen.bean.SearchContentResponse;
import com.sollario.hgpen.bean.UserInfoResponse;
import com.sollario.hgpen.db.DaoUtil;
import com.sollario.hgpen.db.PageTable;
import com.sollario.hgpen.util.SharePreferencesUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 未收藏的笔记收藏
 */

public class ZYNotCollectListActivity extends BaseActivity implements View.OnClickListener {
    RecyclerView recyclerView;
    ZYCollectListAdapter adapter;
    Button btn_confirm;
    RelativeLayout rl_title_all;
    List<SearchContentResponse.SearchContentEntity> mDatas = new ArrayList<>();
    /**
     * Read once when the activity object is created. getCollectList calls getUid on it, so a
     * logged-in user is assumed.
     */
    private UserInfoResponse.UserInfoEntity userInfoEntity = SharePreferencesUtils.getInstance().getUserInfo();

    @Override
    protected int getLayoutId() {
        return R.layout.activity_zynot_collect_list;
    }

    @Override
    protected void initView() {
        recyclerView = findViewById(R.id.recyclerview_collect);
        btn_confirm = findViewById(R.id.btn_confirm);
        btn_confirm.setOnClickListener(this);
        recyclerView.setLayoutManager(new GridLayoutManager(this, 3));
        adapter = new ZYCollectListAdapter(this, mDatas, false);
        recyclerView.setAdapter(adapter);
        adapter.setListener(new ZYCollectListAdapter.OnItemClickListener() {
            @Override
            public void onChecked(boolean isSelected, int pos) {
                if (isSelected) {
                    mDatas.get(pos).setIs_collect(Constants.BACKSTAGE_PAGE_IS_COLLECTED);
                } else {
                    mDatas.get(pos).setIs_collect(Constants.BACKSTAGE_PAGE_NOT_COLLECTED);

                }
            }

            @Override
            public void onItemViewClicked(View view, int position) {
            }
        });
    }

    @Override
    protected void initData() {
        getCollectList();
    }

    @Override
    protected void saveState(Bundle bundle) {


    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.btn_confirm) {
            addCollect();
        }
    }

    /**
     * 获取所有未收藏的笔记列表
     */
    private void getCollectList() {
        Map<String, String> map = new HashMap<>();
        map.put("book_id", Constants.BACKSTAGE_BOOK_ID);
        map.put("is_collect", Constants.BACKSTAGE_PAGE_NOT_COLLECTED);
        map.put("is_simple", Constants.BACKSTAGE_IS_SIMPLE);

        // Loads pages for the current uid with the not-collected flag and converts each PageTable
        // to the search entity type the adapter displays. Results are appended, so calling this
        // twice would duplicate rows.
        List<PageTable> pageTables = App.greenDaoManager.selectCollectPage(userInfoEntity.getUid(),
                Constants.BACKSTAGE_PAGE_NOT_COLLECTED);
        List<SearchContentResponse.SearchContentEntity> conentList = new ArrayList<>();
        for (PageTable mpage : pageTables) {
            conentList.add(DaoUtil.pageTable2Search(mpage));
        }
        mDatas.addAll(conentList);
        adapter.setDatas(mDatas);
    }

    /**
     * 笔记收藏
     */
    private void addCollect() {
        PageTable mPageTable = new PageTable();
        // Scans every entry. Only those ticked in onChecked are converted back to a PageTable,
        // marked collected and updated by their note_id. The note_id is parsed as a long, which
        // throws NumberFormatException if it is not numeric.
        for (int i = 0; i < mDatas.size(); i++) {
            if (Constants.BACKSTAGE_PAGE_IS_COLLECTED.equals(mDatas.get(i).getIs_collect())) {
                long pageId = Long.parseLong(mDatas.get(i).getNote_id());
                mPageTable = DaoUtil.search2PageTable(mDatas.get(i));
                mPageTable.setIsCollect(Constants.BACKSTAGE_PAGE_IS_COLLECTED);
                App.greenDaoManager.updateOnePage(mPageTable, pageId);
            }
        }

        // The success toast and finish run even when nothing was ticked.
        showToast(getString(R.string.collect_success));
        finish();

    }
}
